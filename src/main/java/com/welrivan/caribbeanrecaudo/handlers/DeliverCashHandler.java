/*
 * Records a cash amount delivered to a point chosen from a list, sends it to the server and prints
 * a receipt for it. The constructor loads user data and preferences, builds the point list, and
 * after a 100 ms delay fills the card and picker dialog. A click on the deliver button validates
 * the amount and starts RegistrarEnvioPerdidaAsyncTask. On success that task shows a dialog and
 * passes the parsed reply to impresionDesembolsoCuadreCaja, which starts the print task.
 * objPuntoVenta holds the current point for all of these steps; the picker, setCamposPuntoVenta
 * and limpiarCampos all change it.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.welrivan.bluetoothlink.print.BluetoothPrinter;
import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adapters.CollectPointSaleAdapter;
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;
import com.welrivan.caribbeanrecaudo.fragments.DeliverCashFragment;
import com.welrivan.caribbeanrecaudo.help.BluetoothUtilPrinter;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.CustomSpinnerDialog;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.OnCustomSpinnerDialogItemListener;
import com.welrivan.caribbeanrecaudo.help.Parser;
import com.welrivan.caribbeanrecaudo.help.Services;
import com.welrivan.caribbeanrecaudo.help.Utilities;
import com.welrivan.caribbeanrecaudo.objects.CollectPointSale;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DeliverCashHandler implements View.OnClickListener {
    /**
     * getClass() on a String literal gives java.lang.String, so every log line here is tagged
     * "java.lang.String".
     */
    public final String TAG="TAG".getClass().getName();
    private Activity activity;
    private DeliverCashFragment objFragment;
    private JSONObject jsDataUser;
    private SharedPreferences objShared;
    private ArrayList<PointSaleADT> lstPuntosVentas;
    /**
     * Never reassigned in this class, so the lookup in loadPuntosVenta always asks the picker for
     * id 0.
     */
    private int nuPosicionCodigoUsuario=0;
    private String sbCarteraAnterior="";
    private PointSaleADT objPuntoVenta;
    private CollectPointSaleAdapter objAdapter;
    private ArrayList<CollectPointSale> lsDeliverPoint;
    private ArrayList<CollectPointSale> lsDeliverPointFull;

    public DeliverCashHandler(DeliverCashFragment fragment) {
        this.objFragment = fragment;
        this.activity = fragment.getActivity();
        this.lsDeliverPoint=new ArrayList<>();
        this.lsDeliverPointFull=new ArrayList<>();
        initData();
    }

    /**
     * objShared must be assigned before cargaPuntosVentas runs, because that method reads
     * JSON_USER from it. Any failure here only shows an alert, and lstPuntosVentas can then stay
     * null.
     */
    private void initData() {
        try {
            jsDataUser = new JSONObject(Utilities.getDataUserPreferences(activity));
            objShared = PreferenceManager.getDefaultSharedPreferences(activity);
            cargaPuntosVentas();
        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e .getMessage());
        }
    }

    @Override
    public void onClick(View v) {
       try {
           switch (v.getId()) {

               case R.id.btnShowSpinnerBancas:
                   // The picker opens only when at least one point was loaded. With an empty list
                   // the click does nothing.
                   if(lstPuntosVentas.size()>0) {
                       Log.e(TAG,"SELECIONO ALGO");
                       objFragment.spinnerDialogBancas.showSpinerDialogFilter();
                   }
                   break;

               case R.id.btnEntregarPerdida:
                   String sbValor=objFragment.etValorPerdida.getText().toString();
                   // After limpiarCampos no point is chosen until the picker is used again.
                   if (objPuntoVenta == null) {
                       Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.empty_selected_punto_venta));
                       break;
                   }
                   // The point's id sent to the server is its user id, which is the JSON key it
                   // was loaded under, not its sale-point code.
                   String sbIdPunto=String.valueOf(objPuntoVenta.getIdUsuario());
                   if(validarCampos()){
                       // The parameters are, in order, the point id, the collector token and the
                       // amount. doInBackground reads only indexes 0 and 2.
                       new RegistrarEnvioPerdidaAsyncTask().execute(sbIdPunto,jsDataUser.getString("TOKEN_RECAUDADOR"),sbValor);
                   }

                   break;
               default:

                   break;
           }
       }catch (Exception e){
           Log.e(TAG,e.getMessage(),e);
           Utilities.showAlertDialog(objFragment.context,e.getMessage());
       }
    }


    public void loadPuntosVenta() {
        try {
            // An empty list leaves the card hidden and the picker button unchanged.
            if (lstPuntosVentas.size()>0) {
                // Preselects the first entry, so a point is set before the user ever opens the
                // picker.
                setCamposPuntoVenta(0);
                // Only the first entry is checked. A sale-point code of -1 there disables the
                // picker, and the first entry stays the only usable choice.
                if(lstPuntosVentas.get(0).getCodigoPuntoVenta() != -1) {
                    objFragment.btnShowSpinnerBancas.setEnabled(true);
                    objFragment.spinnerDialogBancas = new CustomSpinnerDialog<>(objFragment.getActivity(), objFragment.getString(R.string.empty_selected_punto_venta), objFragment.getString(R.string.lbl_cancelar), lstPuntosVentas);
                    // A choice made in the dialog replaces objPuntoVenta, shows the card again
                    // after limpiarCampos hid it, and moves focus to the amount field.
                    objFragment.spinnerDialogBancas.setListener(new OnCustomSpinnerDialogItemListener<PointSaleADT>() {
                        @Override
                        public void onItemSelected(PointSaleADT item) {
                            objPuntoVenta = item;
                            String text =objPuntoVenta.getNombrePuntoVenta()+" - "+objPuntoVenta.getUsuarioPunto();
                            objFragment.tvDescripcionBanca.setText(text);
                            objFragment.cardBancas.setVisibility(View.VISIBLE);
                            objFragment.etValorPerdida.setFocusable(true);
                            objFragment.etValorPerdida.requestFocus();
                        }
                    });
                    int nuPosicion = objFragment.spinnerDialogBancas.getPositionById(nuPosicionCodigoUsuario);
                    // getPositionById returns -1 when no entry matches, and the first entry then
                    // stays selected.
                    if (nuPosicion != -1) {
                        setCamposPuntoVenta(nuPosicion);
                    }
                }else {
                    objFragment.btnShowSpinnerBancas.setEnabled(false);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

     public void setCamposPuntoVenta(int nuIndice){
        // Throws IndexOutOfBoundsException for an index outside the list. loadPuntosVenta only
        // passes 0 or a position the dialog returned.
        objPuntoVenta = lstPuntosVentas.get(nuIndice);
        objFragment.cardBancas.setVisibility(View.VISIBLE);
        String text =lstPuntosVentas.get(nuIndice).getNombrePuntoVenta()+" - "+lstPuntosVentas.get(nuIndice).getUsuarioPunto();
         objFragment.tvDescripcionBanca.setText(text);
    }

    /**
     * Only presence is checked. Any non-empty text, numeric or not, is sent as the amount.
     */
    public boolean validarCampos() {
        boolean bValido=true;
        if (Utilities.isEmpty(objFragment.etValorPerdida.getText().toString())) {
            bValido=false;
            objFragment.etValorPerdida.setError(objFragment.getString(R.string.msj_campo_requerido));
        }
        return bValido;
    }

    /**
     * Runs only from the accept button of the success dialog. Clearing objPuntoVenta forces a new
     * pick before the next delivery.
     */
    private void limpiarCampos(){
        objFragment.etValorPerdida.setText("");
        objFragment.cardBancas.setVisibility(View.GONE);
        objPuntoVenta = null;
    }

    public void cargaPuntosVentas(){
        try {
            // A missing JSON_USER gives an empty string, so the JSONObject constructor throws and
            // the alert below shows instead of a list.
            JSONObject jsUserData = new JSONObject(objShared.getString("JSON_USER", ""));
            JSONObject jsPuntoVenta = jsUserData.getJSONObject("LISTA_PUNTOSENTREGA");
            // Each key must be a numeric user id, or parseInt throws and the whole load stops. For
            // example, key "15" holding ID_PUNTOVENTA "3" becomes a point with user id 15 and
            // sale-point code 3.
            Iterator keys = jsPuntoVenta.keys();
            // The list is rebuilt from scratch on every call, so repeated loads do not duplicate
            // points.
            lstPuntosVentas = new ArrayList<PointSaleADT>();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject punto = jsPuntoVenta.getJSONObject(key);
                Log.e(TAG, "LOG - PUNTO " + punto.toString());
                PointSaleADT client = new PointSaleADT();
                client.setIdUsuario(Integer.parseInt(key));
                client.setUsuarioPunto(punto.getString("NOMBRE_USUARIOVENTA"));
                client.setCodigoPuntoVenta(Integer.parseInt(punto.getString("ID_PUNTOVENTA")));
                client.setNombrePuntoVenta(punto.getString("NOMBRE_PUNTOVENTA"));
                lstPuntosVentas.add(client);
            }
            // Handler() binds to the looper of the calling thread, so loadPuntosVenta runs 100 ms
            // later on that thread, after the constructor has returned.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    loadPuntosVenta();
                }
            }, 100);
        }catch (Exception e){
            Log.d(TAG,e.getMessage(),e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    private class RegistrarEnvioPerdidaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress message opened here is closed by Utilities.dismiss in onPostExecute.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_registro_perdida));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                // The request is the service code, then the record separator, then five fields
                // joined by the field separator: user code, session id, point id, user code again
                // and the amount.
                String sbParamenters=String.valueOf(Services.REGISTRAR_PERDIDA_ENTREGADA_RECAUDADOR);
                sbParamenters+=Constants.SEPARADOR_REGISTRO+ jsDataUser.getString("CODIGO_USUARIO")+Constants.SEPARADOR_CAMPO;
                sbParamenters+=jsDataUser.getString("ID_SESSION")+Constants.SEPARADOR_CAMPO;
                sbParamenters+=params[0] +Constants.SEPARADOR_CAMPO;
                sbParamenters+=jsDataUser.getString("CODIGO_USUARIO")+Constants.SEPARADOR_CAMPO;
                sbParamenters+=params[2];
                System.out.println("Peticion >> RegistrarEnvioPerdidaAsyncTask >>> "+ sbParamenters);
                return connection.sendTransaction(sbParamenters);

            } catch (Exception ex) {
                // The exception is returned, not thrown, so onPostExecute can turn it into a
                // message through MessageError.validateTypeError.
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            String sbEncabezado="";
            String sbCaja="";
            String sbFecha="";
            String sbHora="";
            String sbRecibe="";
            String sbUsuario="";
            String sbValor="";

            try {
                System.out.println(">>> RegistrarEnvioPerdidaAsyncTask onPostExecute >> "+result.toString());
                String sbRespuesta = result.toString();
                Utilities.dismiss();
                // A non-empty text means the transport failed or the result was an exception. Only
                // otherwise is the reply read as a server answer.
                String error= MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    MessageError messageError = new MessageError(sbRespuesta);
                    if (messageError.esExitosa()) {
                        // The first two characters of the reply are dropped before field parsing.
                        sbRespuesta =sbRespuesta.substring(2);
                        // The fields are read in a fixed order: header, date, time, user, value,
                        // receiver and cash box. An eighth field is read and discarded.
                        Parser parser = new Parser(sbRespuesta, Constants.SEPARADOR_CAMPO);
                        sbEncabezado = parser.nextString();
                        sbFecha = parser.nextString();
                        sbHora = parser.nextString();
                        sbUsuario = parser.nextString();
                        sbValor = parser.nextString();
                        sbRecibe = parser.nextString();
                        sbCaja = parser.nextString();
                        parser.nextString();
                        final AlertDialog.Builder builder = new AlertDialog.Builder( objFragment.context, R.style.ButtonMin );
                        builder.setMessage(objFragment.context.getString(R.string.msj_proceso_exitoso))
                                .setTitle(objFragment.context.getString(R.string.app_name))
                                .setCancelable(false)
                                .setNegativeButton(objFragment.context.getString(R.string.btn_aceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The fields are cleared only when the user accepts
                                                // the dialog, which is not cancelable.
                                                limpiarCampos();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // Printing starts at once while the dialog is still open, using the values
                        // parsed above.
                        impresionDesembolsoCuadreCaja(sbEncabezado, sbFecha, sbHora, sbUsuario, sbRecibe, sbValor, sbCaja);
                    } else {
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }

        }

    }

    private class ImprimirDesembolsoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                byte[] buffer;
                Log.e("Informacion::::",params[0]);
                // Only the receipt text is passed through. The remaining arguments are fixed at 0
                // or "0".
                buffer =BluetoothPrinter.printRecarga(activity, 0, 0, params[0], 0,"0");
                // The bytes go out as a broadcast with action "print" and extra "printData", so
                // the printing itself is done by whatever receiver handles that action. Returning
                // null tells onPostExecute there was no error.
                activity.sendBroadcast(new Intent().putExtra("printData", buffer).setAction("print"));
                return null;
            } catch (Exception ex) {
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                System.out.println("onPostExecute impresion >>>>");
                Utilities.dismiss();
                String sbError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbError))
                    Utilities.showAlertDialog(objFragment.context, sbError);
                // The returned position is not used, so this call has no effect on the selection.
                objFragment.spinnerDialogBancas.getPositionById(nuPosicionCodigoUsuario);
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Builds the receipt as lines of text: a centered header and title, then left-aligned date,
     * time, user, receiver, value and cash box, then blank space, a signature line and the word
     * "Firma".
     */
    public void impresionDesembolsoCuadreCaja(String sbEncabezado, String sbFecha, String sbHora,String sbUsuario,String sbRecibe,String sbValor,String sbCaja) {
        try {
            String sbData = BluetoothUtilPrinter.center(sbEncabezado) + "\n";
            sbData += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_entrega)) + "\n";
            sbData += BluetoothUtilPrinter.left("Fecha: " + sbFecha) + "\n";
            sbData += BluetoothUtilPrinter.left("Hora: " + sbHora) + "\n";
            sbData += BluetoothUtilPrinter.left("Usuario: " + sbUsuario) + "\n";
            sbData += BluetoothUtilPrinter.left("Recibe: " + sbRecibe) + "\n";
            sbData += BluetoothUtilPrinter.left("Valor: " + sbValor) + "\n";
            sbData += BluetoothUtilPrinter.left("Caja: " + sbCaja) + "\n";
            sbData +=  BluetoothUtilPrinter.left("");
            // The blank lines leave room to sign above the underscore line.
            sbData += "\n\n\n";
            sbData += BluetoothUtilPrinter.left("____________________") + "\n";
            sbData += BluetoothUtilPrinter.left("Firma");
            sbData += "\n\n";
            // The built text becomes params[0] of the print task.
            new ImprimirDesembolsoCuadreCajaAsyncTask().execute(sbData);
        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

}

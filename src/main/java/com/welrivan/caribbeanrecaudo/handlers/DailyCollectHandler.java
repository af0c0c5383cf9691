/*
 * Loads the logged-in user's daily collection report from the server, turns it into ticket text
 * for a printer and fills the fragment's summary views. The constructor reads the user JSON from
 * preferences and starts ImpresionRecaudoUsuario. Its onPostExecute passes the raw response to
 * procesarImpresionCuadreRecaudador, which stores the ticket in sbPrint for onClick to broadcast.
 * jsDataUser and sbPrint are the state shared between the UI callbacks and the background tasks. A
 * second path, from validateFields through CambiarClaveAsyncTask to procesarCambioClave, sends a
 * password change and then updates or clears the stored session.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;
import com.welrivan.caribbeanrecaudo.help.AppException;
import com.welrivan.caribbeanrecaudo.help.BluetoothUtilPrinter;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.Parser;
import com.welrivan.caribbeanrecaudo.help.Services;
import com.welrivan.caribbeanrecaudo.help.Utilities;
import com.welrivan.caribbeanrecaudo.objects.DailyCollectReport;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Click listener for the fragment's register button, which holds the references and state that the
 * two nested tasks and their result handlers need.
 */
public class DailyCollectHandler implements View.OnClickListener {

    /**
     * Log tag built from the runtime class name and used by every log call here.
     */
    public final String TAG = "TAG." + getClass().getName();
    private Activity activity;
    private DailyCollectFragment objFragment;
    /**
     * User data parsed from preferences. The tasks read CODIGO_USUARIO, ID_SESSION and
     * LOGIN_USUARIO from it, and the report reads NOMBRE_EMPRESA, so it must be loaded before
     * either task runs.
     */
    private JSONObject jsDataUser;
    /**
     * Value sent as the new password and also the value whose hash is stored after a successful
     * change.
     */
    private String sbClaveNueva;
    /**
     * Ticket text sent on print. It starts as a single space and is replaced only when a
     * successful report response is processed, so a click before that sends just that space.
     */
    private String sbPrint=" ";


    /**
     * The activity is taken from the fragment here, so the fragment must already be attached.
     * initData then starts the report request at once.
     */
    public DailyCollectHandler(DailyCollectFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = objFragment.getActivity();
        initData();
    }

    private void initData() {
        try {
            String sbDataUser = Utilities.getDataUserPreferences(activity);
            jsDataUser = new JSONObject(sbDataUser);
            // jsDataUser is assigned before the task starts because doInBackground reads it on the
            // worker thread.
            new ImpresionRecaudoUsuario().execute();
        } catch (Exception e) {
            // If reading or parsing the preferences fails, the message is shown and no report
            // request is made.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
    if(view.getId()==R.id.btnRegister) {
        Log.d(TAG, "accion");
        // The bytes of sbPrint go out in a broadcast with action "print" that is limited to this
        // app's package. The printing itself is done by whatever receiver is registered for that
        // action.
        Intent intent = new Intent().putExtra("printData", sbPrint.getBytes()).setAction("print").setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
    }

    /**
     * Inicia el cambio de clave con la clave nueva
     */
    private void validateFields() {
        // The user JSON is reloaded from preferences before the task starts, so the request
        // carries the current session values.
        try {

            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);

            // The task receives sbClaveNueva as params[0].
            new CambiarClaveAsyncTask().execute(sbClaveNueva);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /**
     * Procesa la respuesta del recaudo del dia, arma la impresion y llena la vista
     */
    private void procesarImpresionCuadreRecaudador(String sbRespuesta) throws AppException {
        String sbPrintInfoRecaudar="";
        try {
            // MessageError decides from the raw response whether the call succeeded. On failure,
            // only its description is shown, and nothing is built or displayed.
            MessageError objErrores = new MessageError(sbRespuesta);
            if (objErrores.esExitosa()) {
                Log.e(TAG, "procesarListaRecaudo >> respuesta " + sbRespuesta);
                Parser objSplitter = null;
                Parser objDatos = null;
                // The response is split by the record separator. The first token is skipped before
                // the loop, so only the tokens after it are read as report rows.
                objSplitter = new Parser(sbRespuesta, Constants.SEPARADOR_REGISTRO);
                objSplitter.nextString();
                String sbElemento;
                ArrayList<DailyCollectReport> listIngresos= new ArrayList<DailyCollectReport>();
                ArrayList<DailyCollectReport> listEgresos= new ArrayList<DailyCollectReport>();
                // estadoCaja stays true only until the first row has been read.
                boolean estadoCaja=true;

                double valorAnterior=0;
                String sbRecaudador="";
                while (objSplitter.hasMoreTokens()) {
                    sbElemento = objSplitter.nextString();
                    Log.e(TAG, "procesar >> " + sbElemento);
                    objDatos = new Parser(sbElemento, Constants.SEPARADOR_CAMPO);
                    // Thirteen fields are consumed per row in a fixed order, and the last two are
                    // the cash box before and after.
                    DailyCollectReport objDailyCollectReport = new DailyCollectReport();
                    objDailyCollectReport.setCollect(objDatos.nextString());//recaudador
                    objDailyCollectReport.setDate(objDatos.nextString());//fecha
                    objDailyCollectReport.setHour(objDatos.nextString());//hora
                    objDailyCollectReport.setIdConcept(objDatos.nextString());//id concepto
                    objDailyCollectReport.setConceptValue(objDatos.nextString());//valor concepto
                    objDailyCollectReport.setPayValue(objDatos.nextString());//pagado
                    objDailyCollectReport.setIdUser(objDatos.nextString());//id usuario
                    objDailyCollectReport.setPointSaleUser(objDatos.nextString());//usuario
                    objDailyCollectReport.setConcept(objDatos.nextString());//concepto
                    objDailyCollectReport.setPointSale(objDatos.nextString());//punto de venta
                    objDailyCollectReport.setType(objDatos.nextString());//tipo
                    String beforePurse=objDatos.nextString();
                    // la caja anterior se toma del primer registro
                    if(estadoCaja){
                        // A non-numeric previous cash box in the first row throws, and the catch
                        // below shows it as an alert. Later rows store this value without parsing
                        // it.
                        valorAnterior=Double.parseDouble(beforePurse);
                        sbRecaudador=objDailyCollectReport.getCollect();
                        estadoCaja=false;
                    }
                    objDailyCollectReport.setBeforePurse(beforePurse);//caja anterior
                    objDailyCollectReport.setAfterPurse(objDatos.nextString());
                    // Only the exact string INGRESO counts as income. Every other type, including
                    // an empty one, goes to the expense list.
                    if(objDailyCollectReport.getType().equals("INGRESO"))
                        listIngresos.add(objDailyCollectReport);

                    else
                        listEgresos.add(objDailyCollectReport);

                }

                // The ticket is rebuilt from scratch: this first assignment replaces sbPrint and
                // the later lines append, so processing a response again does not duplicate
                // content.
                sbPrintInfoRecaudar=BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(jsDataUser.getString("NOMBRE_EMPRESA")))+"\n";
                sbPrint=sbPrintInfoRecaudar;

                sbPrintInfoRecaudar=BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormal(activity.getString(R.string.lblReporteRecaudoDia)))+"\n\n";
                sbPrint+=sbPrintInfoRecaudar;

                // Labels are padded to fixed widths so that the date, hour and collector values
                // line up on the ticket.
                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblFecha),22)+Utilities.getDate()+"\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblHora),24)+Utilities.getHora()+"\n\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                // The collector name is read from the first record, whichever list it landed in.
                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblRecaudador),16)+sbRecaudador+"\n\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                // Each section is built three ways at once. header* holds the formatted ticket
                // text, headerDateContent* holds the left column shown on screen, and
                // headerContent* holds the right column. Every append adds the same line breaks to
                // both screen strings, so their lines stay paired.
                String headerIncome="";

                String headerDateContentIncome="";
                String headerContentIncome="";

                String headerExpense="";

                String headerDateContentExpense="";
                String headerContentExpense="";

                // date tracks the current group. Starting it empty makes the first row open a new
                // group unless that row's date is also empty.
                String date="";
                double valorTotalIngreso=0;
                double subTotalIngreso=0;

                double valorTotalEgreso=0;
                double subTotalEgreso=0;

                sbPrintInfoRecaudar= BluetoothUtilPrinter.bold(activity.getString(R.string.lblIngresos))+"\n";
                headerIncome+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                sbPrintInfoRecaudar= BluetoothUtilPrinter.bold(activity.getString(R.string.lblEgresos))+"\n";
                headerExpense+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                // Rows are grouped by runs of equal date, so the list is expected to be ordered by
                // date, and a date that reappears later starts a new group. For dates A, A, B with
                // values 100, 50 and 30, the first row opens A with no subtotal and A collects
                // 150. The B row then prints a subtotal of 150 and resets it, and the last 30 is
                // printed after the loop, for a total of 180.
                for(int i=0;listIngresos.size()>i;i++){
                    if(!date.equals(listIngresos.get(i).getDate())){

                        // A group whose sum is exactly zero prints no subtotal line.
                        if(subTotalIngreso!=0) {
                            sbPrintInfoRecaudar = activity.getString(R.string.lblSubTotal);
                            String sbFinalLine = Utilities.padRight(sbPrintInfoRecaudar, 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(subTotalIngreso), 24) + "\n\n";

                            headerDateContentIncome += sbPrintInfoRecaudar + "\n\n";
                            headerContentIncome += Utilities.formatDoubleStringSinDecimales(subTotalIngreso) + "\n\n";
                            headerIncome += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbFinalLine));
                            subTotalIngreso=0;
                        }
                        date=listIngresos.get(i).getDate();

                        sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblDate),22)+date+"\n";
                        headerDateContentIncome += activity.getString(R.string.lblDate) + "\n";
                        headerContentIncome += date + "\n";
                        headerIncome+= BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbPrintInfoRecaudar));

                        // Column header widths 19 plus 13 make 32, the same as 20 plus 12 for each
                        // row and 8 plus 24 for each subtotal.
                        sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblVendedor),19)+Utilities.padLeft(activity.getString(R.string.lblValorRecaudado),13)+"\n";
                        headerDateContentIncome += activity.getString(R.string.lblVendedor) + "\n";
                        headerContentIncome += activity.getString(R.string.lblValorRecaudado) + "\n";
                        headerIncome+= BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbPrintInfoRecaudar));
                    }

                    if (listIngresos.get(i).getType().equals("INGRESO")) {

                        // Names longer than 20 characters are cut to 20, passed through sinTildes,
                        // and then padded to 20 in the ticket row.
                        String sbPointSale = Utilities.sinTildes(listIngresos.get(i).getPointSaleUser().length() > 20 ? listIngresos.get(i).getPointSaleUser().substring(0, 20) : listIngresos.get(i).getPointSaleUser());
                        headerDateContentIncome+= Utilities.sinTildes(sbPointSale) + "\n";
                        double value=Double.parseDouble(listIngresos.get(i).getConceptValue());
                        headerContentIncome += Utilities.formatDoubleStringSinDecimales(value) + "\n";
                        valorTotalIngreso += Double.parseDouble(listIngresos.get(i).getConceptValue());
                        subTotalIngreso += Double.parseDouble(listIngresos.get(i).getConceptValue());
                        headerIncome+= Utilities.padRight(sbPointSale,20)+ Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(value),12)+"\n";
                    }

                }
                // The last group has no later date change to close it, so its subtotal is added
                // here after the loop.
                if(subTotalIngreso!=0) {
                    sbPrintInfoRecaudar = activity.getString(R.string.lblSubTotal);
                    String sbFinalLine = Utilities.padRight(sbPrintInfoRecaudar, 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(subTotalIngreso), 24) + "\n\n";

                    headerDateContentIncome += sbPrintInfoRecaudar + "\n\n";
                    headerContentIncome += Utilities.formatDoubleStringSinDecimales(subTotalIngreso) + "\n\n";
                    headerIncome += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbFinalLine));
                }

                // Reset so that the expense pass starts its own date groups, independent of the
                // income pass.
                date="";

                // The expense list holds every non-INGRESO row. Any such row can open a date
                // header, but only EGRESO rows add a line and count toward the totals.
                for(int i=0;listEgresos.size()>i;i++){

                    if(!date.equals(listEgresos.get(i).getDate())){

                        if(subTotalEgreso!=0) {
                            sbPrintInfoRecaudar = activity.getString(R.string.lblSubTotal);
                            String sbFinalLine = Utilities.padRight(sbPrintInfoRecaudar, 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(subTotalEgreso), 24) + "\n\n";

                            headerDateContentExpense += sbPrintInfoRecaudar + "\n\n";
                            headerContentExpense += Utilities.formatDoubleStringSinDecimales(subTotalEgreso) + "\n\n";
                            headerExpense += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbFinalLine));
                            subTotalEgreso=0;
                        }
                        date=listEgresos.get(i).getDate();

                        sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblDate),22)+date+"\n";
                        headerDateContentExpense += activity.getString(R.string.lblDate) + "\n";
                        headerContentExpense += date + "\n";
                        headerExpense += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbPrintInfoRecaudar));

                        sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblMovement),19)+Utilities.padLeft(activity.getString(R.string.lblValorRecaudado),13)+"\n";
                        headerDateContentExpense += activity.getString(R.string.lblMovement) + "\n";
                        headerContentExpense += activity.getString(R.string.lblValorRecaudado) + "\n";
                        headerExpense += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbPrintInfoRecaudar));
                    }


                    if (listEgresos.get(i).getType().equals("EGRESO")) {

                        String sbConcept = Utilities.sinTildes(listEgresos.get(i).getConcept().length() > 20 ? listEgresos.get(i).getConcept().substring(0, 20) : listEgresos.get(i).getConcept());

                        headerDateContentExpense+=Utilities.sinTildes(sbConcept)+"\n";

                        // si el valor del concepto es cero se toma el valor pagado
                        double value=Double.parseDouble(Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0 ? listEgresos.get(i).getPayValue() : listEgresos.get(i).getConceptValue());
                        // For example, a concept value of 0 with a paid value of 15000 shows and
                        // adds 15000, while 8000 with 15000 shows 8000. The same choice is made
                        // again for the total and the subtotal.
                        headerContentExpense += Utilities.formatDoubleStringSinDecimales(value) + "\n";
                        valorTotalEgreso += Double.parseDouble(Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0 ? listEgresos.get(i).getPayValue() : listEgresos.get(i).getConceptValue());
                        subTotalEgreso += Double.parseDouble(Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0 ? listEgresos.get(i).getPayValue() : listEgresos.get(i).getConceptValue());
                        headerExpense+=Utilities.padRight(sbConcept,20)+ Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(value),12)+"\n";
                    }

                }
                if(subTotalEgreso!=0) {
                    sbPrintInfoRecaudar = activity.getString(R.string.lblSubTotal);
                    String sbFinalLine = Utilities.padRight(sbPrintInfoRecaudar, 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(subTotalEgreso), 24) + "\n\n";

                    headerDateContentExpense += sbPrintInfoRecaudar + "\n\n";
                    headerContentExpense += Utilities.formatDoubleStringSinDecimales(subTotalEgreso) + "\n\n";
                    headerExpense += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbFinalLine));
                }

                // The ticket order is the header block, then income, then expenses, then the
                // summary.
                sbPrint+=headerIncome;
                sbPrint+=headerExpense;

                sbPrintInfoRecaudar= BluetoothUtilPrinter.bold(activity.getString(R.string.lblResumen))+"\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                // The amount to hand over is the previous cash box plus income minus expenses. For
                // example, 10000 + 5000 - 2000 = 13000.
                double totalEntregar= (valorAnterior+valorTotalIngreso)-valorTotalEgreso;

                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblCajaAnterior),22)+Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(valorAnterior),10)+"\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblTotalIngresos),22)+Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(valorTotalIngreso),10)+"\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblTotalEgresos),22)+Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(valorTotalEgreso),10)+"\n";
                sbPrint+= BluetoothUtilPrinter.left(sbPrintInfoRecaudar);

                sbPrintInfoRecaudar= Utilities.padRight(activity.getString(R.string.lblTotalEntregar),22)+Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(totalEntregar),10)+"\n";
                // Only the final amount is bold, and blank lines follow it to end the ticket body.
                sbPrint+= BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(sbPrintInfoRecaudar)+"\n\n");

                Log.e(TAG,sbPrint);

                // The views are filled only after the whole ticket is built. This runs on the UI
                // thread because it is reached from onPostExecute.
                objFragment.tvBusiness.setText(jsDataUser.getString("NOMBRE_EMPRESA"));
                objFragment.tvDatePrint.setText(Utilities.getDate());
                objFragment.tvHourPrint.setText(Utilities.getHora());
                objFragment.tvCollector.setText(sbRecaudador);
                objFragment.tvWallet.setText(Utilities.formatDoubleStringSinDecimales(valorAnterior));
                objFragment.tvIncome.setText(Utilities.formatDoubleStringSinDecimales(valorTotalIngreso));
                objFragment.tvExpenses.setText(Utilities.formatDoubleStringSinDecimales(valorTotalEgreso));
                objFragment.tvDeliver.setText(Utilities.formatDoubleStringSinDecimales(totalEntregar));
                objFragment.tvContentEntry.setText(headerDateContentIncome);
                objFragment.tvSecondEntry.setText(headerContentIncome);
                objFragment.tvContentExpense.setText(headerDateContentExpense);
                objFragment.tvSecondExpense.setText(headerContentExpense);

            } else
                Utilities.showAlertDialog(objFragment.context, objErrores.sbDescripcion);

        } catch (Exception e) {
            // Failures while building, such as a non-numeric amount or a missing JSON key, end up
            // here and are shown as an alert.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /**
     * Sends the password change on a worker thread and shows a progress message while it runs.
     */
    private class CambiarClaveAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_change_password));
                }
            });
        }


        @Override
        protected Object doInBackground(String... params) {

            try {
                Connection objConexion = new Connection(objFragment.context);

                String sbPeticion = "";
                // Request layout: the service code, the record separator, then user code, session
                // id, login and new password joined by the field separator.
                sbPeticion = Services.CAMBIAR_PASSWORD_USUARIO_ADMIN + Constants.SEPARADOR_REGISTRO;
                sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("ID_SESSION");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("LOGIN_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += params[0]; // clave nueva

                return objConexion.sendTransaction(sbPeticion);
            } catch (Exception e) {
                // The exception is returned instead of thrown so that onPostExecute can pass it to
                // validateTypeError just like a normal response.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The progress dialog is dismissed first so that it closes on both the success and
                // the error paths.
                Utilities.dismiss();
                String sbMensaje = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMensaje)) {
                    Utilities.showAlertDialog(objFragment.context, sbMensaje);
                } else {
                    // Only a result for which validateTypeError gives an empty message is handled
                    // as a server response.
                    procesarCambioClave(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Consultar recaudo usuario
     */
    private class ImpresionRecaudoUsuario extends AsyncTask<String, Void, Object> {

        /**
         * Shows the progress message before the report request starts, and it stays up until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.print_collect_value));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConexion = new Connection(objFragment.context);

                String sbPeticion = "";
                // Same layout as the change request, but only the user code and session id follow
                // the service code.
                sbPeticion = Services.IMPRESION_REPORTE_RECAUDADOR_USUARIO + Constants.SEPARADOR_REGISTRO;
                sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("ID_SESSION");

                return objConexion.sendTransaction(sbPeticion);
            } catch (Exception e) {
                // As in the change task, a failure is returned as the result so that onPostExecute
                // reports it through validateTypeError.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMensaje = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMensaje)) {
                    Utilities.showAlertDialog(objFragment.context, sbMensaje);
                } else {
                    // Reached only when validateTypeError returns an empty message, so error
                    // results never reach the report builder.
                    procesarImpresionCuadreRecaudador(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Handles the change response. On success it stores the hashed value under CLAVE, saves the
     * user data and confirms, and when Constants.CAMBIO_CLAVE is set it clears the session and
     * restarts at SplashActivity.
     */
    private void procesarCambioClave(String sbRespuesta) throws AppException {
        try {
            MessageError objErrores = new MessageError(sbRespuesta);
            if (objErrores.esExitosa()) {
                // The stored hash is of the value that was sent, because both read sbClaveNueva.
                jsDataUser.put("CLAVE", Utilities.hashClave(sbClaveNueva));
                // The updated JSON is written back so that later reads of the preferences see the
                // new CLAVE.
                Utilities.setDataUserPreferences(objFragment.context, jsDataUser);
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                if (Constants.CAMBIO_CLAVE) {
                    // Session preferences are cleared before SplashActivity starts, so the new
                    // screen begins without the old session.
                    Utilities.clearAllPreferencesSession(objFragment.context);
                    Intent objIntent = new Intent(objFragment.context, SplashActivity.class);
                    activity.startActivity(objIntent);
                    // finish removes this activity, so going back does not return to the report
                    // after the session has been cleared.
                    activity.finish();
                }
            } else
                Utilities.showAlertDialog(objFragment.context, objErrores.sbDescripcion);

        } catch (Exception e) {
            // Any failure while parsing the response or saving is shown as an alert, and the
            // session is then left as it was.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

}

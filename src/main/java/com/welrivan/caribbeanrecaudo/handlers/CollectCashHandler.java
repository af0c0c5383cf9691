/*
 * Drives a cash-collection screen: it loads the sale points stored in preferences and the list of
 * points with money to collect, shows them in a filterable list, and posts a collection or a
 * delivery to the server for the row the user confirms. Every server call is an AsyncTask that
 * builds a separator-joined request from the user JSON, sends it through Connection, and hands the
 * reply to a procesar method on the UI thread. Replies are accepted or rejected through
 * MessageError, split with Parser, and turned into receipt text broadcast with the action "print".
 * Shared fields carry state between the steps, such as the row being paid, the previous balance
 * and the last GPS fix, so later steps depend on what earlier ones stored.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.welrivan.bluetoothlink.print.BluetoothPrinter;
import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adapters.CollectPointSaleAdapter;
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;
import com.welrivan.caribbeanrecaudo.fragments.CollectCashFragment;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;
import com.welrivan.caribbeanrecaudo.help.AppException;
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
import com.welrivan.caribbeanrecaudo.objects.DailyCollectReport;
import com.welrivan.caribbeanrecaudo.objects.Seller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the list rows and the fragment buttons, and as text watcher for the
 * search box. It reaches straight into the fragment's public views, so the fragment must have
 * created them before this object is built.
 */
public class CollectCashHandler implements CollectPointSaleAdapter.OnItemClickListener, View.OnClickListener, TextWatcher {

    private static final int REQUEST_CODE_QR_SCAN = 101;
    /**
     * Calling getClass on a string literal gives java.lang.String, so that name is the log tag
     * used throughout.
     */
    public final String TAG = "TAG".getClass().getName();
    /**
     * Id passed to the spinner dialog to pick the row to preselect; it starts at 0 and this class
     * never assigns it.
     */
    private int nuPosicionCodigoUsuario = 0;
    /**
     * Default shared preferences; assigned in initData before cargaPuntosVentas reads the stored
     * point list from it.
     */
    private SharedPreferences objShared;
    /**
     * Logged-in user data parsed from preferences; requests read CODIGO_USUARIO, ID_SESSION and
     * TOKEN_RECAUDADOR from it, the GPS check reads SEGUIMIENTO_GPS and the daily report reads
     * NOMBRE_EMPRESA.
     */
    private JSONObject jsDataUser;
    private CollectCashFragment objFragment;
    private Activity activity;
    /**
     * Point chosen in the spinner dialog or found by searchPointSale; limpiarCampos sets it back
     * to null.
     */
    private PointSaleADT objPuntoVenta;
    /**
     * Previous balance printed on the receipt, plus the location strings sent with a payment;
     * InitFormGps resets all five to empty and InitGPS refills the location ones when a last known
     * fix exists.
     */
    private String sbCarteraAnterior,sbLatitude,sbLongitude,sbAltitude,sbIdVendedor,sbDireccion;
    private CollectPointSaleAdapter objAdapter;
    /**
     * Two lists handed to the adapter: lsCollectPoint is the one shown and filtered,
     * lsCollectPointFull holds every loaded row for the filter to search in.
     */
    private ArrayList<CollectPointSale> lsCollectPoint, lsCollectPointFull;
    /**
     * Sale points read from the LISTA_PUNTOSRECAUDO preference; it stays null until
     * cargaPuntosVentas runs.
     */
    private ArrayList<PointSaleADT> lstPuntosVentas;
    private Geocoder geocoder;
    /**
     * Index of the row whose collection was last confirmed; the dialogs shown after the server
     * answers remove that row from the adapter.
     */
    private int nuGlobalPosition = 0;
    /**
     * Set from the last id sent to the portfolio query, on the background thread;
     * validarCamposList only logs it.
     */
    private int nuCodigoBanca;


    /**
     * Takes the activity from the fragment at once, so the fragment must already be attached; the
     * geocoder uses the device's default locale for addresses.
     */
    public CollectCashHandler(CollectCashFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = objFragment.getActivity();
        this.lsCollectPoint = new ArrayList<>();
        this.lsCollectPointFull = new ArrayList<>();
        this.geocoder = new Geocoder(objFragment.context, Locale.getDefault());
        // Runs last because initData needs the lists and the geocoder created above.
        initData();
    }

    /**
     * Reads the user data, prepares the list and starts both loads; any failure here, such as
     * missing or invalid user JSON, ends in an alert with the exception message.
     */
    private void initData() {
        try {
            String sbDataUser = Utilities.getDataUserPreferences(activity);
            this.jsDataUser = new JSONObject(sbDataUser);
            // Starts every location and balance string as empty rather than null, so a request
            // built before any fix still has text in those fields.
            InitFormGps();
            objShared = PreferenceManager.getDefaultSharedPreferences(activity);
            // The adapter receives the same list objects the handler later fills, so adding to
            // them and calling notifyDataSetChanged is enough to show new rows.
            objAdapter = new CollectPointSaleAdapter(objFragment.context, lsCollectPoint, lsCollectPointFull,objFragment.getActivity());
            objAdapter.setOnItemClickListener(this);
            objFragment.rvCollectPointSale.setAdapter(objAdapter);
            objFragment.rvCollectPointSale.setLayoutManager(new LinearLayoutManager(objFragment.context));
            // The argument "1" becomes the last field of the list request; the reply is handled in
            // procesarListaRecaudo on the UI thread.
            new LoadListCollectPointAsyncTask().execute("1");
            // Needs objShared, which is why the preferences are fetched before this call.
            cargaPuntosVentas();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Builds lstPuntosVentas from the stored JSON, where each key is a user id and each value an
     * object with the seller name, the point id as text and the point name.
     */
    public void cargaPuntosVentas() {
        try {
            // With nothing stored the default is an empty string, which new JSONObject rejects
            // with a JSONException, so the catch shows an alert and the list is left empty.
            String sbJsonPuntos = objShared.getString("LISTA_PUNTOSRECAUDO", "");
            JSONObject jsPuntos = new JSONObject(sbJsonPuntos);
            Iterator<String> iLlaves = jsPuntos.keys();
            lstPuntosVentas = new ArrayList<>();
            while (iLlaves.hasNext()) {
                String IdPunto = iLlaves.next();
                JSONObject jsBancas = jsPuntos.getJSONObject(IdPunto);
                PointSaleADT objPunto = new PointSaleADT();
                // Keys must be numeric text, since parseInt throws on anything else and the rest
                // of the entries are then skipped by the catch.
                objPunto.setIdUsuario(Integer.parseInt(IdPunto));
                objPunto.setUsuarioPunto(jsBancas.getString("NOMBRE_USUARIOVENTA"));
                // ID_PUNTOVENTA is read as a string and then parsed, so the stored value must be
                // integer text; loadPuntosVenta treats -1 in the first entry as a special case.
                objPunto.setCodigoPuntoVenta(Integer.parseInt(jsBancas.getString("ID_PUNTOVENTA")));
                objPunto.setNombrePuntoVenta(jsBancas.getString("NOMBRE_PUNTOVENTA"));
                lstPuntosVentas.add(objPunto);
            }

            // loadPuntosVenta is posted to run 100 milliseconds later through a Handler tied to
            // the calling thread's looper instead of being called inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPuntosVenta();
                }
            }, 100);

        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Only the two button ids below are handled; other views do nothing, and an exception,
            // such as lstPuntosVentas still being null, is only logged.
            switch (v.getId()) {

                case R.id.btnShowSpinnerBancas: {
                    // The dialog opens only when there is at least one point; it was created in
                    // loadPuntosVenta.
                    if (lstPuntosVentas.size() > 0)
                        objFragment.spinnerDialogBancas.showSpinerDialogFilter();
                    break;
                }


                case R.id.btnScanQR: {
                    // With camera permission the scanner starts at once; otherwise permission is
                    // requested with code 100 and this click does not open the scanner.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        showCamDevice();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns true for every item, so the menu event counts as handled even when it is not the
     * print item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print_collection) {
            Log.e(TAG, "IMPRESION Recaudo");
            Utilities.hideSoftInput(objFragment.getActivity(),objFragment.etSearch);
            // Replaces the fragment container with DailyCollectFragment; commitAllowingStateLoss
            // lets the commit go through even after the activity state was saved.
            objFragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new DailyCollectFragment()).commitAllowingStateLoss();

        }
        return true;
    }


    /**
     * Looks up a point whose user id equals the numeric code and, when found, loads its portfolio
     * balance.
     */
    public void searchPointSale(String code) {

        try {
            System.out.println("code >>> "+ code);
            Iterator<PointSaleADT> iterator = lstPuntosVentas.iterator();
            boolean isState = false;
            while (iterator.hasNext()) {
                PointSaleADT objPunto = iterator.next();
                // The code is parsed for each entry, so a non-numeric code throws on the first one
                // and the catch shows the exception message instead of the not-found text.
                if (objPunto.getIdUsuario() == Integer.parseInt(code)) {

                    // The first matching entry wins; later entries with the same user id are never
                    // reached.
                    objPuntoVenta = objPunto;
                    isState = true;
                    break;
                }
            }

            if (isState) {
                Log.e("TAGCOLLECT", objPuntoVenta.getNombrePuntoVenta() + " - " + objPuntoVenta.getUsuarioPunto());
                // The same code is sent to the server as the user id of the point.
                new LoadValorCarteraAsyncTask().execute(code);
            } else {
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_punto_venta_no_encontrado));
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }

    }


    /**
     * Starts the ZXing scanner limited to QR formats, portrait-locked and with a beep; the result
     * comes back to the activity's onActivityResult, not to this method.
     */
    public void showCamDevice() {
        try {
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(true);
            integrator.setPrompt("Ubique el código QR dentro del recuadro");
            integrator.initiateScan();

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /**
     * Runs from the delayed post in cargaPuntosVentas; with an empty list it does nothing and
     * leaves the button as it is.
     */
    public void loadPuntosVenta() {
        try {
            if (lstPuntosVentas.size() > 0) {
                setCamposPuntoVenta(0);
                // A first entry whose point code is -1 disables the picker button and no dialog is
                // built, so the picker stays unavailable.
                if (lstPuntosVentas.get(0).getCodigoPuntoVenta() != -1) {

                    objFragment.btnShowSpinnerBancas.setEnabled(true);
                    // The dialog is stored on the fragment field that the picker button click
                    // opens.
                    objFragment.spinnerDialogBancas = new CustomSpinnerDialog<>(objFragment.getActivity(), objFragment.getString(R.string.empty_selected_punto_venta)
                            , objFragment.getString(R.string.lbl_cancelar), lstPuntosVentas);
                    objFragment.spinnerDialogBancas.setListener(new OnCustomSpinnerDialogItemListener<PointSaleADT>() {
                        @Override
                        public void onItemSelected(PointSaleADT data) {
                            // A selected point becomes the current point and its portfolio is
                            // requested using its user id.
                            objPuntoVenta = data;
                            String sbNombrePunto = objPuntoVenta.getNombrePuntoVenta();
                            String sbNombreVendedor = objPuntoVenta.getUsuarioPunto();
                            new LoadValorCarteraAsyncTask().execute(String.valueOf(objPuntoVenta.getIdUsuario()));
                        }
                    });

                    // getPositionById returns -1 when no entry has that id, and in that case no
                    // preselection is done.
                    int nuPosicion = objFragment.spinnerDialogBancas.getPositionById(nuPosicionCodigoUsuario);
                    if (nuPosicion != -1)
                        setCamposPuntoVenta(nuPosicion);
                } else
                    objFragment.btnShowSpinnerBancas.setEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the name and seller of the entry at the given index, which must be within
     * lstPuntosVentas.
     */
    public void setCamposPuntoVenta(int nuPosicion) {
        String sbNombrePunto = lstPuntosVentas.get(nuPosicion).getNombrePuntoVenta();
        String sbNombreVendedor = lstPuntosVentas.get(nuPosicion).getUsuarioPunto();
    }



    /**
     * Handles the portfolio reply: on success the first field is shown with a dollar sign and kept
     * as the previous balance, and the bank card is made visible.
     */
    public void procesarValorCartera(String sbResult) {
        try {

            MessageError objError = new MessageError(sbResult);
            if (objError.esExitosa()) {
                // The first two characters are dropped before splitting into fields; MessageError
                // judged success from the full string.
                String sbDatos = sbResult.substring(2);
                Parser objParser = new Parser(sbDatos, Constants.SEPARADOR_CAMPO);
                String sbCartera = objParser.nextString();
                String sbValorComision = objParser.nextString();
                String sbFecha = objParser.nextString();
                String sbCajero = objParser.nextString();
                String sbPuntoVenta = objParser.nextString();
                String sbNombreEntidad = objParser.nextString();
                String sbNombreLoteria = objParser.nextString();
                // The seventh field must parse as a number and the second and first fields too; a
                // parse failure sends the reply to the log only, leaving the views as they were.
                BigDecimal nuComision = BigDecimal.valueOf(Double.parseDouble(sbNombreLoteria));
                double nuValorCartera = Double.parseDouble(sbValorComision);
                double nuCarteraNueva = Double.parseDouble(sbCartera);
                BigDecimal nuTotal = BigDecimal.valueOf(nuCarteraNueva - nuValorCartera);
                // Kept so a receipt printed later shows this value as the previous balance, until
                // confirmarRecaudacion or InitFormGps replaces it.
                sbCarteraAnterior = sbCartera;
                objFragment.etValorCartera.setText("$" + sbCartera);
                objFragment.cardBancas.setVisibility(View.VISIBLE);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }


    /**
     * Dispatches row clicks by the id of the clicked view; position indexes lsCollectPoint, the
     * list currently shown after filtering.
     */
    @Override
    public void onItemClick(CollectPointSaleAdapter.ViewHolder item, int position, int idClicked, String sbNombreVendedor) {
        try {
            Log.e( "TAGPOSITION"," - "+ position);
            switch (idClicked) {
                case R.id.cvCollect: {
                    // Expanding or collapsing a row first saves what was typed into the model, so
                    // the value survives when the row is redrawn by notifyItemChanged.
                    Utilities.animationBoton(item);
                    Log.e( "TAGPOSITION",lsCollectPoint.size()+" - "+ lsCollectPoint.get(position).getBancaName() + " - " + position);
                    lsCollectPoint.get(position).setExposed(!lsCollectPoint.get(position).isExposed());
                    lsCollectPoint.get(position).setCollectValue(item.etCollectValue.getText().toString());
                    item.etCollectValue.clearFocus();
                    objAdapter.notifyItemChanged(position);
                    break;
                }

                case R.id.btnDelete: {
                    // Removal goes through the adapter, which owns the two shared lists.
                    objAdapter.remove(position);
                    break;
                }

                case R.id.btnCollectCash: {
                    // Asks for confirmation before anything is sent; only the positive button
                    // calls confirmarRecaudacion.
                    AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialog);
                    String nombreConfirm = objFragment.context.getString(R.string.msj_confirmacion_recaudar);
                    System.out.println(sbNombreVendedor);
                    // Fills the {agencia}, {valor} and {nombreVendedor} placeholders; the typed
                    // value is parsed as a double, formatted without decimals and followed by
                    // ".00", so a non-numeric entry throws here and the catch shows the exception
                    // message.
                    builder.setMessage(nombreConfirm.replace("{agencia}", lsCollectPoint.get(position).getBancaName()).replace("{valor}", Utilities.formatDoubleStringSinDecimales(Double.parseDouble(item.etCollectValue.getText().toString())) + ".00").replace("{nombreVendedor}", sbNombreVendedor)).setTitle("¿Desea confirmar el recaudo?").setIcon(R.mipmap.icon_caribbean).setCancelable(false)
                            .setPositiveButton(objFragment.context.getString(R.string.btn_recaudar_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // A JSONException from the user data is only printed to
                                        // the stack trace, so the user gets no message in that
                                        // case.
                                        confirmarRecaudacion(position, item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            })
                            .setNegativeButton(objFragment.context.getString(R.string.do_cancel_confim), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Sends the payment or delivery for one row after checking the GPS rules and the typed value.
     */
    public void confirmarRecaudacion(int position, CollectPointSaleAdapter.ViewHolder item)throws JSONException{

        // Clears the previous location before reading a new one, so a payment never carries
        // coordinates from an earlier collection.
        InitFormGps();
        // When GPS tracking is set to "S" and the network provider check fails, the method returns
        // without sending anything and shows nothing of its own.
        if (jsDataUser.getString("SEGUIMIENTO_GPS").equals("S") && !Utilities.ValidateNetworkProvider(objFragment.context))
            return;
        // Location is read when tracking is required, or otherwise when the network provider is
        // valid and location is on; in any other case the empty strings are sent.
        if (jsDataUser.getString("SEGUIMIENTO_GPS").equals("S") || (Utilities.ValidateNetworkProvider(objFragment.context) && Utilities.checkIfLocationOpened(activity)))
            InitGPS();

        // Taken after InitFormGps, which cleared it, so the receipt shows this row's formatted
        // briefcase as the previous balance.
        sbCarteraAnterior = lsCollectPoint.get(position).getBriefcase();
        // Saved because the dialogs that remove the row run only after the server answers.
        nuGlobalPosition = position;
        item.etCollectValue.clearFocus();
        String collectValue = item.etCollectValue.getText().toString();
        // Both parses happen before validarCamposList runs, so the typed value must already be
        // numeric text at this point.
        double total = Double.parseDouble(lsCollectPoint.get(position).getTotal());
        double collect = Double.parseDouble(collectValue);

        // Nothing is sent when validation fails; the alerts are shown by validarCamposList.
        if (validarCamposList(lsCollectPoint.get(position),item)){
            // A total containing Constants.SEPARADOR_GUION takes the delivery path; the total is
            // the integer text written by procesarListaRecaudo.
            if (lsCollectPoint.get(position).getTotal().contains(Constants.SEPARADOR_GUION)) {

                Log.e("TAGCOLLECT", "Entrega");
                // The seller is the id of the item selected in the row's spinner; the token is
                // passed as the second argument, but the delivery request is built only from the
                // first and third.
                new RegistrarEnvioPerdidaAsyncTask().execute(String.valueOf(item.spnVendedor.getSelectedItemId()),  jsDataUser.getString("TOKEN_RECAUDADOR"), collectValue);

            } else {

                Log.e("TAGCOLLECT", "Recaudo");
                // A collection above the row total needs a second confirmation; for example total
                // 50000 and value 60000 opens recaudoSuperiorCartera, while value 40000 is sent
                // directly.
                if (total < collect) {

                    recaudoSuperiorCartera(String.valueOf(item.spnVendedor.getSelectedItemId()), collectValue);

                } else {
                    // The second argument "0" is written into the payment request as its own
                    // field, between the collector code and the value.
                    new RegistrarPagoCarteraAsyncTask().execute(String.valueOf(item.spnVendedor.getSelectedItemId()), "0", collectValue);
                }
            }
        }
    }



    /**
     * Returns false when the row's briefcase is empty or the typed value is empty; both checks
     * run, so both alerts can appear for one tap.
     */
    public boolean validarCamposList(CollectPointSale objPunto,CollectPointSaleAdapter.ViewHolder item) {

        String sbCajaAPagar = objPunto.getBriefcase();
        String sbValorRecaudo = item.etCollectValue.getText().toString();
        System.out.println(" banca a pagar --- "+ nuCodigoBanca);
        boolean bCampoValorPago = !Utilities.isEmpty(sbCajaAPagar);
        boolean bCampoRecaudo = Utilities.isEmpty(sbValorRecaudo);
        boolean bCamposCorrectos = true;
        if (!bCampoValorPago) {
            bCamposCorrectos = false;
            Utilities.showAlertDialog(activity, objFragment.getString(R.string.msj_caja_cero));
        }

        if (bCampoRecaudo) {
            bCamposCorrectos = false;
            Utilities.showAlertDialog(activity, objFragment.getString(R.string.msj_campo_requerido));
        }

        return bCamposCorrectos;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each change to the search text is passed to the adapter's filter, which narrows the shown
     * list from the full copy.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if (editable != null)
            if (objAdapter != null)
                objAdapter.getFilter().filter(editable.toString());
    }

    /**
     * Turns the daily list reply into rows: records are split by the record separator, the first
     * token is skipped, and each later record holds code, name, address, seller, shortfall,
     * portfolio and prize fields.
     */
    public void procesarListaRecaudo(String sbResult) {

        try {
            MessageError objError = new MessageError(sbResult);
            if (objError.esExitosa()) {
                System.out.println("procesarListaRecaudo >> respuesta >>");
                System.out.println(sbResult);
                Parser objParser = new Parser(sbResult, Constants.SEPARADOR_REGISTRO);
                String sbCodigoTransaccion = objParser.nextString();
                ArrayList<CollectPointSale> list = new ArrayList<>();

                while (objParser.hasMoreTokens()) {
                    ArrayList<Seller> lstSeller = new ArrayList<>();
                    String sbRegistro = objParser.nextString();

                    Parser objParserRegistro = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);

                    String sbCodigoBanca = objParserRegistro.nextString();
                    String sbNombreBanca = objParserRegistro.nextString();
                    String sbDireccion = objParserRegistro.nextString();
                    String sbNombreVendedor = objParserRegistro.nextString();
                    String sbFaltante = objParserRegistro.nextString();
                    String sbCartera = objParserRegistro.nextString();
                    String sbPremio = objParserRegistro.nextString();

                    // Empty or literal "null" shortfall, prize and portfolio fields are treated as
                    // 0 so the parses below do not throw.
                    if (sbFaltante.isEmpty() || sbFaltante.equals("null"))
                        sbFaltante = "0";
                    Double nuFaltante = Double.parseDouble(sbFaltante);
                    if (sbPremio.isEmpty() || sbPremio.equals("null"))
                        sbPremio = "0";
                    Double nuPremio = Double.parseDouble(sbPremio);
                    if (sbCartera.isEmpty() || sbCartera.equals("null"))
                        sbCartera = "0";
                    Double nuCaja = Double.parseDouble(sbCartera);

                    BigDecimal nuFaltanteVal = BigDecimal.valueOf(nuFaltante);
                    // Subtotal is portfolio minus prize; for example portfolio 120000 and prize
                    // 20000 give 100000, while portfolio 10000 and prize 25000 give -15000.
                    BigDecimal nuSubTotal = BigDecimal.valueOf(nuCaja - nuPremio);

                    Seller objSeller = new Seller();
                    objSeller.setIdSeller(sbCodigoBanca);
                    objSeller.setName(sbNombreVendedor);
                    // intValue drops any fraction before formatting, so a shortfall of 1500.75 is
                    // shown as 1500.
                    objSeller.setMissing(Utilities.formatDoubleStringSinDecimales(nuFaltanteVal.intValue()));
                    lstSeller.add(objSeller);

                    CollectPointSale objPunto = new CollectPointSale();
                    objPunto.setUserCode(sbCodigoBanca);
                    objPunto.setBancaName(sbNombreBanca);
                    objPunto.setAddress(sbDireccion);
                    objPunto.setBriefcase(Utilities.formatDoubleStringSinDecimales(nuCaja));
                    objPunto.setAwardsValue(Utilities.formatDoubleStringSinDecimales(nuPremio));
                    objPunto.setMissing(Utilities.formatDoubleStringSinDecimales(nuFaltanteVal.intValue()));
                    // The total is saved as plain integer text because confirmarRecaudacion, the
                    // zero check below and the sort parse it back.
                    objPunto.setTotal(String.valueOf(nuSubTotal.intValue()));
                    // The suggested collection is the absolute subtotal, so a total of -15000
                    // starts with 15000 in the value field.
                    objPunto.setCollectValue(String.valueOf(Math.abs(nuSubTotal.intValue())));
                    objPunto.setExposed(false);
                    objPunto.setLstSeller(lstSeller);

                    // Points with the same name are merged by adding the seller to the existing entry
                    boolean isFind = false;
                    for (int i = 0; i < list.size(); i++) {
                        CollectPointSale itempoint = list.get(i);
                        if (itempoint.getBancaName().equals(objPunto.getBancaName())) {
                            // When the name matches, only the seller is added; the later record's
                            // briefcase, prize, shortfall and total are not kept on the merged
                            // row.
                            itempoint.getLstSeller().add(objSeller);
                            list.set(i, itempoint);
                            isFind = true;
                            break;
                        }
                    }

                    // Only new rows are checked for a zero total; a merged seller is added
                    // whatever its total, and a zero-total first record leaves no row, so a later
                    // record with that name becomes a new row.
                    if (!isFind)
                        if(Integer.parseInt(objPunto.getTotal()) != 0){
                            list.add(objPunto);
                        }
                }

                // Sorted ascending by total, so negative totals come first; for example -15000,
                // 8000 and 100000 appear in that order.
                Collections.sort(list, (c1, c2) -> Double.valueOf(c1.getTotal()).compareTo(Double.valueOf(c2.getTotal())));
                // The rows are appended to both shared lists without clearing them first, so
                // another call adds them again.
                lsCollectPointFull.addAll(list);
                lsCollectPoint.addAll(list);
                objAdapter.notifyDataSetChanged();

                // Runs after the rows are shown, and only on a successful reply.
                Utilities.ConexionImpresora(objFragment.context, activity);

            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Asks whether to print another copy of the payment receipt; No clears the search, forgets the
     * point and removes the paid row, while Yes reprints.
     */
    public void reimprimir(final String sbResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.lblReImpremir)).setTitle(activity.getString(R.string.app_name)).setCancelable(false)
                .setNegativeButton(activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        limpiarCampos();
                        objAdapter.remove(nuGlobalPosition);
                    }
                })
                .setPositiveButton(activity.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reprints with the copy flag set, and procesarPagoCartera then calls this
                        // method again, so the question repeats after each copy until No is
                        // chosen.
                        procesarPagoCartera(sbResult, 1);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Second confirmation for a value above the row total; No sends nothing, Yes posts the same
     * payment request that a normal collection would.
     */
    public void recaudoSuperiorCartera(final String sbCodeUser, final String sbValorAPagar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.msg_banca_total)).setTitle(activity.getString(R.string.app_name)).setCancelable(true)
                .setNegativeButton(activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(activity.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new RegistrarPagoCarteraAsyncTask().execute(sbCodeUser, "0", sbValorAPagar);

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clearing the search text also fires afterTextChanged, which runs the adapter filter with an
     * empty string.
     */
    private void limpiarCampos() {
        objFragment.etSearch.setText("");
        objPuntoVenta = null;
    }

    /**
     * On a successful payment reply, builds the receipt from eight fields, broadcasts it for
     * printing and then asks about a reprint; nuCopia 1 adds the copy label under the title.
     */
    public void procesarPagoCartera(String sbResult, int nuCopia) {
        try {
            MessageError objError = new MessageError(sbResult);
            if (objError.esExitosa()) {
                // As with the portfolio reply, the first two characters are skipped before the
                // fields are read.
                String sbDatos = sbResult.substring(2);
                Parser objParser = new Parser(sbDatos, Constants.SEPARADOR_CAMPO);
                String sbNombreBanca = objParser.nextString();
                String sbFecha = objParser.nextString();
                String sbHora = objParser.nextString();
                String sbCajero = objParser.nextString();
                String sbValorPago = objParser.nextString();
                String sbVendedor = objParser.nextString();
                String sbCarteraNueva = objParser.nextString();
                String sbFaltantes = objParser.nextString();

                String sbTextoEnvio = BluetoothPrinter.center(BluetoothPrinter.bold(sbNombreBanca)) + "\n";
                sbTextoEnvio += BluetoothPrinter.center(BluetoothPrinter.bold(activity.getString(R.string.lblReciboPago))) + "\n";

                if (nuCopia == 1)
                    sbTextoEnvio += Utilities.centrarCadena(activity.getString(R.string.lblCopia)) + "\n\n";

                sbTextoEnvio += "\n";
                sbTextoEnvio += BluetoothPrinter.left(activity.getString(R.string.lblFecha) + sbFecha) + "\n";
                sbTextoEnvio += activity.getString(R.string.lblHora) + sbHora + "\n";
                sbTextoEnvio += BluetoothPrinter.left(activity.getString(R.string.lblCajero) + ":\n" + sbCajero) + "\n";
                sbTextoEnvio += activity.getString(R.string.lblVendedor) + ":\n" + sbVendedor + "\n";
                // The previous balance comes from this handler's state, not from the reply, so it
                // is whatever confirmarRecaudacion stored for the paid row.
                sbTextoEnvio += activity.getString(R.string.lblSaldoCajaAnterior) + ": " + sbCarteraAnterior + "\n";
                sbTextoEnvio += activity.getString(R.string.lblValorPago) + ": " + sbValorPago + "\n";
                sbTextoEnvio += activity.getString(R.string.lblFaltantes) + ": " + sbFaltantes + "\n";
                sbTextoEnvio += activity.getString(R.string.lblSaldoCajaNuevo) + ": " + sbCarteraNueva;

                // Blank lines leave room for the seller's signature and then the collector's
                // signature below.
                sbTextoEnvio += "\n\n\n\n\n\n\n___________________________\n";
                sbTextoEnvio += activity.getString(R.string.lblFirmaVendedor) + "\n";
                sbTextoEnvio += "\n\n\n\n\n";
                sbTextoEnvio += "___________________________\n";
                sbTextoEnvio += activity.getString(R.string.lblFirmaRecogedor) + "\n\n";

                sbTextoEnvio += Utilities.centrarCadena(activity.getString(R.string.msj_pago_exitoso)) + "\n\n\n\n";

                Intent intent = new Intent();
                // The receipt bytes use the platform default charset and go out as the printData
                // extra on an intent with action "print" for a receiver listening for it.
                activity.sendBroadcast(intent.putExtra("printData", sbTextoEnvio.getBytes()).setAction("print"));
                reimprimir(sbResult);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds a delivery receipt with a two-line centered header, labelled date, time, user,
     * receiver, value and cash lines, and a signature line, then prints it through a background
     * task.
     */
    public void impresionDesembolsoCuadreCaja(final String sbEncabezado, final String sbFecha, String sbHora, String sbUsuario, String sbRecibe,String sbValor,String sbCaja) {
        try {
            String sbTextoEncabezado;
            String sbTextoFecha;

            sbTextoEncabezado = BluetoothUtilPrinter.center(sbEncabezado) + "\n";
            sbTextoEncabezado += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_entrega)) + "\n";
            // The body text starts as a copy of the header so one string holds the whole receipt.
            sbTextoFecha = sbTextoEncabezado;
            sbTextoFecha += BluetoothUtilPrinter.left("Fecha: "+ sbFecha) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Hora: "+ sbHora) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Usuario: "+ sbUsuario) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Recibe: "+ sbRecibe) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Valor: "+ sbValor) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Caja: "+ sbCaja) + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("") + "\n\n\n";
            sbTextoFecha += BluetoothUtilPrinter.left("____________________") + "\n";
            sbTextoFecha += BluetoothUtilPrinter.left("Firma") + "\n\n";

            new ImprimirDesembolsoCuadreCajaAsyncTask().execute(sbTextoFecha);

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Builds the collector's daily report from thirteen-field records: incomes and expenses are
     * listed by date with subtotals, followed by a summary, and the text is broadcast for
     * printing.
     */
    private void procesarImpresionCuadreRecaudador(String sbResult) throws AppException {
        String sbFechaAnt = "";
        double nuSubTotal = 0;
        try {
            MessageError objError = new MessageError(sbResult);
            if (objError.esExitosa()) {
                Log.e(TAG, "procesarListaRecaudo >> respuesta " + sbResult);
                // As in the collection list, the first token is skipped and each later token is
                // one record.
                Parser objParser = new Parser(sbResult, Constants.SEPARADOR_REGISTRO);
                String sbCodigoTransaccion = objParser.nextString();
                ArrayList<DailyCollectReport> listIngresos = new ArrayList<>();
                ArrayList<DailyCollectReport> listEgresos = new ArrayList<>();
                boolean bFirst = true;
                double nuSaldoInicial = 0;
                while (objParser.hasMoreTokens()) {
                    String sbRegistro = objParser.nextString();
                    Log.e(TAG, "procesar >> " + sbRegistro);
                    Parser objParserRegistro = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);
                    DailyCollectReport objRecaudo = new DailyCollectReport();
                    objRecaudo.setCollect(objParserRegistro.nextString());
                    objRecaudo.setDate(objParserRegistro.nextString());
                    objRecaudo.setHour(objParserRegistro.nextString());
                    objRecaudo.setIdConcept(objParserRegistro.nextString());
                    objRecaudo.setConceptValue(objParserRegistro.nextString());
                    objRecaudo.setPayValue(objParserRegistro.nextString());
                    objRecaudo.setIdUser(objParserRegistro.nextString());
                    objRecaudo.setPointSaleUser(objParserRegistro.nextString());
                    objRecaudo.setConcept(objParserRegistro.nextString());
                    objRecaudo.setPointSale(objParserRegistro.nextString());
                    objRecaudo.setType(objParserRegistro.nextString());
                    String saldoantes = objParserRegistro.nextString();
                    // The before-balance of the first record, whatever its type, becomes the
                    // initial balance in the summary.
                    if (bFirst) {
                        nuSaldoInicial = Double.parseDouble(saldoantes);
                        bFirst = false;
                    }
                    objRecaudo.setBeforePurse(saldoantes);
                    objRecaudo.setAfterPurse(objParserRegistro.nextString());

                    // Records typed "INGRESO" go to incomes; every other type goes to the expense
                    // list.
                    if (objRecaudo.getType().equals("INGRESO"))
                        listIngresos.add(objRecaudo);
                    else
                        listEgresos.add(objRecaudo);

                }
                String sbCuerpo = "";
                String sbTextoEnvio = "";
                sbTextoEnvio = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(jsDataUser.getString("NOMBRE_EMPRESA"))) + "\n";
                sbTextoEnvio += BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormal(activity.getString(R.string.lblReporteRecaudoDia))) + "\n\n";
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblFecha), 22) + Utilities.getDate() + "\n");
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblHora), 24) + Utilities.getHora() + "\n\n");
                // The collector name comes from the first income record, so a reply without
                // incomes throws here and the catch shows the exception message instead of
                // printing.
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblRecaudador), 16) + listIngresos.get(0).getCollect() + "\n\n");
                sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(activity.getString(R.string.lblIngresos)) + "\n");
                double nuTotalIngresos = 0;
                for (int i = 0; listIngresos.size() > i; i++) {
                    // A change of date first closes the previous date with its subtotal, then
                    // prints the new date heading; for example D1 with 10000 and 5000 then D2 with
                    // 7000 prints subtotal 15000 before the D2 heading.
                    if (!sbFechaAnt.equals(listIngresos.get(i).getDate())) {
                        // A subtotal of zero is never printed, so a date whose values add up to 0
                        // gets no subtotal line.
                        if (nuSubTotal != 0) {
                            sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblSubTotal), 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuSubTotal), 24) + "\n\n"));
                            nuSubTotal = 0;
                        }
                        sbFechaAnt = listIngresos.get(i).getDate();
                        sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblDate), 22) + sbFechaAnt + "\n"));
                        sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblVendedor), 19) + Utilities.padLeft(activity.getString(R.string.lblValorRecaudado), 13) + "\n"));
                    }
                    if (listIngresos.get(i).getType().equals("INGRESO")) {
                        String sbValor = "";
                        // Names are cut to 20 characters and passed through Utilities.sinTildes
                        // before padding, so each line is a 20-wide name plus a 12-wide value.
                        String sbNombre = Utilities.sinTildes((listIngresos.get(i).getPointSaleUser().length() > 20) ? listIngresos.get(i).getPointSaleUser().substring(0, 20) : listIngresos.get(i).getPointSaleUser());
                        double nuValorConcepto = Double.parseDouble(listIngresos.get(i).getConceptValue());
                        nuTotalIngresos += Double.parseDouble(listIngresos.get(i).getConceptValue());
                        nuSubTotal += Double.parseDouble(listIngresos.get(i).getConceptValue());
                        sbValor = Utilities.formatDoubleStringSinDecimales(nuValorConcepto);
                        sbCuerpo += Utilities.padRight(sbNombre, 20) + Utilities.padLeft(sbValor, 12) + "\n";
                    }
                }
                // Closes the last income date; the subtotal is reset so expenses start from zero.
                if (nuSubTotal != 0) {
                    sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblSubTotal), 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuSubTotal), 24) + "\n\n"));
                    nuSubTotal = 0;
                }

                sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(activity.getString(R.string.lblEgresos)) + "\n");
                double nuTotalEgresos = 0;
                for (int i = 0; listEgresos.size() > i; i++) {
                    // The last date seen among incomes carries over, so an expense on that same
                    // date gets no new date or movement heading.
                    if (!sbFechaAnt.equals(listEgresos.get(i).getDate())) {
                        if (nuSubTotal != 0) {
                            sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblSubTotal), 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuSubTotal), 24) + "\n\n"));
                            nuSubTotal = 0;
                        }
                        sbFechaAnt = listEgresos.get(i).getDate();
                        sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblDate), 22) + sbFechaAnt + "\n"));
                        sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblMovement), 19) + Utilities.padLeft(activity.getString(R.string.lblValorRecaudado), 13) + "\n"));
                    }
                    // Expense records of types other than "EGRESO" can open a date heading but add
                    // no line and no amount.
                    if (listEgresos.get(i).getType().equals("EGRESO")) {
                        String sbValor = "";
                        String sbConcepto = Utilities.sinTildes((listEgresos.get(i).getConcept().length() > 20) ? listEgresos.get(i).getConcept().substring(0, 20) : listEgresos.get(i).getConcept());
                        // When the concept value is zero the paid value is used instead
                        double nuValorEgreso = (Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0 ? Double.parseDouble(listEgresos.get(i).getPayValue()):Double.parseDouble(listEgresos.get(i).getConceptValue()));
                        nuTotalEgresos += (Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0) ? Double.parseDouble(listEgresos.get(i).getPayValue()):Double.parseDouble(listEgresos.get(i).getConceptValue());
                        nuSubTotal +=  (Double.parseDouble(listEgresos.get(i).getConceptValue()) == 0) ? Double.parseDouble(listEgresos.get(i).getPayValue()):Double.parseDouble(listEgresos.get(i).getConceptValue());
                        sbValor = Utilities.formatDoubleStringSinDecimales(nuValorEgreso);
                        sbCuerpo += Utilities.padRight(sbConcepto, 20) + Utilities.padLeft(sbValor, 12) + "\n";
                    }
                }
                if (nuSubTotal != 0) {
                    sbCuerpo += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblSubTotal), 8) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuSubTotal), 24) + "\n\n"));
                    nuSubTotal = 0;
                }

                sbTextoEnvio += sbCuerpo;
                sbTextoEnvio += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(activity.getString(R.string.lblResumen)) + "\n");
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblCajaAnterior), 22) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuSaldoInicial), 10) + "\n");
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblTotalIngresos), 22) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuTotalIngresos), 10) + "\n");
                sbTextoEnvio += BluetoothUtilPrinter.left(Utilities.padRight(activity.getString(R.string.lblTotalEgresos), 22) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales(nuTotalEgresos), 10) + "\n");
                // Amount to deliver is initial balance plus incomes minus expenses; for example
                // 50000 + 22000 - 30000 gives 42000.
                sbTextoEnvio += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(Utilities.padRight(activity.getString(R.string.lblTotalEntregar), 22) + Utilities.padLeft(Utilities.formatDoubleStringSinDecimales((nuSaldoInicial + nuTotalIngresos - nuTotalEgresos)), 10) + "\n") + "\n\n");

                Log.e(TAG, sbTextoEnvio);

                Intent intent = new Intent();
                activity.sendBroadcast(intent.putExtra("printData", sbTextoEnvio.getBytes()).setAction("print"));

            } else
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Queries the portfolio of one point, whose user id is the single argument, and passes the
     * reply to procesarValorCartera.
     */
    private class LoadValorCarteraAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress message on the UI thread; onPostExecute dismisses it before
            // handling the reply.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_caja));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection objConnection = new Connection(objFragment.context);
                // Request layout: service code, record separator, then user code, session id and
                // the point's user id joined by the field separator.
                String sbPeticionV3 = Services.CONSULTAR_CARTERA_VENDEDOR + Constants.SEPARADOR_REGISTRO;
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[0];
                // parseInt throws on a non-numeric id, and that exception is returned as the
                // result instead of a reply.
                nuCodigoBanca = Integer.parseInt(params[0]);

                System.out.println("LoadValorCarteraAsyncTask --- Peticion >> " + params[0]);
                return objConnection.sendTransaction(sbPeticionV3);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                // Exceptions are returned rather than thrown, so onPostExecute gets them and shows
                // a message through validateTypeError.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();

                // A non-empty message from validateTypeError means the result is an error and is
                // shown as an alert; otherwise the text is processed.
                String sbMessage = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sbMessage))
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                else {
                    procesarValorCartera(result.toString());
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Loads the day's collection list once at start-up; the reply fills the shared lists through
     * procesarListaRecaudo.
     */
    private class LoadListCollectPointAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_list_collect_point));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbPeticionV3 = Services.CONSULTAR_LISTA_BANCAS_PARA_RECAUDAR_DIARIO + Constants.SEPARADOR_REGISTRO;
                // The user code is sent twice, once before the session id and once after it, with
                // the argument as the last field.
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[0];

                System.out.println("LoadListCollectPointAsyncTask --- Peticion >> " + params[0]);
                return objConnection.sendTransaction(sbPeticionV3);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessage = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessage))
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                else {
                    procesarListaRecaudo(result.toString());
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Posts a payment for a seller, taking the seller id, a flag and the collected value as
     * arguments, and prints the receipt through procesarPagoCartera.
     */
    private class RegistrarPagoCarteraAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_registro_pago_caja));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbPeticionV3 = Services.REGISTRAR_PAGO_MOVIL + Constants.SEPARADOR_REGISTRO;
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[0] + Constants.SEPARADOR_CAMPO;// codigo vendedor
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[1] + Constants.SEPARADOR_CAMPO;// 0 si es vendedor
                sbPeticionV3 += params[2] + Constants.SEPARADOR_CAMPO;// valor recaudado
                // Location fields follow the value in the order longitude, latitude, altitude and
                // address; each is an empty string when no fix was read.
                sbPeticionV3 += sbLongitude + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += sbLatitude + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += sbAltitude + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += sbDireccion;

                System.out.println("RegistrarPagoCarteraAsyncTask >> Peticion >> " + params[0]);
                return objConnection.sendTransaction(sbPeticionV3);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessage = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessage))
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                else {
                    // The first print of a receipt passes copy flag 0, so no copy label is added.
                    procesarPagoCartera(result.toString(), 0);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }



    /**
     * Formats the delivery text with printRecarga and broadcasts it. A failure is returned and
     * shown once the progress dialog is dismissed.
     */
    private class ImprimirDesembolsoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Log.e("Informacion::::",params[0]);
                // The receipt text goes through BluetoothPrinter.printRecarga and the returned
                // bytes are broadcast, so this task sends no server request.
                byte[] data = BluetoothPrinter.printRecarga(activity,0,0 ,params[0],0,"0");
                Intent intent = new Intent();
                activity.sendBroadcast(intent.putExtra("printData", data).setAction("print"));
                // Null means success, which validateTypeError is expected to turn into an empty
                // message.
                return null;

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("onPostExecute impresion >>>>");
                Utilities.dismiss();
                String sbError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbError))
                    Utilities.showAlertDialog(objFragment.context, sbError);
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Posts a delivery for a seller, using the first argument as the seller id and the third as
     * the value, then shows a success dialog and prints a delivery receipt.
     */
    private class RegistrarEnvioPerdidaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_registro_perdida));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbPeticionV3 = Services.REGISTRAR_PERDIDA_ENTREGADA_RECAUDADOR + Constants.SEPARADOR_REGISTRO;
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[0] + Constants.SEPARADOR_CAMPO;// codigo vendedor
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += params[2];//Valor de entrega

                System.out.println("Peticion >> RegistrarEnvioPerdidaAsyncTask >>> " + params[0]);
                return objConnection.sendTransaction(sbPeticionV3);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The result is turned into text before the progress dialog is dismissed,
                // including when it is an exception.
                System.out.println(">>> RegistrarEnvioPerdidaAsyncTask onPostExecute >> " + result.toString());
                String sbResult = result.toString();
                Utilities.dismiss();
                String sbMessage = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessage))
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                else {
                    MessageError objError = new MessageError(sbResult);
                    if (objError.esExitosa()) {
                        // A successful reply has eight fields after its first two characters; the
                        // eighth is read but not printed.
                        String sbDatos = sbResult.substring(2);
                        Parser objParser = new Parser(sbDatos, Constants.SEPARADOR_CAMPO);
                        String sbEncabezado = objParser.nextString();
                        String sbFecha = objParser.nextString();
                        String sbHora = objParser.nextString();
                        String sbUser = objParser.nextString();
                        String sbValor = objParser.nextString();
                        String sbRecibe = objParser.nextString();
                        String sbCaja = objParser.nextString();
                        String sbFirma = objParser.nextString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context, R.style.ButtonMin);
                        builder.setMessage(objFragment.context.getString(R.string.msj_proceso_exitoso)).setTitle(objFragment.context.getString(R.string.app_name)).setCancelable(false)
                                .setNegativeButton(objFragment.context.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        limpiarCampos();
                                        // The delivered row is removed only when the user accepts
                                        // the success dialog, using the index saved in
                                        // confirmarRecaudacion.
                                        objAdapter.remove(nuGlobalPosition);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // Printing starts right after the dialog is shown, without waiting for it
                        // to be accepted.
                        impresionDesembolsoCuadreCaja(sbEncabezado, sbFecha, sbHora, sbUser, sbRecibe,sbValor,sbCaja);

                    } else {
                        Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
                    }
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }

    }




    /**
     * Requests the collector's report with only the user code and session id, and prints it
     * through procesarImpresionCuadreRecaudador.
     */
    private class ImpresionRecaudoUsuario extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.print_collect_value));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbPeticionV3 = Services.IMPRESION_REPORTE_RECAUDADOR_USUARIO + Constants.SEPARADOR_REGISTRO;
                sbPeticionV3 += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbPeticionV3 += jsDataUser.getString("ID_SESSION");
                System.out.println("Peticion direccion >>>> ");
                return objConnection.sendTransaction(sbPeticionV3);

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessage = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessage))
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                else
                    procesarImpresionCuadreRecaudador(result.toString());

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Fills the location strings and address from the last known fix; it does not wait for a new
     * fix, so with no fix stored the fields keep their previous values.
     */
    public void InitGPS() {
        LocationManager objManager = (LocationManager) objFragment.context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either fine or coarse permission is enough; GPS is tried first and the network
            // provider is the fallback.
            if (objFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || objFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location objLoc = objManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (objLoc == null)
                    objLoc = objManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (objLoc != null) {
                    double nuLongitud = objLoc.getLongitude();
                    double nuLatitud = objLoc.getLatitude();
                    double nuAltitud = objLoc.getAltitude();
                    sbLongitude = String.valueOf(nuLongitud);
                    sbLatitude = String.valueOf(nuLatitud);
                    sbAltitude = String.valueOf(nuAltitud);
                    // The address is looked up through the geocoder from latitude and longitude,
                    // in the default locale.
                    sbDireccion = Utilities.direccionGps(geocoder, nuLatitud, nuLongitud);
                    Log.e(TAG,"sbDireccion1 "+sbDireccion);
                }
            } else {
                // Asks for both location permissions with request code 1; this call returns at
                // once, so the current payment goes out without location.
                objFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else {
            // Below Android M no runtime check is made and only the GPS provider's last fix is
            // read.
            Location objLoc = objManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (objLoc != null) {
                double nuLongitud = objLoc.getLongitude();
                double nuLatitud = objLoc.getLatitude();
                double nuAltitud = objLoc.getAltitude();
                sbLongitude = String.valueOf(nuLongitud);
                sbLatitude = String.valueOf(nuLatitud);
                sbAltitude = String.valueOf(nuAltitud);
                sbDireccion = Utilities.direccionGps(geocoder, nuLatitud, nuLongitud);
                Log.e(TAG,"sbDireccion2 "+sbDireccion);
            }
        }
    }

    /**
     * Resets the previous balance along with the location fields, so it must be set again after
     * this call before a receipt prints it.
     */
    public void InitFormGps() {
        sbCarteraAnterior="";
        sbLatitude="";
        sbLongitude="";
        sbAltitude="";
        sbDireccion= "";
    }

}

/*
 * Drives the screen that registers a sale point's map position for a company: it loads the user's
 * companies, then the chosen company's sale points, then a point's stored address, and finally
 * sends the codes, coordinates and address to the server. Each server call is a private AsyncTask
 * that builds a separator-joined request from the session data in jsDataUser plus the shared
 * fields nuCodigoEmpresa and nuCodigoPuntoVenta, then hands the reply to a processing method on
 * the UI thread. Selections chain the calls: choosing a company starts the sale-point query, and
 * choosing a sale point starts the address query. Coordinates come from the device's last known
 * location, and validateFields gates the final registration.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.fragments.RegisterPositionFragment;
import com.welrivan.caribbeanrecaudo.general.DefaultItemADT;
import com.welrivan.caribbeanrecaudo.general.DefaultItemAdapter;
import com.welrivan.caribbeanrecaudo.help.AppException;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.Parser;
import com.welrivan.caribbeanrecaudo.help.Services;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Maneja los eventos generados en el componente grafico RegisterPositionFragment
 */
public class RegisterPositionHandler implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Atributos para el componente grafico RegisterPositionFragment
     */
    public final String TAG = "TAG." + getClass().getName();
    private RegisterPositionFragment objFragment;
    /**
     * Null until the first company reply is processed, then rebuilt on every reply; spinner
     * positions in onItemSelected index into it.
     */
    private ArrayList<DefaultItemADT> lsEmpresasADT;
    /**
     * Starts empty rather than null so that validateFields and limpiarFormulario can use it before
     * any sale-point reply arrives.
     */
    private ArrayList<DefaultItemADT> lsPuntosADT = new ArrayList<>();
    /**
     * User data from preferences; the tasks read CODIGO_USUARIO and ID_SESSION from it, and the
     * company filter reads ID_EMPRESA.
     */
    private JSONObject jsDataUser;
    /**
     * Shared with the background tasks, which read it when they run, not when they are created.
     */
    private int nuCodigoEmpresa;
    /**
     * Set by three paths: the sale-point spinner, a code typed with btnAgregar, or the text field
     * checked in validateFields; the last one set is what gets sent.
     */
    private int nuCodigoPuntoVenta;
    /**
     * These three hold the form values captured by validateFields and sent by the registration
     * task.
     */
    private String sbLongitud;
    private String sbLatitud;
    private String sbDireccion;

    /**
     * Reads the logged-in user's JSON from preferences and immediately starts the company query,
     * so the fragment must already be attached with its views ready for the task callbacks. If the
     * stored text is not valid JSON, the error is only logged, jsDataUser stays null and no query
     * runs.
     */
    public RegisterPositionHandler(RegisterPositionFragment objFragment) {
        try {
            this.objFragment = objFragment;
            String clavedata = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(clavedata);

            ConsultarEmpresasAsyncTask objConsultarEmpresas = new ConsultarEmpresasAsyncTask();
            objConsultarEmpresas.execute();

        } catch (Exception ex) {
            Log.e("TAGError",ex.getMessage());
        }
    }

    /**
     * Dispatches the four buttons by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgAddPuntoVenta:
                Log.d(TAG, "accion add");
                // Swaps the position card for the new-sale-point card; btnAgregar swaps them back.
                objFragment.cardPointSale.setVisibility(View.VISIBLE);
                objFragment.cardPosition.setVisibility(View.GONE);
                break;
            case R.id.btnAgregar:

                System.out.println("click en adicionar >>> ");
                String sbNuevoPunto = objFragment.etNuevoPunto.getText().toString();

                System.out.println(sbNuevoPunto);
                // The typed code must parse as an int; otherwise the field is marked and
                // nothing is added.
                try {
                    nuCodigoPuntoVenta = Integer.parseInt(sbNuevoPunto);
                } catch (NumberFormatException ex) {
                    objFragment.etNuevoPunto.setError(objFragment.getString(R.string.msj_campo_requerido));
                    break;
                }

                //Se agrega el nuevo punto a los datos del spinner
                lsPuntosADT.add(new DefaultItemADT(Integer.parseInt(sbNuevoPunto),sbNuevoPunto));
                // The typed number is both the id and the label of the new item. For example,
                // typing 45 with two points listed adds (45, "45") at index 2, and the selection
                // below moves to it. The adapter is rebuilt from the whole list.
                objFragment.spPuntoVenta.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), lsPuntosADT));

                //Se coloca por defecto como seleccionado el registro ingresado
                objFragment.spPuntoVenta.setSelection(lsPuntosADT.size()-1);

                // Returns to the position card with the new point selected, ready for coordinates
                // and address.
                objFragment.cardPointSale.setVisibility(View.GONE);
                objFragment.cardPosition.setVisibility(View.VISIBLE);

                break;

            case R.id.btnRegistrar:
                Log.d(TAG, "accion registrar");
                // The registration request is only sent when every field passes validateFields.
                validateFields();
                break;
            case R.id.btnPosicion:
                Log.d(TAG, "accion posicion");
                // Fills latitude and longitude from the last known location, asking for permission
                // first when needed.
                InitGPS();
                break;

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Dispatches on which spinner fired; position indexes the list that backs that spinner's
        // adapter.
        switch (parent.getId()){
            case R.id.spEmpresasPosicion:
                Log.d(TAG, "seleccionar empresa");
                // The company code is stored before the task starts because doInBackground reads
                // the field, not a parameter.
                nuCodigoEmpresa = lsEmpresasADT.get(position).getId();
                Log.e("TAGError", "paso 1");
                ConsultarPuntosVentaAsyncTask objConsultarVentas = new ConsultarPuntosVentaAsyncTask();
                objConsultarVentas.execute();

                break;
            case R.id.spPuntoVenta:
                Log.e("TAGError","paso final");
                // Picking a sale point looks up its stored address using the current company and
                // point codes.
                nuCodigoPuntoVenta = lsPuntosADT.get(position).getId();
                CosultarDireccionPuntoVenta obConsultarDireccion = new CosultarDireccionPuntoVenta();
                obConsultarDireccion.execute();

                break;
            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the form and marks every failing field instead of stopping at the first one, then
     * starts the registration task only when all checks pass. The values it stores in sbLongitud,
     * sbLatitud, sbDireccion and, for typed points, nuCodigoPuntoVenta are exactly what the task
     * sends. Any exception thrown here ends in the catch, which logs it and shows its message.
     */
    private void validateFields() {

        try {

            boolean blForm = true;
            sbLongitud = objFragment.etLongitud.getText().toString();
            sbLatitud = objFragment.etLatitud.getText().toString();
            sbDireccion = objFragment.etDireccion.getText().toString();
            String result = "";
            //Punto de venta
            if (objFragment.tiPuntoVenta.getVisibility() == View.VISIBLE){

                // The text field is shown only when the company's reply had type E and no points,
                // so its value replaces any spinner selection.
                result = objFragment.etPuntoVenta.getText().toString();

                if(Utilities.isEmpty(result)){

                    objFragment.etPuntoVenta.setError(objFragment.getString(R.string.msj_campo_requerido));
                    blForm = false;
                } else {
                    // Integer.parseInt throws on non-numeric text such as "12a"; the outer catch
                    // turns that into an alert, and no request goes out.
                    nuCodigoPuntoVenta = Integer.parseInt(result);
                }
            } else if (lsPuntosADT.isEmpty()) {
                // No sale point to choose, so nuCodigoPuntoVenta would still be another company's.
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.empty_selected_punto_venta));
                blForm = false;
            }

            String clavedata = Utilities.getDataUserPreferences(objFragment.context);

            //Longitud
            if (Utilities.isEmpty(sbLongitud)) {

                objFragment.etLongitud.setError(objFragment.getString(R.string.msj_campo_requerido));
                blForm = false;
            }

            //Latitud
            if (Utilities.isEmpty(sbLatitud)) {

                objFragment.etLatitud.setError(objFragment.getString(R.string.msj_campo_requerido));
                blForm = false;
            }

            boolean endSearch = false;

            if (Utilities.isEmpty(sbDireccion)) {
                objFragment.etDireccion.setError(objFragment.getString(R.string.msj_campo_requerido));
                blForm = false;
            }
            else{

                // Characters the address may not contain, split on commas; the comma itself is the
                // delimiter, so it is not in the list.
                List lsCaracteres = Arrays.asList("+,-,*,/,=,%,&,#,!,?,^,“,‘,~,|,<,>,(,),[,],{,},:,;,.".split(","));

                // The first character found marks the field and stops the scan; for example,
                // "Calle 5 #12" fails on "#".
                for (int i = 0; i < lsCaracteres.size(); i++) {

                    if (sbDireccion.contains(lsCaracteres.get(i).toString())) {

                        endSearch = true;
                        objFragment.etDireccion.setError(objFragment.getString(R.string.msj_caracteres_invalidos));
                        break;
                    }
                }

                if(endSearch){

                    blForm = false;

                }

            }

            // blForm is still true here only if every check above passed.
            if (blForm) {
                RegistrarPosicionBancaAsyncTask objRegistrarPosicion = new RegistrarPosicionBancaAsyncTask();
                objRegistrarPosicion.execute();
            }

        }catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }

    }


    /**
     * Puts the device's last known coordinates into the longitude and latitude fields without
     * waiting for a fresh fix. From Android M on, if neither fine nor coarse location is granted,
     * it requests both with code 1 and fills nothing now; onRequestPermissionsResult completes
     * that case. With permission, GPS is tried first and the network provider second. Below M,
     * only GPS is read. When no location is cached, the fields keep their current text.
     */
    public void InitGPS(){

        LocationManager locationManager = (LocationManager)objFragment.context.getSystemService(Context.LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (objFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && objFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                objFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {

                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    // Plain string concatenation turns a longitude of -74.8 into the text "-74.8".
                    objFragment.etLongitud.setText("" + longitude);
                    objFragment.etLatitud.setText("" + latitude);
                }
            }

        }else{

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                objFragment.etLongitud.setText("" + longitude);
                objFragment.etLatitud.setText("" + latitude);
            }

        }

    }

    /**
     * Handles the reply to the code 1 request made in InitGPS; other codes are ignored. It
     * rechecks the permissions instead of reading grantResults and returns if neither is granted,
     * then reads GPS and falls back to network, as InitGPS does.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {

        switch(requestCode){

            case 1:

                LocationManager locationManager = (LocationManager)objFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (ActivityCompat.checkSelfPermission(objFragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(objFragment.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location == null) {

                    if (ActivityCompat.checkSelfPermission(objFragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(objFragment.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    objFragment.etLongitud.setText("" + longitude);
                    objFragment.etLatitud.setText("" + latitude);
                }

                break;
        }

    }

    /**
     * Clase que realiza el proceso de consulta de las bancas
     * para ser cargadas en el componente grafico spEmpresasPosicion
     */
    private class ConsultarEmpresasAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Shows the progress message that onPostExecute removes with Utilities.dismiss before
         * doing anything else.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            objFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(objFragment.getActivity(), "Consultando...");
                }
            });

        }

        /**
         * The request is the list-companies service code and the record separator, then the user
         * code and session id joined by the field separator. Any exception, including a missing
         * JSON key, becomes the result instead of being thrown, so onPostExecute receives it.
         */
        protected Object doInBackground(String... params) {

            Object objResult = null;
            try {

                Connection objConnection = new Connection(objFragment.context);
                String sbTrama = Services.CONSULTAR_LISTA_EMPRESAS + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION");

                objResult = objConnection.sendTransaction(sbTrama);

            } catch (Exception ex) {
                objResult = ex;
            }

            return objResult;
        }

        protected void onPostExecute(final Object result) {

            try {

                Utilities.dismiss();

                // validateTypeError gets the raw result, which may be the caught exception; a
                // non-empty message is shown and the reply is not parsed.
                String sbMsj = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sbMsj)) {

                    Utilities.showAlertDialog(objFragment.context, sbMsj);

                } else {

                    // ProcessListaEmpresas rethrows failures as AppException, which the catch
                    // below shows as an alert.
                    ProcessListaEmpresas(result.toString());

                }
            } catch (Exception ex) {

                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }

        }

    }

    /**
     * Clase que realiza el proceso de consulta de los puntos de venta de la empresa seleccionada
     * para ser cargados en el componente grafico spPuntoVenta
     */
    private class ConsultarPuntosVentaAsyncTask extends AsyncTask<String, Void, Object> {

        protected void onPreExecute() {
            super.onPreExecute();

            objFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(objFragment.getActivity(), "Consultando...");
                }
            });

        }

        /**
         * The request is the same as the company query plus the selected company code after a
         * field separator.
         */
        protected Object doInBackground(String... params) {

            Object objResult = null;
            try {

                Connection objConnection = new Connection(objFragment.context);
                String sbTrama = Services.CONSULTAR_DATOS_PUNTOS_EMPRESA + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbTrama += nuCodigoEmpresa;

                objResult = objConnection.sendTransaction(sbTrama);

            } catch (Exception ex) {
                objResult = ex;
            }

            return objResult;
        }

        protected void onPostExecute(final Object result) {

            try {

                Log.e("TAGError","paso 2");
                Utilities.dismiss();

                String sbMsj = MessageError.validateTypeError(result);
                Log.e("TAGError","paso 3");

                if (!Utilities.isEmpty(sbMsj)) {

                    Utilities.showAlertDialog(objFragment.context, sbMsj);

                } else {

                    //Se limpia el formulario para agregar un punto de venta
                    limpiarFormulario();
                    // limpiarFormulario has just reset the views, so ProcessListaPuntosVenta
                    // starts with the spinner shown and the add button and text field hidden.
                    ProcessListaPuntosVenta(result.toString());

                }

            } catch (Exception ex) {

                Utilities.showAlertDialog(objFragment.context, ex.getMessage());

            }

        }

    }

    /**
     * Clase que realiza el proceso de consulta de la dirección de un punto de venta establecido
     */
    private class CosultarDireccionPuntoVenta extends AsyncTask<String, Void, Object> {

        protected void onPreExecute() {
            super.onPreExecute();

            objFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(objFragment.getActivity(), objFragment.getString(R.string.load_direccion_bancas));
                }
            });

        }

        protected Object doInBackground(String... params) {

            Object objResult = null;
            try {

                Connection objConnection = new Connection(objFragment.context);
                // Company code and sale-point code follow the user and session, in that order. For
                // company 5 and point 12, the request ends with "5", the field separator and "12".
                String sbTrama = Services.CONSULTAR_DIRECCION_PUNTOVENTA + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;

                sbTrama += nuCodigoEmpresa + Constants.SEPARADOR_CAMPO;
                sbTrama += nuCodigoPuntoVenta;

                System.out.println("Peticion direccion >>>> " + nuCodigoEmpresa + Constants.SEPARADOR_CAMPO + nuCodigoPuntoVenta);
                objResult = objConnection.sendTransaction(sbTrama);

            } catch (Exception ex) {
                objResult = ex;
            }

            return objResult;
        }

        protected void onPostExecute(final Object result) {

            try {

                Utilities.dismiss();
                String sbMsj = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sbMsj)) {
                    Utilities.showAlertDialog(objFragment.context, sbMsj);
                } else {
                    // Only a reply that validateTypeError does not flag reaches the address
                    // parser.
                    procesarConsultaDireccion(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }

    }

    /**
     * Clase que realiza el proceso de registro de la posición de un punto de venta
     */
    private class RegistrarPosicionBancaAsyncTask extends AsyncTask<String, Void, Object> {

        protected void onPreExecute() {
            super.onPreExecute();

            objFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(objFragment.getActivity(), objFragment.getString(R.string.load_register_bancas));
                }
            });

        }

        /**
         * Field order after user and session is company, sale point, latitude, longitude and
         * address, with no separator after the address.
         */
        protected Object doInBackground(String... params) {

            Object objResult = null;
            try {

                Connection objConnection = new Connection(objFragment.context);
                String sbTrama = Services.AGREGAR_PUNTOS_EMPRESAS + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;

                sbTrama += nuCodigoEmpresa + Constants.SEPARADOR_CAMPO;
                sbTrama += nuCodigoPuntoVenta + Constants.SEPARADOR_CAMPO;
                sbTrama += sbLatitud + Constants.SEPARADOR_CAMPO;
                sbTrama += sbLongitud + Constants.SEPARADOR_CAMPO;
                sbTrama += sbDireccion;

                System.out.println("Peticion registro >>>> " + nuCodigoEmpresa + Constants.SEPARADOR_CAMPO + nuCodigoPuntoVenta);
                objResult = objConnection.sendTransaction(sbTrama);

            } catch (Exception ex) {
                objResult = ex;
            }

            return objResult;
        }

        protected void onPostExecute(final Object result) {

            try {

                Utilities.dismiss();
                String sbMsj = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sbMsj)) {

                    Utilities.showAlertDialog(objFragment.context, sbMsj);

                } else {
                    procesarRegistrarPosicion(result.toString());
                }

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }

        }

    }

    /**
     * Procesa la respuesta obtenida en el proceso de registro de la posición de una banca
     * @param result
     * @throws AppException
     */
    private void procesarRegistrarPosicion(String result) throws AppException {

        try{

            // On success, the company spinner gets a new adapter over the same list and the form
            // is cleared for the next registration; otherwise the server's description is shown.
            // Errors are caught here and shown, so the declared AppException is not thrown from
            // this method.
            MessageError sms = new MessageError(result);
            if (sms.esExitosa()) {

                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

                //Se limpia el combo delas empresas
                objFragment.spEmpresasPosicion.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), lsEmpresasADT));

                limpiarFormulario();

            } else {

                Utilities.showAlertDialog(objFragment.context, sms.sbDescripcion);

            }

        }catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }

    }

    /**
     * Procesa la respuesta obtenida por la consulta de la dirección de un punto de venta
     * @param result
     * @throws AppException
     */
    private void procesarConsultaDireccion(String result) throws AppException {

        try{

            // A failed reply shows the server's description and leaves the address field
            // untouched.
            MessageError sms = new MessageError(result);
            if (sms.esExitosa()) {

                System.out.println("respuesta >>>>");
                System.out.println(result);

                // Skips the first two characters and splits the rest on the field separator. The
                // first field is read as an int and discarded, and the second is taken as the
                // address.
                result = result.substring(2);
                Parser valores = new Parser(result, Constants.SEPARADOR_CAMPO);

                valores.nextInt();
                result = valores.nextString();
                objFragment.etDireccion.setText(result);
                // The address field is focused so the user can review or edit the fetched value
                // before registering.
                objFragment.etDireccion.setFocusable(true);
                objFragment.etDireccion.requestFocus();

            } else {

                Utilities.showAlertDialog(objFragment.context, sms.sbDescripcion);

            }

        }catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }

    }

    /**
     * Procesa la respuesta obtenida en el proceso de consulta de las bancas para colocar los valores
     * en el componente grafico spEmpresasPosicion
     * @param result
     * @throws AppException
     */
    private void ProcessListaEmpresas(String result) throws AppException {

        try {

            MessageError sms = new MessageError(result);
            int nuIndex = 0;
            // The list is rebuilt from scratch on every reply, so a failed reply leaves it empty
            // rather than holding the previous companies.
            lsEmpresasADT = new ArrayList<DefaultItemADT>();

            if (sms.esExitosa()) {

                // Drops the first two characters, then splits into records on the record
                // separator; each record is a code, a description and a company type.
                result = result.substring(2);

                //Se separa el tipo de error de los datos
                Parser valores = new Parser(result, Constants.SEPARADOR_REGISTRO);
                String sbRegistro;
                Parser datos;

                DefaultItemADT bancaADT;
                int nuCodigo;
                String sbDescripcion;
                String sbTipo;

                while (valores.hasMoreTokens()) {
                    sbRegistro = valores.nextString();

                    datos = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);

                    nuCodigo = datos.nextInt();
                    sbDescripcion = datos.nextString();

                    //Tipo de empresa de la banca
                    sbTipo = datos.nextString();

                    //Solo las empresas externas o la empresa del usuario logueado
                    if ((sbTipo.equals(Constants.TIPO_EMPRESA_EXTERNO)) || (jsDataUser.getInt("ID_EMPRESA") == nuCodigo)) {
                        // Keeps external companies plus the user's own company. For records (3,
                        // external), (7, other type) and (9, other type) with ID_EMPRESA 9, the
                        // list becomes [3, 9] and nuIndex ends at 1.
                        bancaADT = new DefaultItemADT(nuCodigo, sbDescripcion);
                        lsEmpresasADT.add(bancaADT);

                        if (jsDataUser.getInt("ID_EMPRESA") == nuCodigo) {
                            nuIndex = lsEmpresasADT.size() - 1;
                        }
                    }

                }

                objFragment.spEmpresasPosicion.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), lsEmpresasADT));

                // Preselects the user's own company, or the first item when it was not in the
                // reply; onItemSelected turns that selection into nuCodigoEmpresa.
                objFragment.spEmpresasPosicion.setSelection(nuIndex);

            } else {
                Utilities.showAlertDialog(objFragment.getActivity(), sms.sbDescripcion);
            }

        } catch (Exception ex) {
            // Any failure, such as a missing field in a record or a missing ID_EMPRESA, is wrapped
            // as AppException for the caller's alert.
            throw AppException.getException(ex);
        }

    }

    /**
     * Procesa la respuesta obtenida en el proceso de consulta de los puntos de venta para colocar los valores
     * en el componente grafico spPuntoVenta
     * @param result
     * @throws AppException
     */
    private void ProcessListaPuntosVenta(String result) throws AppException {

        try {

            MessageError sms = new MessageError(result);
            // A new list replaces the one limpiarFormulario just cleared; onItemSelected and
            // validateFields read this field, so they see the new list.
            lsPuntosADT = new ArrayList<DefaultItemADT>();

            if (sms.esExitosa()) {

                result = result.substring(2);

                //Se separa el tipo de error de los datos
                Parser valores = new Parser(result, Constants.SEPARADOR_REGISTRO);
                String sbRegistro;
                Parser datos;

                DefaultItemADT bancaADT;
                String sbTipo;
                // The first record is not a sale point but the company's type marker; only the
                // remaining records are points.
                sbTipo = valores.nextString();

                // Type E with more records shows the add button, and type E with none swaps the
                // spinner for a text field. Any other type leaves the views as limpiarFormulario
                // set them.
                if((sbTipo.equals("E")) && (valores.hasMoreTokens())){

                    //Con tipo E y puntos de venta existentes se hace visible el boton para adicionar nuevos puntos
                    objFragment.imgAddPuntoVenta.setVisibility(View.VISIBLE);

                }else if(sbTipo.equals("E")){

                    //Con tipo E y sin puntos de venta el punto se ingresa en un campo de texto
                    System.out.println(" --- tipo E -- ");
                    objFragment.tiPuntoVenta.setVisibility(View.VISIBLE);
                    objFragment.spPuntoVenta.setVisibility(View.GONE);

                }

                int nuCodigo;
                String sbDescripcion;

                while (valores.hasMoreTokens()) {

                    sbRegistro = valores.nextString();
                    datos = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);

                    // Each point record is read as a numeric code and a description; any further
                    // fields are not read.
                    nuCodigo = datos.nextInt();
                    sbDescripcion = datos.nextString();

                    bancaADT = new DefaultItemADT(nuCodigo, sbDescripcion);
                    lsPuntosADT.add(bancaADT);

                }

                // The spinner is rebound even when the list is empty, as in the type E text-field
                // case.
                objFragment.spPuntoVenta.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), lsPuntosADT));


            } else {
                Utilities.showAlertDialog(objFragment.getActivity(), sms.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }

    }

    /**
     * Resets the sale-point part of the form. It empties lsPuntosADT in place and rebinds the
     * spinner, clears the coordinates and address, and restores the default views: spinner shown,
     * add button and text field hidden. It runs before each sale-point list is processed and after
     * a successful registration. Errors are only logged.
     */
    public void limpiarFormulario(){

        try{

            //Se limpia el componente grafico spPuntoVenta
            lsPuntosADT.clear();
            objFragment.spPuntoVenta.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), lsPuntosADT));

            //Se limpian los datos de longitud, latitud y direccion
            objFragment.etLatitud.setText("");
            objFragment.etLongitud.setText("");
            objFragment.etDireccion.setText("");

            //Elementos visibles y no visibles
            objFragment.imgAddPuntoVenta.setVisibility(View.GONE);
            objFragment.tiPuntoVenta.setVisibility(View.GONE);
            objFragment.spPuntoVenta.setVisibility(View.VISIBLE);

        }catch (Exception ex){
            Log.e("Error",ex.getMessage());
        }

    }

}

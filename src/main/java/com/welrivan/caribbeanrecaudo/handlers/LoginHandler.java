/*
 * Handles the login screen's clicks and runs sign-in as a chain of four server requests: user
 * validation, company details, collector token lookup and the list of collection points. Each
 * request is started from the previous one's result handler on the UI thread. Every step adds keys
 * to the shared jsonDataSession, and later requests read CODIGO_USUARIO, ID_SESSION and ID_EMPRESA
 * from it, so the steps cannot be reordered without moving those writes. The last step stores the
 * session in default shared preferences and opens MainActivity. A separate path shows an admin
 * password dialog that opens ConfigurationActivity when the entry matches a stored preference.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.ConfigurationActivity;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.fragments.LoginFragment;
import com.welrivan.caribbeanrecaudo.help.AppException;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.Parser;
import com.welrivan.caribbeanrecaudo.help.Services;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.json.JSONObject;

/**
 * Description: Esta clase contiene todos los métodos utilizados para autenticar y ajustar el punto de recaudo al usuario respectivo.
 */
public class LoginHandler implements View.OnClickListener {
    public final String TAG = "TAG." + this.getClass().getName();

    /**
     * Supplies the context, the input fields and their error layouts; the activity is taken from
     * it once in the constructor.
     */
    private LoginFragment fragment;
    private Activity activity;

    private      SharedPreferences objShared;
    /**
     * Collects session data across the whole request chain; each processing step adds keys, and
     * procesarPuntosVentas saves the whole object as JSON_USER.
     */
    private      JSONObject        jsonDataSession;
    /**
     * Kept so validateLoginAdmin can close the dialog after a correct password, since the rebound
     * positive button no longer closes it by itself.
     */
    private      AlertDialog       alert;
    private EditText etClaveAdmin;

    /**
     * Set as the admin dialog's positive button id in showPopupLoginAdmin, so onClick can route
     * that button's taps to validateLoginAdmin.
     */
    private final int BUTTON_ID_LOGIN_ADMIN = 788594689;

    /**
     * Password typed at login, kept until procesarInformacionEmpresa stores its hash as CLAVE.
     */
    private String sbClave;

    public LoginHandler(LoginFragment objFragment) {
        this.fragment = objFragment;
        this.activity = fragment.getActivity();
        // Read by validateLoginAdmin for the admin password; procesarPuntosVentas fetches it again
        // before writing the session.
        this.objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);
        this.jsonDataSession = new JSONObject();
    }

    @Override
    public void onClick(View v) {
        int idView = v.getId();
        // Views whose id matches no case are ignored.
        switch (idView) {
            case R.id.btnAutenticar:
                validateLogin();
                break;
            case R.id.tvConfiguracion:
                showPopupLoginAdmin();
                break;
            case BUTTON_ID_LOGIN_ADMIN:
                validateLoginAdmin();
                break;
        }
    }

    /**
     * Description: este método muestra el popup de la validación del password de administración para mostrar la opción de configuración
     */
    private void showPopupLoginAdmin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context, R.style.ButtonMin);
        LayoutInflater      mLayout = fragment.getLayoutInflater(null);
        View                content = mLayout.inflate(R.layout.popup_admin, null);
        etClaveAdmin = (EditText) content.findViewById(R.id.etClaveAdministracion);
        // The empty listener makes the dialog create a positive button; the real handling is
        // attached to that button below.
        builder.setView(content)
                .setPositiveButton(fragment.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alert = builder.create();
        alert.show();
        // getButton returns the button only after show(), so this must follow alert.show().
        // Replacing the button's click listener bypasses the dialog's automatic dismiss, so a
        // wrong password leaves the dialog open with the error visible.
        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setId(BUTTON_ID_LOGIN_ADMIN);
        b.setOnClickListener(this);
    }

    /**
     * Description: este método permite validar el campo de password de configuración para mostrar el respectivo panel
     */
    private void validateLoginAdmin() {
        String clave = etClaveAdmin.getText().toString();
        boolean validateCampoClave = true;
        if (Utilities.isEmpty(clave)) {
            etClaveAdmin.setError(fragment.getString(R.string.msj_campo_requerido));
            validateCampoClave = false;
        }
        // Runs even when the field is empty, so for an empty entry that does not match, this
        // message replaces the required-field one. The password_admin preference is used, falling
        // back to a built-in default when it is not set.
        if (!objShared.getString("password_admin", "1234").equals(clave)) {
            etClaveAdmin.setError(fragment.getString(R.string.msj_password_admin_invalid));
            validateCampoClave = false;
        }
        if (validateCampoClave) {
            // Only a correct password closes the dialog, and it does so before the configuration
            // screen starts.
            if (alert != null) alert.cancel();

            Intent intent = new Intent(fragment.context, ConfigurationActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * Description: este método permite validar los campos del formulario
     */
    private void validateLogin() {
        // Clears errors left from an earlier attempt, so only the current failures show.
        fragment.tiUser.setError(null);
        fragment.tiPassword.setError(null);

        String sbUser          = fragment.etUsuario.getText().toString();
        String sbPassword      = fragment.etClave.getText().toString();
        boolean isValidateForm = true;

        // Stored in the field because the hash is computed two steps later, after the company
        // response arrives.
        sbClave = sbPassword;

        if (Utilities.isEmpty(sbUser)) {
            fragment.tiUser.setError(fragment.getString(R.string.msj_campo_requerido));
            isValidateForm = false;
        }
        if (Utilities.isEmpty(sbClave)) {
            fragment.tiPassword.setError(fragment.getString(R.string.msj_campo_requerido));
            isValidateForm = false;
        }
        // The request is sent only when both fields are filled and ValidateNetworkProvider returns
        // true; otherwise the method ends with nothing sent.
        if (isValidateForm) {
            if (Utilities.ValidateNetworkProvider(fragment.context)) {
                new AutenticarAsyncTask().execute(sbUser, sbPassword);
            }
        }
    }

    /**
     * Description: Este método muestra un mensaje de error informando si el usuario pudo autenticarse o no
     */
    private void procesarAutenticacion(String resultado) throws AppException {
        try {
            MessageError msgError = new MessageError(resultado);
            if (msgError.esExitosa()) {
                // Skips the first two characters of the response before splitting the rest into
                // fields.
                String recordResult = resultado.substring(2);
                Log.e(TAG, "autenticar");
                // Each nextString consumes the next field in order, so fields whose values go
                // unused must still be read. Removing one read would shift every later key onto
                // the wrong field.
                Parser parse = new Parser(recordResult, Constants.SEPARADOR_CAMPO);

                jsonDataSession.put("CODIGO_USUARIO", parse.nextString());
                jsonDataSession.put("LOGIN_USUARIO", parse.nextString());
                String   loginusuarioActual     = parse.nextString();
                String   tipoidentificacion     = parse.nextString();
                String   identificacion         = parse.nextString();
                String   usuarioAntiguo         = parse.nextString();
                String   password               = parse.nextString();
                String   idsession              = parse.nextString();
                jsonDataSession.put("ID_SESSION", idsession);
                jsonDataSession.put("ID_ROL", parse.nextString());
                String   ntvalue                = parse.nextString();
                String   nombre                 = parse.nextString();
                String   apellido               = parse.nextString();
                jsonDataSession.put("NOMBRE_USUARIO", nombre + " " + apellido);
                String   cargo                  = parse.nextString();
                String   email                  = parse.nextString();
                String   direccion              = parse.nextString();
                jsonDataSession.put("ID_EMPRESA", parse.nextString());
                String   nombreabreviado        = parse.nextString();
                String   logo                   = parse.nextString();
                jsonDataSession.put("NOMBRE_EMPRESA", parse.nextString());
                jsonDataSession.put("SEGUIMIENTO_GPS", parse.nextString());
                jsonDataSession.put("VERSION_ANDROID_AMBIENTE", parse.nextString());

                // Static flag read by PasswordChangeHandler. It is true when the third field
                // equals the login name, and in that case a successful password change ends the
                // session.
                Constants.CAMBIO_CLAVE = loginusuarioActual.equals(jsonDataSession.get("LOGIN_USUARIO"));

                // Starts the next step. The company request does not itself use the session data,
                // but the token step after it reads CODIGO_USUARIO and ID_EMPRESA stored above.
                new InformacionEmpresaAsyncTask().execute();
            } else {
                Utilities.showAlertDialog(fragment.context, msgError.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Description: este método carga toda la información de la empresa
     */
    private void procesarInformacionEmpresa(String resultado) throws AppException {
        try {
            MessageError msgError = new MessageError(resultado);
            if (msgError.esExitosa()) {
                // The same two-character skip as in procesarAutenticacion.
                String recordResult = resultado.substring(2);
                Log.e("TAGLOGIN", "EMPRESA " + recordResult);
                Parser parse = new Parser(recordResult, Constants.SEPARADOR_CAMPO);

                jsonDataSession.put("NOMBRE_EMPRESA_FULL", parse.nextString());
                String   descripcion      = parse.nextString();
                // Only a hash of the typed password is saved; PasswordChangeHandler checks the
                // current password against it.
                jsonDataSession.put("CLAVE", Utilities.hashClave(sbClave));
            }
            // This call sits outside the success check, so the token request is sent even when
            // this response is not successful; in that case NOMBRE_EMPRESA_FULL and CLAVE stay
            // unset.
            new GetTokenRecaudoAsyncTask().execute();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }


    /**
    *procesar la respuesta de la petición "109087"
    * */
    private void procesarToken(String resultado) throws AppException {
        try {
            MessageError msgError = new MessageError(resultado);
            Log.e(TAG, "procesarToken");
            if (msgError.esExitosa()) {

                // Unlike the earlier steps, the whole response is split into records. The first
                // record is read and discarded as a header, and each later record holds one
                // collector's fields.
                Parser parser = new Parser(resultado, Constants.SEPARADOR_REGISTRO);
                String encabezado      = parser.nextString();
                while (parser.hasMoreTokens()) {
                    Parser parsePunto = new Parser(parser.nextString(), Constants.SEPARADOR_CAMPO);
                     int idRecaudador    = parsePunto.nextInt(); //recaudador
                     // getInt converts the stored user code for a numeric comparison. If several
                     // records match, the last token read wins; if none match, TOKEN_RECAUDADOR is
                     // never set.
                     if(idRecaudador == jsonDataSession.getInt("CODIGO_USUARIO")){
                         System.out.println("encontro el recuadador >>>> ");
                         // These reads only advance the parser to the token, which is the eleventh
                         // field of the record.
                         String codigoPuntoRecaudo    = parsePunto.nextString();
                         String nombreMunicipio    = parsePunto.nextString();
                         String codigoDepartamento    = parsePunto.nextString();
                         String telefono    = parsePunto.nextString();
                         String nombre    = parsePunto.nextString();
                         String nombreDepartamento    = parsePunto.nextString();
                         String nombrePunto    = parsePunto.nextString();
                         String codigoRecaudador    = parsePunto.nextString();
                         String codigoMunicipio    = parsePunto.nextString();
                         String token    = parsePunto.nextString();

                         jsonDataSession.put("TOKEN_RECAUDADOR", token);
                     }

                }

            }
            // The collection point request follows whether or not a token was found or the
            // response succeeded.
            new LoadPuntosVentasAsyncTask().execute();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Metodofinal  de autenticar usuario, carga la lista de puntos de ventas y procede a guardar todos los datos del usuario en las preferencias del telefono
     */
    public void procesarPuntosVentas(String resultado) {
        try {
            MessageError msgError = new MessageError(resultado);
            if (msgError.esExitosa()) {
                System.out.println("procesarPuntosVentas >> respuesta >>");
                System.out.println(resultado);
                Log.e(TAG, "procesarPuntosVentas " + resultado);
                // The first record is the header, which is read into descripcion and not used;
                // each later record describes one collection point.
                Parser parser = new Parser(resultado, Constants.SEPARADOR_REGISTRO);

                String descripcion = parser.nextString();
                JSONObject listaPdv = new JSONObject();

                while (parser.hasMoreTokens()) {
                    Parser parsePunto = new Parser(parser.nextString(), Constants.SEPARADOR_CAMPO);
                    String codigoPuntoPadre    = parsePunto.nextString();
                    int id    = parsePunto.nextInt();
                    String name    = parsePunto.nextString();
                    String nameUsuario    = parsePunto.nextString();

                    JSONObject jsonItem = new JSONObject();

                    jsonItem.put("ID_PUNTOVENTA", id);
                    jsonItem.put("NOMBRE_PUNTOVENTA", name);
                    jsonItem.put("NOMBRE_USUARIOVENTA", nameUsuario);
                    // Entries are keyed by the first field, and put replaces an existing key, so
                    // two records with code 7 leave only the second one.
                    listaPdv.put(codigoPuntoPadre, jsonItem);
                }

                // The list is saved twice: inside JSON_USER through this key, and on its own as
                // LISTA_PUNTOSRECAUDO.
                jsonDataSession.put("LISTA_PUNTOSENTREGA", listaPdv);
                objShared                  = PreferenceManager.getDefaultSharedPreferences(fragment.context);
                SharedPreferences.Editor objEditor = objShared.edit();
                objEditor.putBoolean("SESSION_CURRENT", true);
                objEditor.putString("JSON_USER", jsonDataSession.toString());
                objEditor.putString("LOGIN_DATE_USER", Utilities.getDate());
                objEditor.putString("LISTA_PUNTOSRECAUDO", listaPdv.toString());
                // commit writes synchronously, so the session is on disk before MainActivity
                // starts.
                objEditor.commit();

                Intent intent = new Intent(fragment.context, MainActivity.class);
                fragment.startActivity(intent);
                // Finishing the login activity keeps Back from returning to the login form.
                activity.finish();
            } else {
                Utilities.showAlertDialog(fragment.context, msgError.sbDescripcion);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Description carga la información de la empresa envía la petición 400 al servidor
     */
    private class InformacionEmpresaAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Shows a progress message before the request; Utilities.dismiss in onPostExecute closes
         * it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_info_empresa));
                }
            });
        }

        /**
         * Runs off the UI thread. The request is only the service code as text, and an exception
         * is returned instead of thrown so that onPostExecute can report it on the UI thread.
         */
        protected Object doInBackground(String... params) {
            try {
                Connection objRequest = new Connection(fragment.context);
                int       iReq        = Services.CONSULTAR_INFORMACION_EMPRESA;

                return objRequest.sendTransaction(iReq + "");
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();

                // A non-empty message from validateTypeError is shown and the chain stops here;
                // otherwise the text of the response goes to the next processing step.
                String sbMesjError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMesjError)) {
                    Utilities.showAlertDialog(fragment.context, sbMesjError);
                } else {
                    procesarInformacionEmpresa(result.toString());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Utilities.showAlertDialog(fragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Description: cargar la lista de los puntos de ventas, envía la petición 109667 al servidor
     */
    private class LoadPuntosVentasAsyncTask extends AsyncTask<String, Void, Object> {
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_search_bancas));
                }
            });
        }

        protected Object doInBackground(String... params) {
            try {
                Connection objRequest = new Connection(fragment.context);
                int       iReq        = Services.CONSULTAR_BANCAS_ACTIVAS_BY_RECAUDADOR;

                // The request is the service code, the record separator, then the user code, the
                // session id and the user code again, with the field separator between fields.
                StringBuilder sbPeticion = new StringBuilder();
                sbPeticion.append(iReq);
                sbPeticion.append(Constants.SEPARADOR_REGISTRO);
                sbPeticion.append(jsonDataSession.getString("CODIGO_USUARIO"));
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(jsonDataSession.getString("ID_SESSION"));
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(jsonDataSession.getString("CODIGO_USUARIO"));

                System.out.println("peticion >> " + iReq);
                return objRequest.sendTransaction(sbPeticion.toString());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // An error stops sign-in before anything is saved, so the user stays on the login
                // screen.
                String sbMesjError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMesjError)) {
                    Utilities.showAlertDialog(fragment.context, sbMesjError);
                } else {
                    System.out.println("onpostexecute -- LoadPuntosVentasAsyncTask  --");
                    procesarPuntosVentas(result.toString());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Utilities.showAlertDialog(fragment.context, ex.getMessage());
            }
        }
    }


    /**
     * Envía la petición "109087" para obtener el token del recaudador
     * **/
    private class GetTokenRecaudoAsyncTask extends AsyncTask<String, Void, Object> {
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Reuses the company-information progress text for the token request.
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_info_empresa));
                }
            });
        }

        protected Object doInBackground(String... params) {
            try {
                Connection objRequest = new Connection(fragment.context);
                int        iReq        = Services.CONSULTAR_INFORMACION_RECAUDADORES;

                // The request is the service code, the record separator, then the user code and
                // the company id, joined by the field separator.
                StringBuilder sbPeticion = new StringBuilder();
                sbPeticion.append(iReq);
                sbPeticion.append(Constants.SEPARADOR_REGISTRO);
                sbPeticion.append(jsonDataSession.getString("CODIGO_USUARIO"));
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(jsonDataSession.getString("ID_EMPRESA"));

                System.out.println("sbPeticion token recaudador"+sbPeticion.toString());

                return objRequest.sendTransaction(sbPeticion.toString());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // A non-empty error message ends the chain, so the collection point list is never
                // requested.
                String sbMesjError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMesjError)) {
                    Utilities.showAlertDialog(fragment.context, sbMesjError);
                } else {
                    procesarToken(result.toString());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Utilities.showAlertDialog(fragment.context, ex.getMessage());
            }
        }
    }

        /**
         * Este método envía la petición "10" para autenticar el usuario
         */
    private class AutenticarAsyncTask extends AsyncTask<String, Void, Object> {
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_autenticando));
                }
            });
        }

        protected Object doInBackground(String... params) {
            try {
                // The request is the service code, the record separator, then the user name, the
                // plain password, the device name and the app version, joined by the field
                // separator.
                Connection     objRequest = new Connection(fragment.context);
                int               iReq    = Services.VALIDAR_USUARIO;
                StringBuilder sbPeticion = new StringBuilder();
                sbPeticion.append(iReq);
                sbPeticion.append(Constants.SEPARADOR_REGISTRO);
                sbPeticion.append(params[0]);
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(params[1]);
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(Build.DEVICE);
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(activity.getString(R.string.app_version));

                return objRequest.sendTransaction(sbPeticion.toString());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // Both a returned exception and any other error result reported by
                // validateTypeError end here without starting the next step.
                String sbMesjError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMesjError)) {
                    Utilities.showAlertDialog(fragment.context, sbMesjError);
                } else {
                    procesarAutenticacion(result.toString());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Utilities.showAlertDialog(fragment.context, ex.getMessage());
            }
        }
    }
}

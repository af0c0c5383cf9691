/*
 * Validates the password change form and sends the change to the server, checking the current
 * password against the hash saved at login in the stored user JSON. validateFields loads that JSON
 * into jsDataUser and keeps the new password in sbClaveNueva, and both the background request and
 * procesarCambioClave use these again. For that reason the task is started only from
 * validateFields. On success the stored hash is replaced and the form is cleared, and when the
 * static CAMBIO_CLAVE flag set at login is true, the session preferences are cleared and the app
 * restarts at SplashActivity.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.fragments.PasswordChangeFragment;
import com.welrivan.caribbeanrecaudo.help.AppException;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.Services;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.json.JSONObject;

/**
 * Description: Esta clase se encarga de todos los métodos del fragment PasswordChangeFragment
 */
public class PasswordChangeHandler implements View.OnClickListener {
    public final String TAG = "TAG." + this.getClass().getName();

    private Activity             activity;
    private PasswordChangeFragment objFragment;
    /**
     * User data read from preferences in validateFields; the request reads it from the background
     * thread, and procesarCambioClave writes it back.
     */
    private JSONObject           jsDataUser;
    /**
     * Kept so the new password can be hashed and stored only after the server accepts the change.
     */
    private String sbClaveNueva;


    public PasswordChangeHandler(PasswordChangeFragment fragment) {
        this.objFragment = fragment;
        this.activity = fragment.getActivity();
    }

    @Override
    public void onClick(View v) {
        int idView = v.getId();
        // Only the change button is handled; other ids are ignored.
        switch (idView) {
            case R.id.btnCambiarClave:
                Log.d(TAG, "accion");
                validateFields();
                break;
        }
    }

    /**
     * Description: Este método permite validar cada uno de los compos del formulario del cambio de clave
     */
    private void validateFields() {
        try {
            String sbClaveActual = objFragment.etClaveActual.getText().toString();
            sbClaveNueva = objFragment.etClaveNueva.getText().toString();
            String sbClaveRepite = objFragment.etClaveRepite.getText().toString();

            // The JSONObject constructor throws if the stored text is not valid JSON, and the
            // catch below shows that message.
            String jsonUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(jsonUser);

            // Every check runs, so all failing fields are marked in a single pass rather than
            // stopping at the first.
            boolean isValidateForm = true;
            if (Utilities.isEmpty(sbClaveActual)) {
                objFragment.etClaveActual.setError(objFragment.getString(R.string.msj_campo_requerido));
                isValidateForm = false;
            }
            if (Utilities.isEmpty(sbClaveNueva)) {
                objFragment.etClaveNueva.setError(objFragment.getString(R.string.msj_campo_requerido));
                isValidateForm = false;
            }
            if (Utilities.isEmpty(sbClaveRepite)) {
                objFragment.etClaveRepite.setError(objFragment.getString(R.string.msj_campo_requerido));
                isValidateForm = false;
            }
            // A mismatch is shown in a Snackbar, not on a field.
            if (!sbClaveRepite.equals(sbClaveNueva)) {
                Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_password_invalid), Snackbar.LENGTH_SHORT).show();
                isValidateForm = false;
            }
            // Hashes the typed current password and compares it with CLAVE; getString throws when
            // CLAVE is absent, which ends up in the catch.
            if (!Utilities.hashClave(sbClaveActual).equals(jsDataUser.getString("CLAVE"))) {
                Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_password_current_invalid), Snackbar.LENGTH_SHORT).show();
                isValidateForm = false;
            }
            if (isValidateForm) {
                // Both passwords are passed as typed, current first and new second, matching
                // params[0] and params[1] in the request.
                new CambiarClaveAsyncTask().execute(sbClaveActual, sbClaveNueva);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Description: método que permite limpiar todos los campos.
     */
    private void limpiarCampos() {
        objFragment.etClaveActual.setText("");
        objFragment.etClaveNueva.setText("");
        objFragment.etClaveRepite.setText("");

        // Moves the cursor back to the first field so a new attempt starts there.
        objFragment.etClaveActual.setFocusable(true);
        objFragment.etClaveActual.requestFocus();
    }

    /**
     * Description: método que procesa la respuesta del cambio de clave y muestra un mensaje exitoso o de error
     */

    private void procesarCambioClave(String resultado) throws AppException {
        try {
            MessageError msgError = new MessageError(resultado);
            if (msgError.esExitosa()) {
                // The stored hash changes only after the server succeeds, so the next change is
                // checked against the new password.
                jsDataUser.put("CLAVE", Utilities.hashClave(sbClaveNueva));
                Utilities.setDataUserPreferences(objFragment.context, jsDataUser);
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                limpiarCampos();
                // When the flag is true, the session ends and the user starts again at
                // SplashActivity.
                if (Constants.CAMBIO_CLAVE){
                    Utilities.clearAllPreferencesSession(objFragment.context);
                    Intent intent = new Intent(objFragment.context, SplashActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                Utilities.showAlertDialog(objFragment.context, msgError.sbDescripcion);
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Description: este método envia la petición 80133 y procesa la respuesta del servidor
     */
    private class CambiarClaveAsyncTask extends AsyncTask<String, Void, Object> {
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
                // Reads jsDataUser off the UI thread; validateFields sets it before starting the
                // task. Exceptions are returned so onPostExecute can show them.
                Connection objRequest = new Connection(objFragment.context);
                int        iRequest   = Services.CAMBIAR_PASSWORD_USUARIO_ADMIN;

                StringBuilder sbPeticion = new StringBuilder();
                // The request is the service code, the record separator, then the user code, the
                // session id, the current password and the new password, joined by the field
                // separator.
                sbPeticion.append(iRequest);
                sbPeticion.append(Constants.SEPARADOR_REGISTRO);
                sbPeticion.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(jsDataUser.getString("ID_SESSION"));
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(params[0]);
                sbPeticion.append(Constants.SEPARADOR_CAMPO);
                sbPeticion.append(params[1]);

                return objRequest.sendTransaction(sbPeticion.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // A non-empty error message is shown and the stored password is left unchanged.
                String sbMesjError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMesjError)) {
                    Utilities.showAlertDialog(objFragment.context, sbMesjError);
                } else {
                    procesarCambioClave(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }


}

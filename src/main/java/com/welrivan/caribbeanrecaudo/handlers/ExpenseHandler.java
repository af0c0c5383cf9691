/*
 * Runs the expense-registration screen. It fetches, one step after another, the user's company,
 * that company's groups, the selected group's responsible people, the filtered movements and the
 * chosen movement's category, and then sends the expense with the typed amount and observation.
 * Each server call is an AsyncTask. It builds a request string from a service name, the logged-in
 * user's code and session id and the current selection ids, and it returns either the raw response
 * or the exception it caught. On success each onPostExecute passes the response to a Process
 * method. That method refills a shared list field and starts the next query. The registration
 * request reads whatever lists, positions, movement, responsible and category that chain last
 * stored.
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
import android.widget.AdapterView;

import com.welrivan.bluetoothlink.print.BluetoothPrinter;
import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.MovementsADT;
import com.welrivan.caribbeanrecaudo.adt.ResponsibleADT;
import com.welrivan.caribbeanrecaudo.fragments.ExpenseFragment;
import com.welrivan.caribbeanrecaudo.general.DefaultItemADT;
import com.welrivan.caribbeanrecaudo.general.DefaultItemAdapter;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the screen's buttons and the selection listener for its business
 * and group spinners, and it holds the state that the chained queries fill in.
 */
public class ExpenseHandler implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * "TAG".getClass() is String.class, so the log tag is the string java.lang.String.
     */
    public final String TAG = "TAG".getClass().getName();

    private ExpenseFragment objFragment;

    private JSONObject jsDataUser;

    /**
     * Nothing in this class reassigns this value, so both picker lookups and the print task search
     * with id 0.
     */
    private int nuPosicionCodigoUsuario = 0;

    /**
     * The movement and responsible lists stay null until their first query answers successfully.
     * Each successful parse swaps in a new list.
     */
    private ArrayList<MovementsADT> lstMovements;
    private ArrayList<ResponsibleADT> lstResponsible;
    /**
     * These lists back the business and group spinners. The positions below index into them when
     * the company and group ids are put into a request.
     */
    private ArrayList<DefaultItemADT> lsEmpresasADT;
    private ArrayList<DefaultItemADT> lsGruposADT;

    /**
     * Both positions start at 0, so requests use the first company and the first group until a
     * spinner reports another choice.
     */
    private int nuPosicionEmpresa = 0;
    private int nuPosicionGrupo = 0;

    private SharedPreferences objShared;

    private Activity activity;

    private int nuPosicionResponsable = 0;
    /**
     * This holds the category id parsed from the first record of the last category response. It
     * keeps its old value when a category query fails.
     */
    private int nuCodigoCategoria = 0;

    /**
     * These hold the current selections that go into the registration request. The pickers'
     * listeners set them, and so do the defaults applied after each list loads.
     */
    private MovementsADT objMovements;
    private ResponsibleADT objResponsible;

    /**
     * The fragment must already be attached, because its activity is captured here and the data
     * load starts right away.
     */
    public ExpenseHandler(ExpenseFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = objFragment.getActivity();

        initData();
    }

    /**
     * Inicializar datos cargados en las preferencias
     */
    private void initData() {
        // The stored user data has to parse as JSON, because every request reads CODIGO_USUARIO
        // and ID_SESSION from it. If parsing fails, an alert is shown and the company query never
        // starts.
        try {
            String sbDatosUsuario = Utilities.getDataUserPreferences(this.activity);
            this.jsDataUser = new JSONObject(sbDatosUsuario);
            this.objShared = PreferenceManager.getDefaultSharedPreferences(activity);
            new ConsultarEmpresasAsyncTask().execute();
        } catch (Exception ex) {
            Utilities.showAlertDialog(this.objFragment.context, ex.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        try {

            // Any exception from these branches is logged and shown as an alert. That includes a
            // list that is still null before its query has answered.
            switch (view.getId()) {
                // The filter dialog opens only when there is at least one movement. The dialog
                // itself exists only if loadMovements built it.
                case R.id.btnShowSpinnerMovement:
                    if (lstMovements.size() > 0) {
                        Log.e(TAG, "SELECIONO ALGO");
                        this.objFragment.spinnerDialogMovements.showSpinerDialogFilter();
                    }
                    break;
                case R.id.btnShowResponsible:
                    if (lstResponsible.size() > 0) {
                        Log.e(TAG, "SELECIONO ALGO");
                        this.objFragment.spinnerDialogResponsible.showSpinerDialogFilter();
                    }
                    break;
                // The two texts are read here and passed to the task as params[0] and params[1].
                // validarCampos reads them again itself so that it can mark the empty fields.
                case R.id.btnRegister:
                    String strValorEntregar = this.objFragment.etMovement.getText().toString();
                    String strObservacion = this.objFragment.etObservation.getText().toString();

                    // A failed validation leaves the error marks on the fields and sends nothing.
                    if (validarCampos()) {
                        new RegistrarGastosAsyncTask().execute(strValorEntregar, strObservacion);
                    }
                    break;
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Utilities.showAlertDialog(this.objFragment.context, ex.getMessage());
        }

    }


    /**
     * Cargar los movimientos en el spinner
     */
    public void loadMovements() {
        try {
            // An empty list leaves the description text and the button exactly as they were.
            if (lstMovements.size() > 0) {
                setCamposMovimiento(0);
                // The first entry's text is shown before this check. If that entry's code is -1,
                // the dialog is not built and the button is disabled.
                if (lstMovements.get(0).getCodigoMovimiento() != -1) {
                    objFragment.btnShowSpinnerMovement.setEnabled(true);
                    // A new dialog is built over the current list on each load, so it replaces the
                    // one from any earlier group.
                    objFragment.spinnerDialogMovements = new CustomSpinnerDialog<MovementsADT>(this.objFragment.getActivity(), this.objFragment.getString(R.string.empty_selected_movement), this.objFragment.getString(R.string.lbl_cancelar), lstMovements);
                    objFragment.spinnerDialogMovements.setListener(new OnCustomSpinnerDialogItemListener<MovementsADT>() {
                        @Override
                        public void onItemSelected(MovementsADT movementsADT) {
                            // Choosing a movement replaces the default set after the load and asks
                            // again for its category. A registration sent before that answer
                            // arrives uses the previous category id.
                            objMovements = movementsADT;

                            objFragment.txtDescriptionMovement.setText(objMovements.getDescripcionMovimiento());
                            objFragment.etMovement.setFocusable(true);
                            objFragment.etMovement.requestFocus();

                            new ConsultarCategoriasAsyncTask().execute();
                        }
                    });

                    // This looks up the entry whose id equals nuPosicionCodigoUsuario. A result of
                    // -1 leaves the first entry's description displayed.
                    int nuPosicionMovimientoSeleccionado = objFragment.spinnerDialogMovements.getPositionById(nuPosicionCodigoUsuario);
                    if (nuPosicionMovimientoSeleccionado != -1)
                        setCamposMovimiento(nuPosicionMovimientoSeleccionado);
                } else {
                    objFragment.btnShowSpinnerMovement.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }
    public void loadResponsibles() {
        try {
            // This follows the same pattern as loadMovements. The first responsible's name is
            // shown, and a first code of -1 disables the picker button instead of building the
            // dialog.
            if (lstResponsible.size() > 0) {
                setResponsibles(0);
                if (lstResponsible.get(0).getCode() != -1) {
                    objFragment.btnShowResponsible.setEnabled(true);
                    objFragment.spinnerDialogResponsible = new CustomSpinnerDialog<ResponsibleADT>(this.objFragment.getActivity(), this.objFragment.getString(R.string.empty_selected_Responsible), this.objFragment.getString(R.string.lbl_cancelar), lstResponsible);
                    objFragment.spinnerDialogResponsible.setListener(new OnCustomSpinnerDialogItemListener<ResponsibleADT>() {
                        @Override
                        public void onItemSelected(ResponsibleADT responsibleADT) {
                            // A chosen responsible only changes the id sent on registration.
                            // Unlike a movement choice, it does not start a new query.
                            objResponsible = responsibleADT;

                            objFragment.txtDescriptionResponsible.setText(objResponsible.getSbName());
                            objFragment.etMovement.setFocusable(true);
                            objFragment.etMovement.requestFocus();
                        }
                    });

                    // The user-code lookup only changes the displayed name. The objResponsible
                    // field is set separately by the delayed runnable in ProcessListaResponsables.
                    int nuPosicionResponsableSeleccionado = objFragment.spinnerDialogResponsible.getPositionById(nuPosicionCodigoUsuario);
                    if (nuPosicionResponsableSeleccionado != -1)
                        setResponsibles(nuPosicionResponsableSeleccionado);
                } else {
                    objFragment.btnShowResponsible.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    /**
     * Mostrar la descripcion del movimiento seleccionado
     *
     * @param nuMovement: Posicion del movimiento seleccionado
     */
    public void setCamposMovimiento(int nuMovement) {

        // The position must be within lstMovements, or get throws. Callers pass 0 or a
        // non-negative lookup result.
        objFragment.txtDescriptionMovement.setText(lstMovements.get(nuMovement).getDescripcionMovimiento());
    }
    public void setResponsibles(int nuResponsable) {


        // The position must be within lstResponsible. Only the displayed name changes, not
        // objResponsible.
        objFragment.txtDescriptionResponsible.setText(lstResponsible.get(nuResponsable).getSbName());
    }

    /**
     * Both fields are checked without stopping at the first failure, so an empty amount and an
     * empty observation are marked together. Only emptiness is checked, and the amount's format is
     * left to the server.
     */
    public boolean validarCampos() {
        boolean bValidacion = true;

        String strValorEntregar = this.objFragment.etMovement.getText().toString();
        String strObservacion = this.objFragment.etObservation.getText().toString();

        if (Utilities.isEmpty(strValorEntregar)) {
            this.objFragment.etMovement.setError(objFragment.getString(R.string.msj_campo_requerido));
            bValidacion = false;
        }

        if (Utilities.isEmpty(strObservacion)) {
            this.objFragment.etObservation.setError(objFragment.getString(R.string.msj_campo_requerido));
            bValidacion = false;
        }

        return bValidacion;
    }

    /**
     * This runs only from the accept button of the success dialog. It clears both inputs and
     * returns focus to the amount field for the next entry.
     */
    private void limpiarCampos() {
        this.objFragment.etMovement.setText("");
        this.objFragment.etObservation.setText("");

        this.objFragment.etMovement.setFocusable(true);
        this.objFragment.etMovement.requestFocus();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        // Spinners other than business and groups are ignored.
        switch (parent.getId()) {
            case R.id.spBusiness:
                Log.d(TAG, "paso empresa");
                // The business spinner holds at most one company and is disabled, so this position
                // normally stays 0.
                this.nuPosicionEmpresa = i;
                break;
            case R.id.spGroups:
                Log.e(TAG, "paso group");
                // A group change resets the following steps: responsibles are fetched again, and
                // that reply in turn reloads movements and the category.
                this.nuPosicionGrupo = i;
                Log.e(TAG, "paso group" + this.nuPosicionGrupo);
                new ConsultarResponsablesporGrupoAsyncTask().execute();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Proceso para registrar Gastos
     */
    private class RegistrarGastosAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * The progress message appears before the background request. Each onPostExecute calls
         * Utilities.dismiss before it looks at the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_expense));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            // The request is the service name, the record separator, and then these fields joined
            // by the field separator in this order: user code, session id, company id, group id,
            // responsible id, fixed 2, category id, movement code, amount, observation.
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbRecaudo = new StringBuilder();
                sbRecaudo.append(Services.GUARDAR_INGRESO_EGRESO + Constants.SEPARADOR_REGISTRO);
                sbRecaudo.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(jsDataUser.getString("ID_SESSION"));

                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(lsEmpresasADT.get(nuPosicionEmpresa).getId());

                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(lsGruposADT.get(nuPosicionGrupo).getId());

                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                // objResponsible and objMovements must already be set by the default selection or
                // a picker. A null value throws here, and the exception becomes the task's result.
                sbRecaudo.append(objResponsible.getId());

                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                // The literal 2 fills this position just as it does in the movements query.
                sbRecaudo.append("2");

                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(nuCodigoCategoria);
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(objMovements.getCodigoMovimiento());
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                // The amount and the observation are appended as typed, with no escaping. A
                // separator character inside them would appear as extra fields in the request.
                sbRecaudo.append(params[0]);
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(params[1]);

                System.out.println("Peticion >> RegistrarGastosAsyncTask >>> ");

                // The raw response is returned as an Object, so one type carries both success and
                // failure to onPostExecute.
                return connection.sendTransaction(sbRecaudo.toString());

            } catch (Exception e) {
                // Returning the exception instead of throwing lets onPostExecute turn it into a
                // message on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                String sbDatosRecaudo = result.toString();
                Utilities.dismiss();
                // A non-empty string from validateTypeError is shown as an alert and the reply is
                // not parsed. Otherwise the response text is checked for success.
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    MessageError objMessage = new MessageError(sbDatosRecaudo);

                    // On success the dialog cannot be dismissed by tapping outside it. The fields
                    // are cleared only when its button is pressed.
                    if (objMessage.esExitosa()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context, R.style.ButtonMin);
                        builder.setMessage(objFragment.context.getString(R.string.msj_proceso_exitoso))
                                .setTitle(objFragment.context.getString(R.string.app_name))
                                .setCancelable(false)
                                .setNegativeButton(objFragment.context.getString(R.string.btn_aceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                limpiarCampos();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        Utilities.showAlertDialog(objFragment.context, objMessage.sbDescripcion);
                    }

                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Proceso para consultar Categorias
     */
    private class ConsultarCategoriasAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_category));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbRecaudo = new StringBuilder();
                // The category request carries the user code, the session id and the selected
                // movement code.
                sbRecaudo.append(Services.CONSULTAR_CATEGORIA_BY_MOVIMIENTOS + Constants.SEPARADOR_REGISTRO);
                sbRecaudo.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(jsDataUser.getString("ID_SESSION"));
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                // objMovements is set before this task starts, either by the delayed default or by
                // the picker listener.
                sbRecaudo.append(objMovements.getCodigoMovimiento());

                return connection.sendTransaction(sbRecaudo.toString());

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                // The same check as the other tasks: an error string or a caught exception stops
                // processing here.
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    // ProcessCategorias stores the category id. Its AppException is caught below
                    // and shown as an alert.
                    ProcessCategorias(result.toString());
                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Proceso para consultar Movimientos
     */
    private class ConsultarMovimientosAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_movement));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbRecaudo = new StringBuilder();
                // The movements request sends a fixed -1 and a fixed 2, followed by the selected
                // company and group ids.
                sbRecaudo.append(Services.CONSULTAR_MOVIMIENTOS_FILTRADOS + Constants.SEPARADOR_REGISTRO);
                sbRecaudo.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(jsDataUser.getString("ID_SESSION"));
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append("-1");
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append("2");
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                // Both lists must hold an entry at the saved position. With an empty company list,
                // get(0) throws and the exception becomes the result.
                sbRecaudo.append(lsEmpresasADT.get(nuPosicionEmpresa).getId());
                sbRecaudo.append(Constants.SEPARADOR_CAMPO);
                sbRecaudo.append(lsGruposADT.get(nuPosicionGrupo).getId());
                return connection.sendTransaction(sbRecaudo.toString());

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    ProcessListaMovimientos(result.toString());
                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Fetches the users of the selected company and group. The reply goes through
     * ProcessListaResponsables, which chooses the default responsible and starts the movements
     * query.
     */
    private class ConsultarResponsablesporGrupoAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_responsable));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbUsuarioConsulta = new StringBuilder();
                sbUsuarioConsulta.append(Services.CONSULTAR_LISTA_USUARIO + Constants.SEPARADOR_REGISTRO);
                sbUsuarioConsulta.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                sbUsuarioConsulta.append(jsDataUser.getString("ID_SESSION"));
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                // The company and group ids come from the lists at the current spinner positions,
                // which onItemSelected updates.
                sbUsuarioConsulta.append(lsEmpresasADT.get(nuPosicionEmpresa).getId());
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                sbUsuarioConsulta.append(lsGruposADT.get(nuPosicionGrupo).getId());

                return connection.sendTransaction(sbUsuarioConsulta.toString());

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    ProcessListaResponsables(result.toString());
                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Proceso para consultar los grupos
     */
    private class ConsultarGruposPorEmpresaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_group));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbUsuarioConsulta = new StringBuilder();
                // The group list is requested by company id alone.
                sbUsuarioConsulta.append(Services.CONSULTAR_ZONAS_POR_EMPRESA + Constants.SEPARADOR_REGISTRO);
                sbUsuarioConsulta.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                sbUsuarioConsulta.append(jsDataUser.getString("ID_SESSION"));
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                sbUsuarioConsulta.append(lsEmpresasADT.get(nuPosicionEmpresa).getId());

                return connection.sendTransaction(sbUsuarioConsulta.toString());

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    // Groups are parsed into the group spinner. Showing them there is what lets a
                    // group selection start the responsible query.
                    ProcessListaGrupos(result.toString());
                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Proceso para consultar las Empresas asociadas al usuario
     */
    private class ConsultarEmpresasAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_business));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(objFragment.context);

                StringBuilder sbUsuarioConsulta = new StringBuilder();
                // This request is the first in the chain and carries only the user code and
                // session id.
                sbUsuarioConsulta.append(Services.CONSULTAR_LISTA_EMPRESAS + Constants.SEPARADOR_REGISTRO);
                sbUsuarioConsulta.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbUsuarioConsulta.append(Constants.SEPARADOR_CAMPO);
                sbUsuarioConsulta.append(jsDataUser.getString("ID_SESSION"));

                return connection.sendTransaction(sbUsuarioConsulta.toString());

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String strError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(strError)) {
                    Utilities.showAlertDialog(objFragment.context, strError);
                } else {
                    // A parsed company list triggers the group query from inside
                    // ProcessListaEmpresas.
                    ProcessListaEmpresas(result.toString());
                }

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Keeps only the company whose id equals the user's ID_EMPRESA. With records for companies 3
     * and 7 and ID_EMPRESA 7, the list holds only company 7. The loop breaks at the first match,
     * so the list has at most one entry and is empty when nothing matches.
     */
    private void ProcessListaEmpresas (String sbRespuesta) throws AppException {

        try {

            MessageError objMessage = new MessageError(sbRespuesta);

            // The list is replaced even when the reply reports failure. In that case the spinner
            // is left with no new adapter.
            lsEmpresasADT = new ArrayList<>();

            if (objMessage.esExitosa()) {

                // The first two characters of the reply are skipped before records are split.
                // Every Process method does the same.
                String sbDatosBusiness = sbRespuesta.substring(2);
                Parser objParser = new Parser(sbDatosBusiness, Constants.SEPARADOR_REGISTRO);

                //RECORRIENDO CARGA DE LOS CAMPOS ENCONTRADOS
                while (objParser.hasMoreTokens()) {

                    String strRegBus = objParser.nextString();
                    Parser objParserRegistro = new Parser(strRegBus, Constants.SEPARADOR_CAMPO);

                    // Each record starts with an integer company id followed by a name. Fields
                    // after the name are not read.
                    int nuIDEmpresaLinea =  objParserRegistro.nextInt();
                    String sbNombreEmpresa = objParserRegistro.nextString();

                    DefaultItemADT objEmpresas = new DefaultItemADT(nuIDEmpresaLinea, sbNombreEmpresa);

                    // A missing ID_EMPRESA in the user data makes getInt throw. The exception is
                    // rethrown as an AppException and no groups are requested.
                    if(jsDataUser.getInt("ID_EMPRESA") == nuIDEmpresaLinea)
                    {
                        lsEmpresasADT.add(objEmpresas);
                        break;
                    }

                }

                // The spinner gets the filtered list and is then disabled, so the user cannot
                // change company.
                DefaultItemAdapter adapterEmpresa = new DefaultItemAdapter(objFragment.getActivity(), lsEmpresasADT);
                objFragment.spBusiness.setAdapter(adapterEmpresa);

                objFragment.spBusiness.setEnabled(false);

                // The group query reads lsEmpresasADT at nuPosicionEmpresa, which is 0 here.
                new ConsultarGruposPorEmpresaAsyncTask().execute();

            } else {
                Utilities.showAlertDialog(objFragment.getActivity(),objMessage.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }
    }


    private void ProcessListaGrupos (String sbRespuesta) throws AppException {

        try {

            MessageError objMessage = new MessageError(sbRespuesta);

            // Every record returned becomes a group, in response order. The group's position in
            // this list is the index that nuPosicionGrupo refers to.
            lsGruposADT = new ArrayList<>();

            if (objMessage.esExitosa()) {

                String sbDatosBusiness = sbRespuesta.substring(2);
                Parser objParser = new Parser(sbDatosBusiness, Constants.SEPARADOR_REGISTRO);

                //RECORRIENDO CARGA DE LOS CAMPOS ENCONTRADOS
                while (objParser.hasMoreTokens()) {

                    String strRegBus = objParser.nextString();
                    Parser objParserRegistro = new Parser(strRegBus, Constants.SEPARADOR_CAMPO);

                    // Each record's first field is parsed as an int id and its second field as the
                    // name.
                    DefaultItemADT objGrupo = new DefaultItemADT(objParserRegistro.nextInt(), objParserRegistro.nextString());

                    lsGruposADT.add(objGrupo);
                }

                DefaultItemAdapter adapterGrupo = new DefaultItemAdapter(objFragment.getActivity(), lsGruposADT);
                // A new adapter replaces the old one. Which group is chosen reaches the handler
                // only through onItemSelected.
                objFragment.spGroups.setAdapter(adapterGrupo);

            } else {
                Utilities.showAlertDialog(objFragment.getActivity(),objMessage.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }
    }
    private void ProcessListaResponsables (String sbRespuesta) throws AppException {

        try {

            MessageError objMessage = new MessageError(sbRespuesta);

            // A new empty list is created before parsing. So when the reply fails, the shared list
            // is empty rather than null, and the earlier responsibles are dropped.
            lstResponsible = new ArrayList<>();

            if (objMessage.esExitosa()) {

                String sbDatosBusiness = sbRespuesta.substring(2);
                Parser objParser = new Parser(sbDatosBusiness, Constants.SEPARADOR_REGISTRO);

                //RECORRIENDO CARGA DE LOS CAMPOS ENCONTRADOS
                while (objParser.hasMoreTokens()) {

                    // A JSONException from reading the user data skips only the current record,
                    // and the loop goes on to the next. Other exceptions leave the method and are
                    // rethrown as AppException.
                    try {
                    String strRegBus = objParser.nextString();
                    Parser objParserRegistro = new Parser(strRegBus, Constants.SEPARADOR_CAMPO);
                    int nuCodigo = objParserRegistro.nextInt();
                    String nomUsuario = objParserRegistro.nextString();
                    String roluser = objParserRegistro.nextString();
                    String strBlokeGroup = objParserRegistro.nextString();

                        strBlokeGroup = strBlokeGroup != null ? strBlokeGroup.equals("null") ? "0" : strBlokeGroup : "0";

                    ResponsibleADT objUsuarios = new ResponsibleADT(nuCodigo, nomUsuario);

                    jsDataUser.getInt("CODIGO_USUARIO");
                    // Users with ID_ROL 2 or 5 get every record. For other users, && binds tighter
                    // than ||, so any Vendedor is kept but a Recaudador only if its code equals
                    // the user's. For a user with code 10, records (10, Recaudador) and (11,
                    // Vendedor) are kept and (11, Recaudador) is dropped.
                    if (jsDataUser.getInt("ID_ROL") == 2 || jsDataUser.getInt("ID_ROL") == 5){
                        CargaResponsables(objUsuarios);
                    }
                        else if ("Vendedor".equals(roluser) || "Recaudador".equals(roluser) && jsDataUser.getInt("CODIGO_USUARIO") == nuCodigo) {
                        CargaResponsables(objUsuarios);
                    }
                    System.out.println(objUsuarios.toString() +"xddddddddddddd");

                } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                System.out.println(lstResponsible.toString() +"AAAAAAAAAAAAAAAAA");
                // The list is loaded on the next main-thread pass after 100 ms. The first entry
                // becomes the default responsible, and then the movements are requested. With no
                // accepted record no responsible stays chosen, not even one of another group.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadResponsibles();
                        if (lstResponsible.isEmpty()) {
                            objResponsible = null;
                            objFragment.txtDescriptionResponsible.setText("");
                            objFragment.btnShowResponsible.setEnabled(false);
                            return;
                        }
                        objResponsible = lstResponsible.get(0);
                        new  ConsultarMovimientosAsyncTask().execute();
                    }
                },100);
            } else {
                Utilities.showAlertDialog(objFragment.getActivity(), objMessage.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }
    }

    /**
     * Appends one accepted responsible and returns the list's new size.
     */
    private  int CargaResponsables (ResponsibleADT objResponse){
        lstResponsible.add(objResponse);
    return lstResponsible.size();
    }

    /**
     * Builds the receipt as plain text: the centered user data and title, then left-aligned lines
     * for date, time, user, receiver, value and cash box, then blank space and a signature line.
     * The finished text is handed to the print task.
     */
    public void impresionDesembolsoCuadreCaja(String sbDatosUser, String sbFecha, String sbHora, String sbUser, String sbResponsible, String sbValue, String sbCajaCuadre) {
        try {

            // Each line is formatted by BluetoothUtilPrinter and ends with its own newline, so the
            // line order here is the order printed.
            String sbDatoImpresionCuadreCaja = BluetoothUtilPrinter.center(sbDatosUser) + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_entrega)) + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Fecha: " + sbFecha) + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Hora: " + sbHora) + "\n";

            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Usuario: " + sbUser) + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Recibe: " + sbResponsible) + "\n";

            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Valor: " + sbValue) + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Caja: " + sbCajaCuadre) + "\n";

            // The extra newlines leave room above the signature line.
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("") + "\n\n\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("____________________") + "\n";
            sbDatoImpresionCuadreCaja += BluetoothUtilPrinter.left("Firma") + "\n\n";

            // Any exception while the text is built is shown as an alert, and the print task is
            // not started.
            new ImprimirDesembolsoCuadreCajaAsyncTask().execute(sbDatoImpresionCuadreCaja);

        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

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
                Log.e("Informacion::::", params[0]);
                // The text is turned into printer bytes by BluetoothPrinter.printRecarga. Its
                // fixed 0 and "0" arguments are passed exactly as written.
                byte[] bytePrintData = BluetoothPrinter.printRecarga(activity, 0, 0, params[0], 0, "0");
                // Printing is requested by a broadcast with action "print" and the bytes in the
                // extra "printData". This task does not wait for the printer to respond.
                activity.sendBroadcast(new Intent().putExtra("printData", bytePrintData).setAction("print"));
                // null signals success. An exception returned from the catch is reported by
                // onPostExecute.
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
                // Only a non-empty error string produces an alert. A null result from a successful
                // broadcast passes through silently.
                String sbError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbError))
                    Utilities.showAlertDialog(objFragment.context, sbError);

                objFragment.spinnerDialogMovements.getPositionById(nuPosicionCodigoUsuario);

            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Each record's first field is the movement code as an int and its second field is the
     * description. The resulting list order is the order the picker and the default selection use.
     */
    private void ProcessListaMovimientos (String sbRespuesta) throws AppException {

        try {

            MessageError objMessage = new MessageError(sbRespuesta);

            lstMovements = new ArrayList<>();

            if (objMessage.esExitosa()) {

                // A failed reply leaves lstMovements empty and shows the server's description. Any
                // earlier default movement stays in objMovements.
                String sbDatosPuntoVenta = sbRespuesta.substring(2);
                Parser objParser = new Parser(sbDatosPuntoVenta, Constants.SEPARADOR_REGISTRO);

                //RECORRIENDO CARGA DE LOS CAMPOS ENCONTRADOS
                while (objParser.hasMoreTokens()) {

                    String strRegBus = objParser.nextString();
                    Parser objParserRegistro = new Parser(strRegBus, Constants.SEPARADOR_CAMPO);

                    MovementsADT objMovementsADT = new MovementsADT();

                    // If nextInt cannot parse a record, the method stops and the error is rethrown
                    // as an AppException. The movements already added stay in the new list, but
                    // the delayed picker load is never scheduled.
                    objMovementsADT.setCodigoMovimiento(objParserRegistro.nextInt());
                    objMovementsADT.setDescripcionMovimiento(objParserRegistro.nextString());

                    lstMovements.add(objMovementsADT);
                }

                // After 100 ms the picker is built, the first movement becomes the default
                // selection, and its category is requested. With no record there is nothing to
                // preselect.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMovements();
                        if (lstMovements.isEmpty())
                            return;
                        objMovements = lstMovements.get(0);
                        Log.e(TAG, " movimiento " + objMovements.getDescripcionMovimiento());
                        new ConsultarCategoriasAsyncTask().execute();
                    }
                },100);

            } else {
                Utilities.showAlertDialog(objFragment.getActivity(), objMessage.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }
    }


    /**
     * Reads only the first field of the first record as the category id. With a reply holding
     * records 12 A and 15 B after the two skipped characters, nuCodigoCategoria becomes 12.
     */
    private void ProcessCategorias (String sbRespuesta) throws AppException {
        try {

            MessageError objMessage = new MessageError(sbRespuesta);

            if (objMessage.esExitosa()) {

                String sbCategoria = sbRespuesta.substring(2);

                // Records after the first, and fields after the id, are ignored.
                Parser objParserDatosRecaudos = new Parser(sbCategoria, Constants.SEPARADOR_REGISTRO);

                String strDatosRecaudo = objParserDatosRecaudos.nextString();
                Parser objParserDatosCampos = new Parser(strDatosRecaudo, Constants.SEPARADOR_CAMPO);
                // nuCodigoCategoria changes only when this line succeeds. A failed reply keeps the
                // previous movement's category id for the next registration.
                nuCodigoCategoria = objParserDatosCampos.nextInt();

            } else {
                Utilities.showAlertDialog(objFragment.getActivity(), objMessage.sbDescripcion);
            }

        } catch (Exception ex) {
            throw AppException.getException(ex);
        }
    }

}

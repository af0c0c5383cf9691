/*
 * Downloads an APK from a given URL into the public Downloads folder and starts the system
 * installer for it, but only after several checks pass. DescargarActualizacion stores the URL and
 * checks storage permissions, and showDialogDownload asks the user to confirm.
 * validarDescargaActualizacion then compares the server version kept in user preferences with the
 * app's own version. DescargaAsyncTask streams the file while reporting percent progress, and
 * EjecutarActualizacion checks the downloaded archive's version and signing certificates before
 * starting the install intent. The URL is held in sbUrl between these steps, so
 * DescargarActualizacion must run first, and errors at each stage are caught and shown in an
 * alert.
 */
package com.welrivan.caribbeanrecaudo.help;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.welrivan.caribbeanrecaudo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class ActualizacionBancas {


    /**
     * Keeps both a Context and an Activity: the Activity is used for permission requests, dialogs
     * and starting the installer, and the Context for permission checks and strings inside the
     * task. sbUrl stays empty until DescargarActualizacion sets it.
     */
    public ActualizacionBancas(Context context, Activity at) {
        this.context = context;
        this.activity = at;
        sbUrl = "";
    }

    Context context;
    Activity activity;
    private String sbUrl;
    public static final int progress_bar_type = 0; //> para progress


    public void DescargarActualizacion(final String sbUrl)
    {
        try {
            // Stored for validarDescargaActualizacion, which runs later from the dialog's Yes
            // button and passes the URL to the download task.
            this.sbUrl = sbUrl;

            int permissionCheckRead = ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both read and write access are required because the task writes into the public
            // Downloads directory and the installer reads the file from there.
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED
                    || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 identifies the permission result; the system answers it
                // asynchronously through its own dialog.
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);


                permissionCheckRead = ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionCheckWrite = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The dialog is shown only once both permissions are granted; otherwise the user
                // answers the request and chooses the update again.
                if (permissionCheckRead == PackageManager.PERMISSION_GRANTED
                        && permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                    showDialogDownload();
                }
            } else {showDialogDownload();}






        }
        catch (Exception ex)
        {
            Utilities.showAlertDialog(this.activity, ex.getMessage());
        }

    }

    private void showDialogDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is not cancelable, so the user must pick Yes or No to leave it.
        builder.setMessage(this.activity.getString(R.string.msj_actualizacion_apk))
                .setTitle(this.activity.getString(R.string.app_name))
                .setIcon(R.drawable.ic_logo_todo__recaudo)
                .setCancelable(false)
                .setNegativeButton(this.activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    // Choosing No only closes the dialog; nothing is downloaded.
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setPositiveButton(this.activity.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        validarDescargaActualizacion();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //region CODIGO PARA VALIDACION Y DESCARGA DE ACTUALIZACION

    private void validarDescargaActualizacion()
    {
        try {
            // The stored user data is a JSON string whose VERSION_ANDROID_AMBIENTE key holds the
            // published version; a missing key or invalid JSON throws into the catch below.
            String contenidoFile = Utilities.getDataUserPreferences(this.activity);
            JSONObject jsonContenido = new JSONObject(contenidoFile);

            // Versions are compared as integers after the dots are removed, so "1.2.3" becomes
            // 123. A server value of 1.2.4 (124) against an installed 1.2.3 (123) starts the
            // download, and equal values show the not-needed message.
            int versionUsuario = Integer.parseInt(jsonContenido.getString("VERSION_ANDROID_AMBIENTE").replace(".", ""));
            int versionNumber = Integer.parseInt(this.activity.getString(R.string.app_version).replace(".", ""));

            if (versionUsuario > versionNumber) {
                new DescargaAsyncTask().execute(sbUrl); /*> Descargar APK*/
            } else {
                Utilities.showAlertDialog(this.activity, this.activity.getString(R.string.msj_actualizacion_innecesaria));
            }


        } catch (Exception ex) {
            Utilities.showAlertDialog(this.activity, ex.getMessage());
        }
    }

    private class DescargaAsyncTask extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgressLine(activity, context.getString(R.string.msg_progress_download));
                }
            });
        }

        @Override
        protected Object doInBackground(String... param) {
            try {
                /*Descarga*/
                URL _url = new URL(param[0]);
                // This first connection is used only to read the declared content length; the
                // bytes themselves come from a second stream opened by openStream below.
                URLConnection conection = _url.openConnection();
                conection.connect();

                // getContentLength returns -1 when the server sends no length, and the progress
                // check inside the loop handles that case.
                int maxLength = conection.getContentLength();

                InputStream input = new BufferedInputStream(_url.openStream(), 8192);
                File mfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "Recaudo.apk");
                // Any earlier Recaudo.apk is removed before the new one is written.
                mfile.delete();

                OutputStream output = new FileOutputStream(mfile);

                // Reads in 1 KB chunks from an 8 KB buffered stream and adds each chunk's size to
                // total before writing the chunk out.
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total+=count;
                    // total is a long, so total * 100 does not overflow int; for example, 512
                    // bytes of 2048 gives 25.
                    // Without a content length (-1) no percentage can be shown.
                    if (maxLength > 0)
                        publishProgress("" + (int) ((total * 100) / maxLength));
                    output.write(data, 0, count);}

                output.flush();
                output.close();
                input.close();

            } catch (Exception ex) {
                Log.e("Error: ", ex.getMessage());
                // The failure is returned so onPostExecute shows it instead of installing.
                return ex;}
            // Returning null tells onPostExecute that the download completed.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
           // Progress arrives as a decimal string from publishProgress and is parsed back to an
           // int for the progress line.
           Utilities.updateProgress(Integer.parseInt(progress[0]));}

        @Override
        protected void onPostExecute(Object resultado) {
            try {
                // The progress line opened in onPreExecute is dismissed before any result or error
                // is shown.
                Utilities.dismiss();
                // MessageError turns the returned object into a user message. A non-empty message
                // means the download failed and the install is skipped.
                String mensajeError = MessageError.validateTypeError(resultado);
                if (!Utilities.isEmpty(mensajeError)) {
                    Utilities.showAlertDialog(context, mensajeError);
                } else {EjecutarActualizacion();}
            } catch (Exception ex) {Utilities.showAlertDialog(activity, ex.getMessage());}
        }
    }


    public void EjecutarActualizacion()
    {
        try {

            Log.e("TAG", "PASO POR ACA EjecutarActualizacion");

            // The archive is looked up in the public Downloads directory under the name given by
            // R.string.apk_file_update.
            File mfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),this.activity.getString(R.string.apk_file_update));
            // The installer starts only when compararVersiones confirms a higher version and a
            // matching signature; otherwise the invalid-update message is shown.
            if (compararVersiones(mfile)) {


                Log.e("TAG", "PASO comparar");

                Intent intent ;

                // desde android 7.0 el archivo se comparte con file provider; en versiones anteriores basta con la uri del archivo
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the application package name plus ".provider", which must
                    // match a FileProvider declared for the app. The read grant lets the installer
                    // open the content URI.
                    Uri apkUri = FileProvider.getUriForFile(activity,  activity.getApplicationContext().getPackageName()+  ".provider", mfile);


                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    activity.startActivity(intent);
                }
                else{
                    // Before Android 7.0 the plain file URI is passed directly, with no permission
                    // grant.
                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mfile), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }




            } else {
                Utilities.showAlertDialog(this.activity,
                        this.activity.getString(R.string.msj_actualizacion_invalida));
            }
        } catch (Exception ex) {
            Log.e("TAGEJECU", "error "+ex.getMessage());
            Utilities.showAlertDialog(this.activity, ex.getMessage());
        }
    }

    //validar la version y la firma para permitir actualizar o no
    private boolean compararVersiones(File whereToSave) {
        // Both flags start false, so any exception in the try block shows its alert and leaves the
        // result false.
        boolean versionValida = false;
        boolean firmaValida = false;
        int versionName =0;
        int versionInstalada=0;
        try {


            PackageManager pm = activity.getPackageManager();
            // getPackageArchiveInfo parses the APK file without installing it, and GET_SIGNATURES
            // fills in its signing certificates for mismaFirma.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(whereToSave.getAbsolutePath(), PackageManager.GET_SIGNATURES);

            Log.e("TAGDIR", "VersionCode : " + packageInfo.versionCode + ", VersionName : " +packageInfo.versionName );
            Uri urlPath = Uri.fromFile(whereToSave);
            Log.e("TAGDIR", "->"+urlPath);


            // Uses the same dot-stripping rule as validarDescargaActualizacion. A downloaded
            // versionName "2.0.1" becomes 201 and is compared with the installed app_version
            // string, not with the package's versionCode.
            versionName = Integer.parseInt(packageInfo.versionName.replace(".", ""));
            versionInstalada = Integer.parseInt(activity.getString(R.string.app_version).replace(".", ""));

            Log.e("TAGDIR", "VersionDesc : "+versionName+", VersionInst : "+versionInstalada);

            firmaValida = mismaFirma(pm, packageInfo);

        } catch (Exception ex) {
            Utilities.showAlertDialog(this.activity, ex.getMessage());
        }

        // Both conditions are required, so a correctly signed archive that is not newer is also
        // rejected.
        if (firmaValida && versionName > versionInstalada) {
            versionValida = true;
        }

        return versionValida;
    }

    /**
     * Returns false when the archive could not be parsed, belongs to another package or carries no
     * signatures. Otherwise it reads the installed package's certificates, and Arrays.equals
     * requires the same count, the same order and equal Signature entries. A NameNotFoundException
     * propagates to compararVersiones, whose catch leaves the result false.
     */
    private boolean mismaFirma(PackageManager pm, PackageInfo archivo) throws PackageManager.NameNotFoundException {
        if (archivo == null || !activity.getPackageName().equals(archivo.packageName)
                || archivo.signatures == null || archivo.signatures.length == 0) {
            return false;
        }
        PackageInfo instalado = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        return Arrays.equals(archivo.signatures, instalado.signatures);
    }

}

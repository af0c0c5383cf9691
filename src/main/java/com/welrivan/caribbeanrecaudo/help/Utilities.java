/*
 * Static helpers shared across the app's screens: message and progress dialogs, session and
 * printer settings kept in the default SharedPreferences, date, number and text formatting for a
 * 32-column printed ticket, location checks, and the Bluetooth printer connection. Only one
 * progress dialog is held at a time, in a static field, so a show method must run before
 * updateProgress, and dismiss closes whichever dialog was shown last. ConexionImpresora saves the
 * Context, Activity and preferences in static fields; the async task, conexionImpresora and
 * stopServiceBluetooth all read them later, so it has to be called before either of the other two.
 * Text to print is turned into bytes and sent in a broadcast with action "print".
 */
package com.welrivan.caribbeanrecaudo.help;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welrivan.bluetoothlink.service.BluetoothService;
import com.welrivan.bluetoothlink.service.ConectThread;
import com.welrivan.bluetoothlink.service.RunServicePrinter;
import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adapters.CollectPointSaleAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utilities {

    /**
     * Log tag used by every Log.e call in this class.
     */
    private static String TAG="TAG." + Utilities.class.getSimpleName();

    /**
     * The single shared progress dialog. showMessageProgressLine closes the one already held
     * before replacing it, while showMessageProgress only overwrites the reference.
     */
    private static ProgressDialog pdLoading;

    /**
     * Set only by ConexionImpresora; stopServiceBluetooth reads the saved printer MAC from it.
     */
    private static SharedPreferences objShared;

    /**
     * Characters per printed line; centrarCadena pads to this width.
     */
    private static final int LONGITUD_PAPEL = 32;

    private static ObjectAnimator animatorRotation;
    private static long animationDuration = 500;

    /**
     * Both set by ConexionImpresora and used by the printer task to show dialogs and toasts.
     */
    private static Activity activity;
    private static Context intcontext;

    /**
     * Created by conexionImpresora only when no printer connection is active, and stopped by
     * stopServiceBluetooth.
     */
    private static RunServicePrinter runServicePrinter;

    /**
     * A string of spaces counts as not empty; only null and zero length return true.
     */
    public static boolean isEmpty(String strValor) {
        return strValor == null || strValor.equals("");
    }

    /**
     * Does nothing for a null context. The dialog cannot be cancelled, so the user must tap the
     * button, whose listener only lets it close.
     */
    public static  void showAlertDialog(Context context, String msg){
        if(context != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setMessage(msg)
                    .setTitle(context.getString(R.string.app_name))
                    .setCancelable(false)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog alerta = alertBuilder.create();
            alerta.show();
        }
    }

    public static void showMessageProgress(Context context, String msg){
        pdLoading = new ProgressDialog(context);
        pdLoading.setTitle(context.getString(R.string.app_name));
        pdLoading.setMessage(msg);
        pdLoading.setIndeterminate(false);
        pdLoading.setCancelable(false);
        pdLoading.show();
    }

    public static void dismiss(){
        if(pdLoading != null) {
            pdLoading.dismiss();
        }
    }

    /**
     * Valid only after showMessageProgressLine, which sets the range to 0–100; with no dialog
     * shown the field is null.
     */
    public static void updateProgress(int i){
        pdLoading.setProgress(i);
    }

    public static void showMessageProgressLine(Context context, String msg){
        if(pdLoading != null)
            pdLoading.dismiss();

        pdLoading = new ProgressDialog(context);
        pdLoading.setMessage(msg);

        pdLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdLoading.setIndeterminate(false);
        pdLoading.setMax(100);
        pdLoading.setCancelable(false);
        pdLoading.setIcon(R.drawable.ic_logo_todo__recaudo);
        pdLoading.show();
    }

    /**
     * Compares the server date with today's date, both at midnight: negative for an earlier day,
     * zero for today and positive for a later day.
     */
    public static int compararFechas(String fechaServer) throws ParseException {


        Calendar calendarActual = Calendar.getInstance();


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateServer = sdf.parse(fechaServer);
        // Formatting the current time to a date and parsing it back drops the time, so 15:42 today
        // becomes 00:00 today and matches the midnight value parsed from the server string.
        calendarActual.setTime(sdf.parse(sdf.format(calendarActual.getTime())));

        Calendar calendarServer = Calendar.getInstance();
        calendarServer.setTime(dateServer);

        System.out.println("ACTUAL:::"+calendarActual.getTime());
        System.out.println("SERVER:::"+calendarServer.getTime());
        // Calendar.compareTo gives -1, 0 or 1 from the millisecond values; both dates use the
        // default time zone, so same-day strings give 0.
        return calendarServer.compareTo(calendarActual);
    }

    public static String centrarCadena(String centradar){

        // Null input, or input of 32 characters or more, is returned unchanged. For "TOTAL" (5
        // chars): (32-5)/2 = 13 spaces go on the left, then the text makes 18, and 14 trailing
        // spaces fill it out to 32.
        if(centradar!=null && LONGITUD_PAPEL>centradar.length()){
            StringBuilder stb=new StringBuilder();
            int numEspancios=(LONGITUD_PAPEL-centradar.length())/2;
            for(int i=0;i<numEspancios;i++){
                stb.append(" ");
            }
            stb.append(centradar);

            while (stb.length()<LONGITUD_PAPEL){
                stb.append(" ");
            }
            centradar=stb.toString();
        }
        return centradar;
    }

    public static String getDataUserPreferences(Context mcontext){

        if(mcontext!=null){
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
                return pref.getString("JSON_USER", "");
            } catch (Exception e) {
                throw e;
            }
        }

        // A null context gives null, while a context with no saved user gives "".
        return null;
    }

    public static void setDataUserPreferences(Context mcontext,JSONObject user){
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("JSON_USER",user.toString());
            // commit writes synchronously, so the user is stored before this returns.
            editor.commit();
        } catch (Exception e) {
            throw e;
        }
    }

    public static void clearAllPreferencesSession(Context mcontext){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
        SharedPreferences.Editor editor = pref.edit();
        // Only the session keys are reset; other keys such as MAC_PRINTER stay.
        editor.putString("JSON_USER", "");
        editor.putBoolean("SESSION_CURRENT", false);
        editor.commit();

        System.out.println(pref.getAll());
    }

    public static String getVersion(Context mcontext){

        String version="";
        try{
            version = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0).versionName;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Stays "" when the package lookup fails.
        return version;
    }

    public static String getDate(){

        // Same yyyy-MM-dd pattern that compararFechas parses, in the default time zone.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return formato.format(date);
    }


    /*Impresion*/
    public static void ConexionImpresora(Context mcontext,Activity mactivity){
        intcontext=mcontext;
        activity = mactivity;
        objShared = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // With no saved printer MAC only a toast is shown; otherwise the task runs with "" as
        // data, so it connects without printing.
        if(!objShared.getString("MAC_PRINTER", "").equals(""))
            new ConexionImpresoraAsyncTask().execute("");
        else
            Toast.makeText(intcontext, activity.getString(R.string.msj_impresora_sin_configurar), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs conexionImpresora off the main thread. doInBackground returns either the Boolean result
     * or the caught exception, and onPostExecute turns that into a success or failure toast.
     */
    public static class ConexionImpresoraAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageProgress(intcontext,activity.getString(R.string.load_conexion_impresora));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try{
                return conexionImpresora(params[0]);
            }catch (Exception e){
                Log.e(TAG,e.getMessage(),e);
                dismiss();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try{
                dismiss();
                // parseBoolean is true only for the text "true", so an exception returned by
                // doInBackground shows the failure toast.
                if(Boolean.parseBoolean(result.toString())){
                    //show Message with result toast
                    Toast.makeText(intcontext, activity.getString(R.string.msj_conexion_exitosa_impresora), Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(intcontext, activity.getString(R.string.msj_conexion_fallida_impresora), Toast.LENGTH_SHORT).show();

                }

            }catch (Exception e){
                dismiss();
                Log.e(TAG, e.getMessage(), e);

            }
        }
    }

    /**
     * Broadcasts "restartThread" first. If the Bluetooth service is not running or is not
     * connected, it starts a new RunServicePrinter with the saved MAC. In both cases non-empty
     * data is sent as bytes in a "print" broadcast.
     */
    private static boolean conexionImpresora(String data)throws Exception{
        try {

            String print = PreferenceManager.getDefaultSharedPreferences(intcontext).getString("MAC_PRINTER", "");
            //Reiniciar el hilo de conexion con la impresora
            Intent intentRestartThread = new Intent();
            intcontext.sendBroadcast(intentRestartThread.setAction("restartThread"));

            if (!(BluetoothService.isRunning && ConectThread.conected)) {

                runServicePrinter = new RunServicePrinter(intcontext, print);
                //if "Looper" is null -> is prepared for socket
                if (Looper.myLooper() == null)
                    Looper.prepare();

                runServicePrinter.start(); // <- nuevo hilo
                if(!isEmpty(data)) {
                    Intent i = new Intent();
                    // getBytes uses the platform default charset.
                    intcontext.sendBroadcast(i.putExtra("printData", data.getBytes()).setAction("print"));
                }
                return true;
            } else if (BluetoothService.isRunning && ConectThread.conected) {
                if(!isEmpty(data)) {
                    Intent i = new Intent();
                    intcontext.sendBroadcast(i.putExtra("printData", data.getBytes()).setAction("print"));
                }
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            throw e;
        }

    }

    /**
     * Spins the row's delete button one full turn (0 to 360 degrees) over animationDuration, 500
     * ms. The shared animator field is replaced on each call.
     */
    public static void animationBoton(CollectPointSaleAdapter.ViewHolder holder) {


        animatorRotation = ObjectAnimator.ofFloat(holder.btnDelete, "rotation", 0f, 360f);
        animatorRotation.setDuration(animationDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorRotation);

        animatorSet.start();

    }

    /**
     * Sends "closeThread" and stops the printer runner when a MAC is saved. If ConexionImpresora
     * never ran, or no runner was created, the resulting exception is caught and logged.
     */
    public static void stopServiceBluetooth(){

        try{
            String impresora=objShared.getString("MAC_PRINTER", "");

            if (!impresora.equals("")) {
                Intent i = new Intent();
                intcontext.sendBroadcast(i.setAction("closeThread"));

                runServicePrinter.stop();


            }

        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /*Format Print*/
    public static String formatDoubleStringSinDecimales(double value) {
        // Uses es-DO grouping with no decimals; the default half-even rounding turns 1234.5 into
        // 1234 and 1235.5 into 1236.
        NumberFormat formatter = NumberFormat.getInstance(new Locale("es", "DO"));
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);
        return "$"+formatter.format(value);
    }

    /** SHA-256 of the password in hex, so the stored session holds no plain password. */
    public static String hashClave(String clave) throws Exception {
        StringBuilder sbHex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(clave.getBytes(StandardCharsets.UTF_8)))
            sbHex.append(String.format("%02x", b));
        return sbHex.toString();
    }

    public static String padRight(String s, int n) {
        // Pads with spaces and never truncates. n must be at least 1, since "%-0s" or a negative
        // width makes String.format throw. padRight("ab", 4) gives "ab  ".
        return String.format("%-" + n + "s", s);
    }

    public static String padLeft(String s, int n) {
        // Same width rule as padRight; padLeft("45", 5) gives "   45".
        return String.format("%" + n + "s", s);
    }

    public static String formatDoubleString(double mvalue, int mdecimals){

                // Built as "#######" plus "." and one '#' per decimal, so there is no grouping and
                // trailing zeros are dropped. With 2 decimals, 12.50 prints "12.5" and 3.456
                // rounds to "3.46".
                String patern = "#######";
                if (mdecimals > 0)
                    patern = patern + ".";
                for (int i = 0; i < mdecimals; i++) {
                    patern = patern + "#";
                }
                DecimalFormatSymbols simbols = new DecimalFormatSymbols();
                simbols.setDecimalSeparator('.');

                DecimalFormat formatter = new DecimalFormat(patern, simbols);
                // The value -999999 is printed as "0".
                if (mvalue == -999999) {
                    mvalue = 0;
                }
                return formatter.format(mvalue);
    }

    public static String getHora() {
        Calendar c = Calendar.getInstance();
        // 24-hour clock in the default time zone.
        SimpleDateFormat formato = new SimpleDateFormat("HH:mm:ss");
        return formato.format(c.getTime());
    }


    public static String sinTildes(String s) {
        // NFD splits "á" into "a" plus a combining accent, and the non-ASCII filter removes the
        // accent, so "Peña" becomes "Pena". Characters with no ASCII base are dropped entirely.
        return Normalizer
                .normalize(s, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    public static boolean checkIfLocationOpened(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True if either the GPS or the network location provider is enabled.
        return gps_enabled  || network_enabled;
    }

    /**
     * Returns false and shows a dialog offering the location settings screen only when both
     * providers are off. It also writes Constants.SERVICE_GPS_TRACKER_IS_RUNNING to match the
     * result.
     */
    public static boolean ValidateNetworkProvider(Context context){

        boolean validate=true;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!isNetworkProvider && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Constants.SERVICE_GPS_TRACKER_IS_RUNNING=false;
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
            dialog.setIcon(R.drawable.ic_logo_todo__recaudo).setTitle(context.getString(R.string.app_name))
                    .setMessage(context.getString(R.string.msg_network_provider)).setCancelable(false)
                    .setPositiveButton("Iniciar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent_settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent_settings);
                        }
                    });
            dialog.create().show();
            validate=false;
        }else{
            Constants.SERVICE_GPS_TRACKER_IS_RUNNING=true;
        }

        return validate;
    }

    public static String direccionGps(Geocoder geocoder, double latitude, double longitude) {

        List<Address> addresses = null;
        String address="";
        try {
            // Asks for at most one address. I/O or coordinate errors are logged and leave the list
            // null, which gives "".
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            String errorMessage = "ioException";
            Log.e(TAG, errorMessage, ioException);

        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            String errorMessage = "illegalArgumentException"+ ". " +
                    "Latitude = " + latitude +
                    ", Longitude = " +
                    longitude;
            Log.e(TAG, errorMessage, illegalArgumentException);

        }

        if (addresses == null || addresses.size() == 0) {
            Log.e(TAG,"address no hay");
        } else {
            Address firstAddress = addresses.get(0);
            List<String> addressFragments = new ArrayList<>();

            // address ends up holding the last line of the first result. getMaxAddressLineIndex is
            // -1 when there are no lines, so the loop is skipped and "" is returned. The fragment
            // list is only counted for the log.
            for (int i = 0; i <= firstAddress.getMaxAddressLineIndex(); i++) {
                addressFragments.add(firstAddress.getAddressLine(i));
                address=firstAddress.getAddressLine(i);
            }
            Log.e(TAG, "address "+addressFragments.size());
        }
        return address;
    }

    public static void hideSoftInput(Activity mActivity, EditText editText) {

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The EditText's window token identifies which window the keyboard is hidden from; flag 0
        // applies no extra conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}

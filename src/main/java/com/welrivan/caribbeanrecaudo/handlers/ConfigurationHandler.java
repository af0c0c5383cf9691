/*
 * Drives the configuration screen. The constructor fills the address and port fields from
 * preferences, and onClick saves them or starts the device search. The activity has to forward its
 * permission results to onRequestPermissionsResult, which resumes the search once both location
 * permissions are granted. BTDeviceList is opened with es_configurar set to true.
 */
package com.welrivan.caribbeanrecaudo.handlers;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.ConfigurationActivity;
import com.welrivan.caribbeanrecaudo.help.BTDeviceList;
import com.welrivan.caribbeanrecaudo.help.Connection;

/**
 * Saves the server address and port, and opens the printer search once its permissions are
 * granted.
 */
public class ConfigurationHandler implements View.OnClickListener {

    private static final int REQUEST_PERMISOS_BUSQUEDA = 2;
    /** Discovering Bluetooth devices needs the location permission. */
    private static final String[] PERMISOS_BUSQUEDA = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final ConfigurationActivity activity;
    private final SharedPreferences objShared;
    public String sbMacPrinter = "";
    public String sbNombrePrinter = "";

    public ConfigurationHandler(ConfigurationActivity activity) {
        this.activity = activity;
        this.objShared = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.etIp.setText(objShared.getString(Connection.PREF_SERVER_IP, ""));
        activity.etPuerto.setText(objShared.getString(Connection.PREF_SERVER_PORT, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveConfig:
                objShared.edit()
                        .putString(Connection.PREF_SERVER_IP, activity.etIp.getText().toString().trim())
                        .putString(Connection.PREF_SERVER_PORT, activity.etPuerto.getText().toString().trim())
                        .commit();
                Toast.makeText(activity, activity.getString(R.string.msj_configuracion_guardada), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSearchDevice:
                // If any permission is missing, both are requested together and the search waits
                // for the result callback. The list opens at once only when every permission is
                // already granted.
                for (String sbPermiso : PERMISOS_BUSQUEDA) {
                    if (ContextCompat.checkSelfPermission(activity, sbPermiso) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, PERMISOS_BUSQUEDA, REQUEST_PERMISOS_BUSQUEDA);
                        return;
                    }
                }
                abrirListaDispositivos();
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and an empty result means the request was
        // interrupted. A single denial ends the search without any message.
        if (requestCode != REQUEST_PERMISOS_BUSQUEDA || grantResults.length == 0)
            return;
        for (int nuResultado : grantResults) {
            if (nuResultado != PackageManager.PERMISSION_GRANTED)
                return;
        }
        abrirListaDispositivos();
    }

    private void abrirListaDispositivos() {
        activity.startActivity(new Intent(activity, BTDeviceList.class).putExtra("es_configurar", true));
    }
}

/*
 * Settings screen for the connection and the Bluetooth printer. init points both buttons and the
 * permission results at one ConfigurationHandler. onResume fills the printer name and MAC fields
 * from the default SharedPreferences and copies the same values into that handler. Android runs
 * onCreate before onResume, so the views and the handler exist by the time onResume uses them.
 */
package com.welrivan.caribbeanrecaudo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.handlers.ConfigurationHandler;

public class ConfigurationActivity extends AppCompatActivity {

    public Context context;
    public Button btnGuardar,btnBuscar;
    public EditText etIp,etPuerto,etPrinter,etMac;
    ConfigurationHandler objHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();


    }

    private void init() {
        context = this;
        etIp = findViewById(R.id.etIp);
        etPuerto = findViewById(R.id.etPuerto);
        etPrinter = findViewById(R.id.etPrinter);
        etMac = findViewById(R.id.etMac);
        btnGuardar = findViewById(R.id.btnSaveConfig);
        btnBuscar = findViewById(R.id.btnSearchDevice);

        objHandler = new ConfigurationHandler(ConfigurationActivity.this);
        btnGuardar.setOnClickListener(objHandler);
        btnBuscar.setOnClickListener(objHandler);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed straight to the handler, so its code decides what a granted or denied permission
        // does.
        objHandler.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onResume(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both keys fall back to an empty string when nothing has been saved, which leaves the
        // fields blank.
        String name = prefs.getString("PRINTER", "");
        String mac = prefs.getString("MAC_PRINTER", "");

        etPrinter.setText(name);
        etMac.setText(mac);
        // Keeps the handler's copies in step with the stored values, so it starts from them even
        // if the user never edits the fields.
        objHandler.sbMacPrinter = mac;
        objHandler.sbNombrePrinter = name;
        super.onResume();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow acts like the back button and closes this screen.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}

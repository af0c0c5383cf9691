/*
 * Picks the first screen at launch from two saved preferences. The session flag must be set, and
 * the saved login date must equal today's Utilities.getDate() text, so a session from an earlier
 * day needs a new login. A current session hands over to MainActivity and finishes, so back never
 * returns to the splash.
 */
package com.welrivan.caribbeanrecaudo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.welrivan.caribbeanrecaudo.fragments.LoginFragment;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * Launcher: opens the main screen while today's session is current, else shows the login.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bSesionActual = objShared.getBoolean("SESSION_CURRENT", false)
                && Utilities.getDate().equals(objShared.getString("LOGIN_DATE_USER", ""));

        if (bSesionActual) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        }
    }
}

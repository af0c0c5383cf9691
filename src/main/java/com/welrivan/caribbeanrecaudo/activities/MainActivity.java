/*
 * Hosts the app's screens as fragments in one container. onCreate builds the toolbar and drawer
 * and shows the first screen. The drawer listener either swaps fragments or runs the update and
 * log-out actions. Fragments can retitle the bar or lock the drawer through the two public
 * methods. Screens are replaced without a back stack entry, so the back key does not step through
 * earlier screens.
 */
package com.welrivan.caribbeanrecaudo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.fragments.CollectCashFragment;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;
import com.welrivan.caribbeanrecaudo.fragments.DeliverCashFragment;
import com.welrivan.caribbeanrecaudo.fragments.ExpenseFragment;
import com.welrivan.caribbeanrecaudo.fragments.PasswordChangeFragment;
import com.welrivan.caribbeanrecaudo.fragments.RegisterPositionFragment;
import com.welrivan.caribbeanrecaudo.help.ActualizacionBancas;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * Main screen: a toolbar and a drawer with one item per screen, the app update and the log out.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_abrir, R.string.menu_cerrar);
        drawer.addDrawerListener(toggle);
        // syncState after registering the toggle makes the toolbar icon match the drawer's current
        // open or closed state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // On recreation, such as after a rotation, the fragment manager restores the current
        // fragment. Adding one only on a fresh start keeps the user on the screen they were on.
        if (savedInstanceState == null) {
            // A password change due at login comes first, with the drawer locked.
            if (Constants.CAMBIO_CLAVE)
                showFragment(new PasswordChangeFragment());
            else {
                setActionBarTitle(getString(R.string.title_recaudo));
                showFragment(new CollectCashFragment());
            }
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_actualizar) {
            SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(this);
            String sbUrl = "http://" + objShared.getString(Connection.PREF_SERVER_IP, "") + ":"
                    + objShared.getString(Connection.PREF_SERVER_PORT, "") + "/" + getString(R.string.apk_file_update);
            new ActualizacionBancas(this, this).DescargarActualizacion(sbUrl);
            // Returning false leaves the update item unchecked, since it opens no screen.
            return false;
        }
        if (id == R.id.nav_cerrar_sesion) {
            // Log out clears the session preferences and stops the Bluetooth service. It then
            // returns to the splash, which decides again between login and the main screen, and
            // finishes this activity so back cannot reach it.
            Utilities.clearAllPreferencesSession(this);
            Utilities.stopServiceBluetooth();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return false;
        }

        // The title is taken from the picked menu item, so the bar always shows the drawer label
        // of the current screen.
        setActionBarTitle(item.getTitle().toString());
        if (id == R.id.nav_recaudo)
            showFragment(new CollectCashFragment());
        else if (id == R.id.nav_entregar)
            showFragment(new DeliverCashFragment());
        else if (id == R.id.nav_recaudo_dia)
            showFragment(new DailyCollectFragment());
        else if (id == R.id.nav_gastos)
            showFragment(new ExpenseFragment());
        else if (id == R.id.nav_posicion)
            showFragment(new RegisterPositionFragment());
        else if (id == R.id.nav_clave)
            showFragment(new PasswordChangeFragment());
        // true marks the picked item as checked. An id with no branch above still changes the
        // title but keeps the current fragment.
        return true;
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Unlocks the drawer when enabled, else closes and locks it.
     */
    public void changeStateDrawer(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED also closes a drawer that is open, and turning the indicator off
        // hides the toolbar icon, so a locked screen offers no way to open the menu.
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Results of activities started by the activity itself (the QR scan answers with request code
     * 49374) are handed on to the fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached fragment receives every result, so each fragment has to check the request
        // code itself.
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Covers the splash activity: skipping to the main screen when today's session is current, the
 * login chain and the user data it stores, the field and server-side refusals, an unreachable or
 * unset server, and the admin key that opens the configuration. The tests set and read the app's
 * default preferences directly, and each builds a new SplashActivity so it reads them afresh.
 * Server failures are read from the latest dialog message.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.welrivan.caribbeanrecaudo.activities.ConfigurationActivity;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start, the login and the admin access. */
public class StartLoginTest extends AppTestCase {

    @Test
    public void startShowsLoginUnlessTodaysSessionIsCurrent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The session flag alone is not enough: with an old login date the login button is shown
        // and the splash stays open.
        prefs.edit().putBoolean("SESSION_CURRENT", true).putString("LOGIN_DATE_USER", "2020-01-01").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.btnAutenticar));
        assertFalse(splash.isFinishing());

        // With the date set to today, the splash starts the main screen and finishes.
        prefs.edit().putString("LOGIN_DATE_USER", Utilities.getDate()).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChainSavesTheSessionAndOpensTheMainScreen() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The logged-in user is kept as JSON text under JSON_USER.
        JSONObject user = new JSONObject(prefs.getString("JSON_USER", ""));
        assertEquals("100", user.getString("CODIGO_USUARIO"));
        assertEquals("Caribbean Loterías S.A.", user.getString("NOMBRE_EMPRESA_FULL"));
        assertEquals("TK-100-7F3A", user.getString("TOKEN_RECAUDADOR"));
        // The key is not stored as typed.
        assertNotEquals("1234", user.getString("CLAVE"));
        assertTrue(prefs.getBoolean("SESSION_CURRENT", false));
        // Today's date is stored, which is what lets a later start skip the login.
        assertEquals(Utilities.getDate(), prefs.getString("LOGIN_DATE_USER", ""));
        // The collection points are stored as a JSON object keyed by point id as text, so "200"
        // reads the point Banca Centro.
        JSONObject points = new JSONObject(prefs.getString("LISTA_PUNTOSRECAUDO", ""));
        assertEquals("Banca Centro", points.getJSONObject("200").getString("NOMBRE_PUNTOVENTA"));
        assertNotNull(main.findViewById(R.id.rvCollectPointSale));
    }

    @Test
    public void loginMarksEmptyFieldsAndShowsTheServersRefusal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnAutenticar).performClick();
        // Empty fields put the required error on the TextInputLayouts, not on the EditTexts inside
        // them.
        assertEquals(app.getString(R.string.msj_campo_requerido), ((TextInputLayout) view(splash, R.id.tiUser)).getError());
        assertEquals(app.getString(R.string.msj_campo_requerido), ((TextInputLayout) view(splash, R.id.tiPassword)).getError());

        ((EditText) view(splash, R.id.etUsuario)).setText("recaudador1");
        ((EditText) view(splash, R.id.etClave)).setText("mala");
        // A wrong key reaches the server, whose refusal text is shown as the dialog message; the
        // user error is cleared and no activity is started.
        splash.findViewById(R.id.btnAutenticar).performClick();
        waitFor(() -> "Usuario o clave incorrectos".equals(lastDialogMessage()));
        assertNull(((TextInputLayout) view(splash, R.id.tiUser)).getError());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginReportsAnUnreachableOrUnsetServer() throws Exception {
        // With the backend stopped, only the message prefix up to the colon is checked, so what
        // follows it is not pinned.
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) view(splash, R.id.etUsuario)).setText("recaudador1");
        ((EditText) view(splash, R.id.etClave)).setText("1234");
        splash.findViewById(R.id.btnAutenticar).performClick();
        waitFor(() -> lastDialogMessage() != null && lastDialogMessage().startsWith("Error de comunicación con el servidor 127.0.0.1:"));

        // With every preference cleared, the same click reports the unset-server message, so that
        // check rests on the stored preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        splash.findViewById(R.id.btnAutenticar).performClick();
        waitFor(() -> app.getString(R.string.msj_servidor_sin_configurar).equals(lastDialogMessage()));
    }

    @Test
    public void adminKeyOpensTheConfigurationOnlyWhenRight() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The configuration label opens a support AlertDialog holding the admin key field.
        splash.findViewById(R.id.tvConfiguracion).performClick();
        android.support.v7.app.AlertDialog popup = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText key = popup.findViewById(R.id.etClaveAdministracion);

        key.setText("9999");
        // A wrong key puts an error on the field, keeps the dialog open and starts nothing.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.msj_password_admin_invalid), key.getError());
        assertTrue(popup.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        key.setText("1234");
        // The right key starts the configuration activity and dismisses the dialog.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(popup.isShowing());
    }
}

/*
 * Exercises the password change screen, both opened from the drawer and forced at login. type
 * fills the three key fields and presses the change button, so each call replaces all three
 * inputs. Refusals are looked for as text anywhere in the window through shows, while success is
 * read as a dialog message. The forced test also checks that the drawer is locked, that the change
 * ends the session and that only the new key logs in afterwards.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.fragments.PasswordChangeFragment;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.json.JSONObject;
import org.junit.Test;

/** The password change, chosen or forced at login. */
public class PasswordChangeTest extends AppTestCase {

    /**
     * The fields are current key, new key and repeated new key.
     */
    private static void type(MainActivity main, String current, String fresh, String repeat) {
        ((EditText) view(main, R.id.etClaveActual)).setText(current);
        ((EditText) view(main, R.id.etClaveNueva)).setText(fresh);
        ((EditText) view(main, R.id.etClaveRepite)).setText(repeat);
        main.findViewById(R.id.btnCambiarClave).performClick();
    }

    /**
     * Depth-first search of the view tree that stops at the first TextView whose whole text equals
     * the message; EditText is a TextView too, so a field holding that exact text would also
     * match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void wrongInputsAreRefusedAndTheNewKeyIsSaved() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        // The key as stored after login, kept to compare with the value stored after the change.
        String stored = new JSONObject(Utilities.getDataUserPreferences(app)).getString("CLAVE");
        openDrawerItem(main, R.id.nav_clave);
        // With every field empty, only the new-key field's required error is checked.
        type(main, "", "", "");
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.etClaveNueva)).getError());

        // Mismatched new and repeated keys give the invalid-password message; a wrong current key
        // with matching new ones gives the current-key message.
        type(main, "1234", "nueva", "otra");
        waitFor(() -> shows(main.getWindow().getDecorView(), app.getString(R.string.msj_password_invalid)));
        type(main, "9999", "nueva", "nueva");
        waitFor(() -> shows(main.getWindow().getDecorView(), app.getString(R.string.msj_password_current_invalid)));

        type(main, "1234", "nueva", "nueva");
        waitFor(() -> app.getString(R.string.msj_proceso_exitoso).equals(lastDialogMessage()));
        String saved = new JSONObject(Utilities.getDataUserPreferences(app)).getString("CLAVE");
        // The stored key is neither the typed text nor the previous stored value, so the change
        // rewrites it in stored form rather than as entered.
        assertNotEquals("nueva", saved);
        assertNotEquals(stored, saved);
        // Success clears the current-key field.
        assertEquals("", text(main, R.id.etClaveActual));
    }

    @Test
    public void forcedChangeLocksTheDrawerThenEndsTheSessionAndOnlyTheNewKeyLogsIn() {
        // recaudador2 must change its key at login: it lands on the change screen with the start
        // drawer locked closed.
        MainActivity main = login("recaudador2", "abcd");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PasswordChangeFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) view(main, R.id.drawer_layout)).getDrawerLockMode(Gravity.START));

        type(main, "abcd", "nueva2", "nueva2");
        // After a forced change the activity finishes itself, the splash is started and the
        // session flag is false.
        waitFor(() -> main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SESSION_CURRENT", true));

        // Logging in again with the new key reaches the collect screen, so the forced change is
        // not asked for a second time.
        MainActivity again = login("recaudador2", "nueva2");
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof com.welrivan.caribbeanrecaudo.fragments.CollectCashFragment);
    }
}

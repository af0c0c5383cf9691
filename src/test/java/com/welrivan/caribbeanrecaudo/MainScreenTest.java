/*
 * Checks that each drawer entry puts its own fragment into frame_container and that the log out
 * entry ends the session. The test walks the entries in a fixed order, comparing the class of the
 * fragment found afterwards. The last entry returns to the collect screen, so the title check that
 * follows sees that screen's title. Log out must clear the two session preferences, start the
 * splash and finish the main activity.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.fragments.CollectCashFragment;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;
import com.welrivan.caribbeanrecaudo.fragments.DeliverCashFragment;
import com.welrivan.caribbeanrecaudo.fragments.ExpenseFragment;
import com.welrivan.caribbeanrecaudo.fragments.PasswordChangeFragment;
import com.welrivan.caribbeanrecaudo.fragments.RegisterPositionFragment;

import org.junit.Test;

/** The main screen's drawer and the log out. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void drawerOpensEveryScreenAndLogOutClearsTheSession() {
        MainActivity main = login("recaudador1", "1234");
        assertTrue(screen(main) instanceof CollectCashFragment);

        // items and screens are paired by index, so an entry added to one array needs its fragment
        // class at the same position in the other.
        int[] items = {R.id.nav_entregar, R.id.nav_recaudo_dia, R.id.nav_gastos, R.id.nav_posicion, R.id.nav_clave, R.id.nav_recaudo};
        Class<?>[] screens = {DeliverCashFragment.class, DailyCollectFragment.class, ExpenseFragment.class,
                RegisterPositionFragment.class, PasswordChangeFragment.class, CollectCashFragment.class};
        for (int i = 0; i < items.length; i++) {
            openDrawerItem(main, items[i]);
            assertEquals(screens[i], screen(main).getClass());
        }
        // The loop ends on nav_recaudo, so the action bar must carry the collect title.
        assertEquals(app.getString(R.string.title_recaudo), main.getSupportActionBar().getTitle());

        openDrawerItem(main, R.id.nav_cerrar_sesion);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The default true makes the check fail if the key is missing, not just if it is still
        // true; likewise null for JSON_USER tells a missing key from an emptied one.
        assertFalse(prefs.getBoolean("SESSION_CURRENT", true));
        assertEquals("", prefs.getString("JSON_USER", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Returns whatever fragment sits in the container now, or null if none does.
     */
    private static android.support.v4.app.Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}

/*
 * Base for the screen tests. Before each test it starts the local backend on a free port and saves
 * that address in the default preferences, so the app's Connection reaches it; after each test it
 * stops the backend. Tests log in through login, drive the UI, and call waitFor to let the main
 * looper and background work catch up. The dialog helpers read showing dialogs from Robolectric's
 * record, and printed collects the text of print broadcasts sent on the application.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.activities.SplashActivity;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Constants;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the backend stand-in on a free local port, saved as the server setting, and drives the
 * app's screens the way the collector does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loads the backend from the seed file, whose accounts and balances the tests' expected
        // values rely on.
        backend = new BackendServer(Paths.get("stubs/backend/seed.txt"), Paths.get("target/Recaudo.apk"));
        // Port 0 lets the backend pick any free port; the port it returns is the one saved below.
        int port = backend.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Connection.PREF_SERVER_IP, "127.0.0.1")
                .putString(Connection.PREF_SERVER_PORT, String.valueOf(port)).commit();
        // Reset before every test so each login starts from the same value of this static flag.
        Constants.CAMBIO_CLAVE = false;
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Runs the main looper, with time going on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A 20 second real-time deadline; past it the test fails with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Each pass advances the main looper by 150 ms of simulated time, running due
            // callbacks. The short real sleep then lets background threads, such as network calls,
            // progress.
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in from the launcher's login screen and returns the main screen it opens. */
    protected MainActivity login(String user, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.etUsuario)).setText(user);
        ((TextView) splash.findViewById(R.id.etClave)).setText(password);
        splash.findViewById(R.id.btnAutenticar).performClick();
        // The click only starts the login, so this waits until an activity start has been queued
        // before taking it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the same intent, so it receives whatever extras the login
        // put in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Messages of the dialogs on screen, oldest first. */
    protected static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Skips dismissed dialogs and those with no message view or with empty message text.
            if (dialog.isShowing() && message != null && message.getText().length() > 0)
                messages.add(message.getText().toString());
        }
        return messages;
    }

    protected static String lastDialogMessage() {
        List<String> messages = dialogMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Waits for a dialog with this message, then presses its button. */
    protected static void answerDialog(String message, int button) {
        // Waits until the newest message is this one, so the dialog is not looked up before it
        // appears.
        waitFor(() -> message.equals(lastDialogMessage()));
        // Among showing dialogs with this message, the reduce keeps the last and newest one; the
        // cast means only support AlertDialogs can be answered.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                        && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
                .reduce((a, b) -> b).get();
        View pressed = ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        assertNotNull(pressed);
        pressed.performClick();
        // Runs what the button click posted, such as the next dialog or a dismissal.
        ShadowLooper.idleMainLooper();
    }

    /** The printData of every "print" broadcast sent so far. */
    protected List<String> printed() {
        List<String> texts = new ArrayList<>();
        // Decodes each payload with the platform default charset, oldest broadcast first.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("print".equals(intent.getAction()))
                texts.add(new String(intent.getByteArrayExtra("printData")));
        return texts;
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a drawer item of the main screen. */
    protected static void openDrawerItem(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the screen change posted by the menu action run.
        ShadowLooper.idleMainLooper();
    }
}

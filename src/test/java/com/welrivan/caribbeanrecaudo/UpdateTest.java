/*
 * Drives the drawer's update item through three cases. Without storage permissions, no update
 * prompt appears. With the stored server version equal to the app's own, confirming ends in the
 * no-update-needed message. With version 1.0.5, confirming downloads the file, which is refused as
 * an invalid update while its bytes stay in Downloads.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;

/** The app update from the drawer. */
public class UpdateTest extends AppTestCase {

    @Test
    public void onlyANewerServerVersionIsDownloadedAndAFileThatIsNoUpdateIsRefused() throws Exception {
        // Plain text bytes, so the downloaded copy can be compared byte for byte but cannot pass
        // as an installable package.
        byte[] served = "no es un apk".getBytes();
        Files.write(Paths.get("target/Recaudo.apk"), served);
        MainActivity main = login("recaudador1", "1234");
        // Without the storage permissions it is only asked for, and nothing is offered yet.
        openDrawerItem(main, R.id.nav_actualizar);
        assertFalse(dialogMessages().contains(app.getString(R.string.msj_actualizacion_apk)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The server version comes from the user data saved at login, so rewriting it here sets
        // what the next update check compares.
        JSONObject user = new JSONObject(Utilities.getDataUserPreferences(app));
        user.put("VERSION_ANDROID_AMBIENTE", app.getString(R.string.app_version));
        Utilities.setDataUserPreferences(app, user);
        openDrawerItem(main, R.id.nav_actualizar);
        answerDialog(app.getString(R.string.msj_actualizacion_apk), DialogInterface.BUTTON_POSITIVE);
        // With equal versions, the last dialog must be the no-update message.
        waitFor(() -> app.getString(R.string.msj_actualizacion_innecesaria).equals(lastDialogMessage()));

        user.put("VERSION_ANDROID_AMBIENTE", "1.0.5");
        Utilities.setDataUserPreferences(app, user);
        openDrawerItem(main, R.id.nav_actualizar);
        answerDialog(app.getString(R.string.msj_actualizacion_apk), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogMessages().contains(app.getString(R.string.msj_actualizacion_invalida)));
        // The download lands in the public Downloads folder under the apk_file_update name and is
        // still there after being refused.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.apk_file_update));
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }
}

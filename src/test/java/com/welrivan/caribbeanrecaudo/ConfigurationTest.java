/*
 * Covers the configuration screen and the Bluetooth printer list, using Robolectric's shadows for
 * permissions, started activities and the Bluetooth adapter. The first test checks that the server
 * address saved from the screen is the one a new Connection reads. The others follow the search
 * button through the permission request into the list, then a picked found device being saved and
 * bonded, then the list closing at once when the device has no Bluetooth.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welrivan.caribbeanrecaudo.activities.ConfigurationActivity;
import com.welrivan.caribbeanrecaudo.help.BTDeviceList;
import com.welrivan.caribbeanrecaudo.help.Connection;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The configuration screen and the printer list. */
public class ConfigurationTest extends AppTestCase {

    @Test
    public void savedAddressIsWhatTheConnectionUsesAndChosenPrinterShows() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Keeps the port the base setup saved, because the clear below wipes it and the screen
        // must save it again.
        String port = prefs.getString(Connection.PREF_SERVER_PORT, "");
        // Saved printer values must appear in the screen's fields when it opens.
        prefs.edit().clear().putString("PRINTER", "BlueTooth Printer").putString("MAC_PRINTER", "00:11:22:33:44:55").commit();
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        assertEquals("BlueTooth Printer", text(config, R.id.etPrinter));
        assertEquals("00:11:22:33:44:55", text(config, R.id.etMac));

        ((EditText) view(config, R.id.etIp)).setText("127.0.0.1");
        ((EditText) view(config, R.id.etPuerto)).setText(port);
        config.findViewById(R.id.btnSaveConfig).performClick();
        assertEquals(app.getString(R.string.msj_configuracion_guardada), ShadowToast.getTextOfLatestToast());
        // A new Connection reads the address just saved and reaches the running backend, which is
        // expected to answer transaction 400 with this prefix.
        assertTrue(new Connection(app).sendTransaction("400").startsWith("0~Caribbean Loterías S.A.|"));
    }

    @Test
    public void searchAsksThePermissionsThenOpensTheListInConfigureMode() {
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        config.findViewById(R.id.btnSearchDevice).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(config).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(config).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer the request on its own, so the test grants the permissions
        // and delivers the result by hand.
        config.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent list = shadowOf(config).getNextStartedActivity();
        assertEquals(BTDeviceList.class.getName(), list.getComponent().getClassName());
        // The es_configurar extra opens the list in the mode where a picked device is saved as the
        // printer.
        assertTrue(list.getBooleanExtra("es_configurar", false));
    }

    @Test
    public void printerListShowsPairedAndFoundDevicesAndSavesThePickedOne() {
        // The newer Bluetooth permissions are granted up front so the list can read and scan
        // devices without asking.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("BlueTooth Printer 58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(found).setName("Otro");
        // Lets createBond on this device succeed, so the pick can end bonded.
        shadowOf(found).setCreatedBond(true);

        ActivityController<BTDeviceList> controller = Robolectric.buildActivity(BTDeviceList.class,
                new Intent(app, BTDeviceList.class).putExtra("es_configurar", true)).setup();
        BTDeviceList list = controller.get();
        // The list first asks to turn Bluetooth on; answering RESULT_OK lets it go on.
        Intent enable = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(list).receiveResult(enable, Activity.RESULT_OK, null);
        // Sends the found broadcast as discovery would; the list adds this device after the paired
        // one.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        waitFor(() -> list.getListView().getCount() == 2);

        ListView rows = list.getListView();
        // Makes the ListView create its row views so the first row's name can be read.
        shadowOf(rows).populateItems();
        assertEquals("BlueTooth Printer 58", text(list, R.id.tvNombreBlueT));
        // Clicking row 1, the found device, saves its name and address, bonds it and finishes with
        // RESULT_OK.
        shadowOf(rows).performItemClick(1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Otro", prefs.getString("PRINTER", ""));
        assertEquals("AA:BB:CC:DD:EE:FF", prefs.getString("MAC_PRINTER", ""));
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void printerListWithoutBluetoothClosesCleanly() {
        // With no Bluetooth support, the list finishes during setup and destroy must still
        // complete.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BTDeviceList> controller = Robolectric.buildActivity(BTDeviceList.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}

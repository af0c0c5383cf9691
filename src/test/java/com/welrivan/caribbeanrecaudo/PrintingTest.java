package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.welrivan.bluetoothlink.JP762APrint;
import com.welrivan.bluetoothlink.print.BluetoothPrinter;
import com.welrivan.bluetoothlink.service.BluetoothService;
import com.welrivan.bluetoothlink.service.ConectThread;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth printer link, receipt formatting and the built-in printer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest extends AppTestCase {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void receiptOfAScreenReachesTheSavedPrintersSocket() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MAC_PRINTER", MAC).commit();
        MainActivity main = login("recaudador1", "1234");
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), start.getComponent().getClassName());
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, start).create().startCommand(0, 1);
        waitFor(() -> ConectThread.conected);
        waitFor(() -> app.getString(R.string.msj_conexion_exitosa_impresora).equals(ShadowToast.getTextOfLatestToast()));

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[512];
            try {
                for (int n; (n = sink.read(buffer)) > 0; )
                    received.write(buffer, 0, n);
            } catch (Exception ignored) {
            }
        });
        reader.start();

        JSONObject user = new JSONObject(Utilities.getDataUserPreferences(app));
        new Connection(app).sendTransaction("109701~100|" + user.getString("ID_SESSION") + "|200|100|0|38000||||");
        openDrawerItem(main, R.id.nav_recaudo_dia);
        waitFor(() -> !text(main, R.id.tvDeliver).isEmpty());
        main.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> received.toString().contains(app.getString(R.string.lblTotalEntregar)));

        main.sendBroadcast(new Intent("closeThread"));
        waitFor(() -> !ConectThread.conected);
        // The host hands out one socket, closed now: a new link needs a new one.
        ShadowBluetoothDevice.reset();
        main.sendBroadcast(new Intent("restartThread"));
        waitFor(() -> ConectThread.conected);
        service.destroy();
        assertFalse(BluetoothService.isRunning);
        assertFalse(ConectThread.conected);
    }

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void rasterPacksEightDotsABytePixelZeroHighAfterEachLineHeader() {
        Bitmap half = filled(16, 16, Color.WHITE);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 4; x++)
                half.setPixel(x, y, Color.BLACK);
        byte[] raster = JP762APrint.PrintPicture(half, 16, 0);
        // 16 rows scaled to 16 wide, plus 50 rows of margin; each row: header then 2 bytes.
        assertEquals(66 * 10, raster.length);
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, 2, 0, 1, 0, (byte) 0xF0, 0}, Arrays.copyOf(raster, 10));

        byte[] gray = JP762APrint.PrintPicture(filled(16, 16, Color.rgb(128, 128, 128)), 16, 1);
        int dots = 0;
        for (int row = 0; row < 16; row++)
            for (int b = 8; b < 10; b++)
                dots += Integer.bitCount(gray[row * 10 + b] & 0xff);
        assertEquals(1, gray[3]);
        assertEquals(128, dots, 8);
    }

    @Test
    public void receiptFormattingPutsImagesBeforeTextAndQrAfterIt() throws Exception {
        assertEquals("Total:           $10", BluetoothPrinter.alignValor("Total", "10", 20));
        assertEquals("\u001ba1\u001bG1A\u001bG0", BluetoothPrinter.center(BluetoothPrinter.bold("A")));
        assertArrayEquals("solo".getBytes(), BluetoothPrinter.printRecarga(app, 0, 0, "solo", 0, "0"));

        byte[] logo = BluetoothPrinter.print(app, R.drawable.ic_logo_todo__recaudo, 0, "texto", 0, "");
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30}, Arrays.copyOf(logo, 3));
        assertTrue(new String(logo).endsWith("texto"));
        assertEquals(0, (logo.length - 5) % 56);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        filled(8, 8, Color.BLACK).compress(Bitmap.CompressFormat.PNG, 100, png);
        String img64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        byte[] withImage = BluetoothPrinter.print(app, 0, 0, "texto", 1, img64);
        assertEquals((byte) 0xFF, withImage[8]);

        byte[] qr = BluetoothPrinter.printWithQR(app, 0, 0, "texto", 0, "", "ABC");
        assertEquals("texto\u001dw\u0005\u001dka\u0000\u0001\u0003\u0000ABC", new String(qr, "ISO-8859-1"));
    }

    @Test
    public void builtInPrinterFailsWithoutItsPortAndElsePrintsTextBetweenPaperFeeds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new JP762APrint(activity);
        assertEquals("connect_Failure", ShadowToast.getTextOfLatestToast());
        File folder = Files.createTempDirectory("serial").toFile();
        System.setProperty("serialport.dir", folder.getPath());
        try {
            new JP762APrint(activity).send_print("HOLA");
            assertArrayEquals(new byte[]{0x1b, 0x64, 1, 'H', 'O', 'L', 'A', 0x1b, 0x64, 1}, Files.readAllBytes(new File(folder, "ttyS2").toPath()));
        } finally {
            System.clearProperty("serialport.dir");
        }
    }
}

/*
 * Keeps one printer link for the life of the service. onCreate registers the receiver for the
 * three broadcast actions. onStartCommand picks the MAC and starts a ConectThread. The receiver
 * then writes print bytes through that thread, or rebuilds or drops it. The MAC and the current
 * thread are the shared state, and connect closes any old thread before it starts a new one.
 */
package com.welrivan.bluetoothlink.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Keeps the link to the Bluetooth printer and prints what the app broadcasts: "print" with the
 * bytes in "printData", "restartThread" to connect again, "closeThread" to close the link.
 */
public class BluetoothService extends Service {

    private static final String TAG = "BluetoothService";
    public static final String EXTRA_MAC = "MAC";

    /**
     * Static and volatile, so other components can read it from any thread: true once the receiver
     * is registered, false again in onDestroy.
     */
    public static volatile boolean isRunning = false;

    private String mac;
    private ConectThread conectThread;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("print".equals(action)) {
                byte[] data = intent.getByteArrayExtra("printData");
                // A print with no thread, or one whose write fails, is only logged and its bytes
                // are dropped, not queued. Write fails while the link is still opening, after a
                // failed connect, or on an IO error. A broadcast without printData is ignored.
                if (data != null && (conectThread == null || !conectThread.write(data)))
                    Log.e(TAG, "Impresora sin conexión: no se imprimieron " + data.length + " bytes");
            } else if ("restartThread".equals(action)) {
                connect();
            } else if ("closeThread".equals(action)) {
                close();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("print");
        filter.addAction("restartThread");
        filter.addAction("closeThread");
        registerReceiver(receiver, filter);
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when Android recreates the sticky service. In that case, or when the
        // extra is empty, the MAC comes from the saved MAC_PRINTER preference.
        String extra = intent == null ? null : intent.getStringExtra(EXTRA_MAC);
        mac = extra != null && !extra.isEmpty() ? extra
                : PreferenceManager.getDefaultSharedPreferences(this).getString("MAC_PRINTER", "");
        connect();
        return START_STICKY;
    }

    private void connect() {
        // Closing first leaves at most one ConectThread per service, so a restart never leaves an
        // old socket open.
        close();
        if (mac == null || mac.isEmpty())
            return;
        conectThread = new ConectThread(mac);
        conectThread.start();
    }

    private void close() {
        if (conectThread != null) {
            conectThread.cancel();
            conectThread = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        close();
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

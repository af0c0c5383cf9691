/*
 * Opens the Bluetooth link on its own thread and lets other threads write to it. run connects and
 * stores the output stream, write sends bytes while that stream is set, and cancel closes the
 * socket and clears the stream. write and cancel synchronize on this object, so a cancel cannot
 * clear the stream in the middle of a write.
 */
package com.welrivan.bluetoothlink.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to the printer at one MAC address, on the serial-port service UUID.
 */
public class ConectThread extends Thread {

    private static final String TAG = "ConectThread";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** True while a printer link is open. */
    public static volatile boolean conected = false;

    private final String mac;
    private BluetoothSocket socket;
    private OutputStream output;

    public ConectThread(String mac) {
        this.mac = mac;
    }

    @Override
    public void run() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // Discovery slows an RFCOMM connection down.
            adapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the printer accepts or the attempt fails. Any failure goes to
            // cancel, which leaves output null, so every later write returns false.
            socket.connect();
            output = socket.getOutputStream();
            // conected is static, so it reflects whichever thread last connected or cancelled, not
            // this instance alone.
            conected = true;
        } catch (Exception e) {
            Log.e(TAG, "No fue posible conectar con " + mac, e);
            cancel();
        }
    }

    public synchronized boolean write(byte[] data) {
        if (output == null)
            return false;
        try {
            output.write(data);
            output.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    public synchronized void cancel() {
        conected = false;
        output = null;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        socket = null;
    }
}

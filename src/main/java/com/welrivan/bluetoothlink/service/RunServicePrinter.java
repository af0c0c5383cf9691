/*
 * Starts BluetoothService with the MAC as the extra it reads first, and stops it again; stopping
 * closes the printer link in the service's onDestroy.
 */
package com.welrivan.bluetoothlink.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the printer service for one printer MAC address.
 */
public class RunServicePrinter {

    private final Context context;
    private final String mac;

    public RunServicePrinter(Context context, String mac) {
        this.context = context;
        this.mac = mac;
    }

    public void start() {
        context.startService(new Intent(context, BluetoothService.class).putExtra(BluetoothService.EXTRA_MAC, mac));
    }

    public void stop() {
        context.stopService(new Intent(context, BluetoothService.class));
    }
}

/*
 * Opens a serial port at the set path and rate; connected means one is held.
 */
package com.imagpay.ttl;

import android.content.Context;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the IC-card reader's link (a device): the reader's serial port.
 */
public class TTLHandler {

    private String port;
    private int baudrate;
    private SerialPort serialPort;

    public TTLHandler(Context context) {
    }

    public void setParameters(String port, int baudrate) {
        this.port = port;
        this.baudrate = baudrate;
    }

    public boolean isConnected() {
        return serialPort != null;
    }

    public boolean connect() {
        try {
            serialPort = new SerialPort(new File(port), baudrate, 0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (serialPort != null)
            serialPort.close();
        serialPort = null;
    }
}

package com.MINEVEL.controllers;

import android.content.Context;
import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Built-in thermal printer of the terminal, on its serial port.
 */
public class PrinterController {
	private static final String TAG = "PrinterController";
	private static final String PORT = "/dev/ttyS2";
	private static PrinterController printerController = null;
	private SerialPort mSerialPort = null;
	protected OutputStream mOutputStream;

	/**
	 * mContext is not used. The one instance is made on the first call and returned afterwards.
	 */
	public static PrinterController getInstance(Context mContext) {
		Log.i(TAG, "getInstance");
		if (printerController == null) {
			printerController = new PrinterController();
		}
		return printerController;
	}

	/**
	 * Opens the printer port once; later calls reuse it. 0 when open, -1 when the port fails.
	 */
	public int PrinterController_Open() {
		try {
			if (mSerialPort == null) {
				// The port is opened only while mSerialPort is null. A failed open resets it to
				// null, so the next call tries again.
				mSerialPort = new SerialPort(new File(PORT), 115200, 0);
				mOutputStream = mSerialPort.getOutputStream();
			}
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "PrinterController_Open_Failure", e);
			mSerialPort = null;
		}
		return -1;
	}

	public int PrinterController_Print(byte[] data) {
		return write(data);
	}

	/**
	 * Feeds the paper by the given number of lines (ESC d n).
	 */
	public int PrinterController_Take_The_Paper(int lines) {
		// lines is cut to one byte, so only 0..255 reach the printer; for example, 256 becomes 0.
		return write(new byte[]{0x1b, 0x64, (byte) lines});
	}

	/**
	 * Returns -1 before the port has been opened and when a write fails. Returns 0 once the bytes
	 * are flushed.
	 */
	private int write(byte[] data) {
		if (mOutputStream == null)
			return -1;
		try {
			mOutputStream.write(data);
			mOutputStream.flush();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return -1;
	}
}

/*
 * Opens a serial-port card reader for either city cards or ID cards, and reads ID cards through
 * the synjones library. Open routes the GPIO, picks the port, opens it, wraps its streams in a
 * ReaderSerialPort, attaches that to the shared MultiReader and opens an IDcardReader. Read then
 * blocks on that reader, and Close releases the pieces in reverse order.
 */
package com.MINEVEL.controllers;

import android.content.Context;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.MINEVEL.util.MachineVersion;
import com.MINEVEL.util.ReaderSerialPort;
import com.ctrl.gpio.Ioctl;
import com.synjones.idcard.IDCard;
import com.synjones.idcard.IDcardReader;
import com.synjones.multireaderlib.MultiReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class IDcardController {
	private static String TAG = "IDcardController";
	private String PORT = "/dev/ttyS1";
	private SerialPort mSerialPort = null;
	private IDCard idcard = null;
	protected OutputStream mOutputStream;
	protected InputStream mInputStream;
	private static IDcardController idcardController = null;
	private static Context context;
	private MultiReader reader;
	private IDcardReader idreader;
	private ReaderSerialPort rsp;
	/**
	 * The whole version is compared here, so only a version exactly equal to "T001(Q)" takes the
	 * scanner route.
	 */
	private String version = MachineVersion.getMachineVersion();

	private SerialPort getSerialPort() throws SecurityException, IOException,
			InvalidParameterException {
		// The port is opened once and cached, so a PORT change made by a later Open takes effect
		// only after Close has reset mSerialPort to null.
		if (mSerialPort == null) {
			if (PORT.length() == 0)
				throw new InvalidParameterException();
			mSerialPort = new SerialPort(new File(PORT), 115200, 0);
		}
		return mSerialPort;
	}
	
	private void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

	public static IDcardController getInstance() {
		Log.i(TAG, "getInstance");
		if (idcardController == null) {
			idcardController = new IDcardController();
		}
		return idcardController;
	}

	/**
	 * 打开读卡器，失败返回-1，需要重新调用
	 * @param mode 1读取城市卡，其他读取身份证
	 */
	public int IDcardController_Open(Context mContext, int mode) {
		try {
			if(mode == 1){
				if ("T001(Q)".equals(version)){
					Ioctl.convertScanner();
				}else{
					Ioctl.convertRfid(); 
				}
				PORT="/dev/ttyS1";
			}else{
				Ioctl.convertIdReader();
				PORT="/dev/ttyS3";
			}
			context = mContext;
			
			mSerialPort = getSerialPort();
			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();
			rsp = new ReaderSerialPort(context, mOutputStream, mInputStream);
			reader = MultiReader.getReader();
			reader.setDataTransInterface(rsp);
			idreader = new IDcardReader(reader);
			idreader.open(context);
			
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 读取身份证信息
	 */
	public IDCard IDcardController_Read()  {
		// Returns null before a successful Open or after Close. Otherwise it blocks until the
		// reader delivers a card and keeps the result in idcard.
		if (idreader != null) {
			idcard = idreader.getIDcardBlocking();
			return idcard;
		}
		return null;
	}

	public int IDcardController_Close() {
		if (idreader != null) {
			idreader.close();
			idreader = null;
		}
		
		if(reader != null){
			reader = null;
		}
		
		if (rsp != null) {
			rsp.closeSerialPort();
			rsp = null;
		}
		
		closeSerialPort();
		
		return 0;
	}

}

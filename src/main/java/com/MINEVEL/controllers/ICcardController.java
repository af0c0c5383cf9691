/*
 * Wraps an IC card reader reached over a serial TTL link. Open builds one TTLHandler and Settings
 * pair, picks the serial port and GPIO routing from the machine version, then connects. Every card
 * operation then forwards to Settings. While Settings is null, before Open or after Close, these
 * operations return "" or false.
 */
package com.MINEVEL.controllers;

import android.content.Context;
import android.util.Log;

import com.MINEVEL.util.MachineVersion;
import com.ctrl.gpio.Ioctl;
import com.imagpay.Apdu_Send;
import com.imagpay.Settings;
import com.imagpay.ttl.TTLHandler;

import java.io.Serializable;

public class ICcardController implements Serializable{
	private static final long serialVersionUID = -4498293031062441096L;
	private static final String TAG = "ICcardController";
	private static ICcardController iccardController = null;
	private TTLHandler handler = null;
	private Settings settings = null;
	/**
	 * Only the first 7 characters of the machine version are kept, so the version string needs at
	 * least 7 characters or construction throws. A version starting with "T001(Q)" matches the
	 * check in Open.
	 */
	private String version = MachineVersion.getMachineVersion().substring(0, 7);
	
	public static ICcardController getInstance(){
		Log.i(TAG, "getInstance");
		if(iccardController == null){
			iccardController = new ICcardController();
		}
		return iccardController;
	}
	
	public boolean ICcardController_Open(Context mContext){
		// Handler and settings are built only when both are null, which means on the first open or
		// after Close. Later opens reuse them and keep the first port choice.
		if(handler == null && settings == null){
			handler = new TTLHandler(mContext);
			if ("T001(Q)".equals(version)){
				Ioctl.convertScanner();
				handler.setParameters("/dev/ttyS1", 115200);
			}else{
				Ioctl.convertIdReader(); 
				handler.setParameters("/dev/ttyS3", 115200);
			}
			settings = new Settings(handler);
		}
		if(!handler.isConnected()){
			return handler.connect();
		}else{
			handler.close();
			return handler.connect();
		}
	}
	
	public String ICcardController_readVersion(){
		return settings != null ? settings.readVersion() : "";
	}
	
	/**
	 * Close nulls both fields so the next Open rebuilds the handler and runs port selection again.
	 * It returns false only when no handler was open.
	 */
	public boolean ICcardController_Close(){
		if(handler != null){
			handler.close();
			handler = null;
			if(settings != null){
				settings = null;
			}
			return true;
		}
		
		return false;
	}
	
	public String ICcardController_icReset(){
		return settings != null ? settings.icReset() : "";
	}
	
	public String ICcardController_icOff(){
		return settings != null ? settings.icOff() : "";
	}
	
	public String ICcardController_icCardNo(){
		String ret = "";
		// Unlike the other forwarding methods, this one also turns an exception from the reader
		// into an empty string.
		try {
			if (settings != null) {
				ret = settings.icCardNo();
			}
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}
	
	public String ICcardController_icDetect(){
		return settings != null ? settings.icDetect() : "";
	}
	
	public String ICcardController_getDataWithAPDU(Apdu_Send apdu_Send){
		return settings != null ? settings.getDataWithAPDU(apdu_Send) : "";
	}
	
	/**
	 * Each sle4442, sle4428 and at24 method passes its arguments unchanged to the Settings method
	 * of the same name. Note that sle4442PRD takes no arguments, while sle4428PRD takes an address
	 * and a length.
	 */
	public boolean ICcardController_sle4442Init(){
		return settings != null ? settings.sle4442Init() : false;
	}
	
	public String ICcardController_sle4442SRD(int address, int length){
		return settings != null ? settings.sle4442SRD(address, length) : "";
	}
	
	public boolean ICcardController_sle4442SWR(int address, int length, String data){
		return settings != null ? settings.sle4442SWR(address, length, data) : false;
	}
	
	public boolean ICcardController_sle4442CSC(String pass){
		return settings != null ? settings.sle4442CSC(pass) : false;
	}
	
	public String ICcardController_sle4442RSC(){
		return settings != null ? settings.sle4442RSC() : "";
	}
	
	public boolean ICcardController_sle4442WSC(String pass){
		return settings != null ? settings.sle4442WSC(pass) : false;
	}
	
	public String ICcardController_sle4442RSTC(){
		return settings != null ? settings.sle4442RSTC() : "";
	}
	
	public String ICcardController_sle4442PRD(){
		return settings != null ? settings.sle4442PRD() : "";
	}

	public boolean ICcardController_sle4442PWR(int address, int length, String pass){
		return settings != null ? settings.sle4442PWR(address, length, pass) : false;
	}
	
	public boolean ICcardController_sle4428Init(){
		return settings != null ? settings.sle4428Init() : false;
	}
	
	public String ICcardController_sle4428SRD(int address, int length){
		return settings != null ? settings.sle4428SRD(address, length) : "";
	}
	
	public boolean ICcardController_sle4428SWR(int address, int length, String data){
		return settings != null ? settings.sle4428SWR(address, length, data) : false;
	}
	
	public boolean ICcardController_sle4428CSC(String pass){
		return settings != null ? settings.sle4428CSC(pass) : false;
	}
	
	public String ICcardController_sle4428RSC(){
		return settings != null ? settings.sle4428RSC() : "";
	}
	
	public boolean ICcardController_sle4428WSC(String pass){
		return settings != null ? settings.sle4428WSC(pass) : false;
	}
	
	public String ICcardController_sle4428RSTC(){
		return settings != null ? settings.sle4428RSTC() : "";
	}
	
	public String ICcardController_sle4428PRD(int address, int length){
		return settings != null ? settings.sle4428PRD(address, length) : "";
	}
	
	public boolean ICcardController_sle4428PWR(int address, int length, String pass){
		return settings != null ? settings.sle4428PWR(address, length, pass) : false;
	}
	
	public boolean ICcardController_at24Reset(){
		return settings != null ? settings.at24Reset() : false;
	}
	
	public boolean ICcardController_at24Write(int address, int length, String pass,
			String data){
		// Only data is trimmed before it is sent, so a null data throws here when a reader is
		// open, and spaces at either end of data never reach the card.
		return settings != null ? settings.at24Write(address, length, pass, data.trim()) : false;
	}
	
	public String ICcardController_at24Read(int address, int length, String pass){
		return settings != null ? settings.at24Read(address, length, pass) : "";
	}

}

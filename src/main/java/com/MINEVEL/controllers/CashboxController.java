/*
 * Drives the cash drawer through a GPIO ioctl as a lazily created singleton. One call sets offset
 * 16 to 1, holds it, then sets it back to 0, and returns 0 on success or -1 otherwise.
 */
package com.MINEVEL.controllers;

import android.util.Log;

import com.ctrl.gpio.Ioctl;

public class CashboxController {
	
	private static final String TAG = "CashboxController";
	private static CashboxController cashboxController = null;

	// 钱箱单例
	public static CashboxController getInstance() {
		Log.i(TAG, "getInstance");
		if (cashboxController == null) {
			cashboxController = new CashboxController();
		}
		return cashboxController;
	}

	/**
	 * 钱箱控制函数
	 */
	public int CashboxController_Controller() {
	
		int offsetNum = 16;
		int offsetVal = 1;
		int ret = -1;

		try {
			ret = Ioctl.activate(offsetNum, offsetVal);
			if (ret == 0) {
				Log.i(TAG, "CashboxController_Controller_Success");
				// The line stays at 1 for 300 ms before it is reset, and the result of the reset
				// call is not checked.
				Thread.sleep(300);
				Ioctl.activate(offsetNum,0);
				return 0;
			}
			else if (1 == ret) {
				Log.i(TAG, "CashboxController_Controller_Have_No_Device");
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "CashboxController_Controller_Failure");
		}
		
		return -1;
	}

}

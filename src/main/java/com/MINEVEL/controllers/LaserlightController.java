/*
 * Switches the scan light, as a lazily created singleton, by writing 1 or 0 to a caller-given GPIO
 * offset through Ioctl.activate.
 */
package com.MINEVEL.controllers;

import android.util.Log;

import com.ctrl.gpio.Ioctl;

public class LaserlightController {

	private static final String TAG = "LaserlightController";

	private static LaserlightController laserlightController = null;

	// 扫描头单例
	public static LaserlightController getInstance() {
		Log.i(TAG, "getInstance");
		if (laserlightController == null) {
			laserlightController = new LaserlightController();
		}
		return laserlightController;
	}

	/**
	 * 打开扫描灯
	 * 
	 * @param offsetVal
	 * @return 0：成功 -1：失败
	 */
	public int LaserlightController_Open(int offsetVal) {
		Log.i(TAG, "LaserlightController_Open");
		// The caller's offsetVal is used as the ioctl offset, not as the value, and any nonzero
		// result from activate maps to -1.
		return Ioctl.activate(offsetVal, 1) == 0 ? 0 : -1;
	}

	/**
	 * 关闭扫描灯
	 * 
	 * @param offsetVal
	 * @return 0：成功 -1：失败
	 */
	public int LaserlightController_Close(int offsetVal) {

		Log.i(TAG, "LaserlightController_Close");
		return Ioctl.activate(offsetVal, 0) == 0 ? 0 : -1;
	}

}

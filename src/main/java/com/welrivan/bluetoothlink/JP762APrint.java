/*
 * Turns a bitmap into printer raster commands and prints text through PrinterController.
 * PrintPicture rounds the width up to a multiple of 8, resizes and grays the image, then dithers
 * it to one byte per pixel. It then packs each pixel row into an 8-byte GS v 0 header followed by
 * width/8 data bytes. The constructor and send_print each open the controller and show a toast
 * when the open call returns nonzero.
 */
package com.welrivan.bluetoothlink;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.MINEVEL.controllers.PrinterController;
import com.welrivan.bluetoothlink.service.ImageProcessing;

import java.io.UnsupportedEncodingException;

public class JP762APrint {
	public static final String DATAFONO_FULL_STACK =  "363LB POS v1";
	private Activity activity;
	public PrinterController printerController;

	public JP762APrint(Activity activity) {
		this.activity = activity;
		printerController = PrinterController.getInstance(activity);
		int  ret = printerController.PrinterController_Open();
		if (ret != 0)
			Toast.makeText(activity, "connect_Failure", Toast.LENGTH_SHORT).show();
	}

	// weights for the first seven pixels of each output byte; the eighth adds its value directly
	private static int[] bitWeight0 = new int[2];
	private static int[] bitWeight1 = new int[2];
	private static int[] bitWeight2 = new int[2];
	private static int[] bitWeight3 = new int[2];
	private static int[] bitWeight4 = new int[2];
	private static int[] bitWeight5 = new int[2];
	private static int[] bitWeight6 = new int[2];
	static {
		bitWeight0[0] = 0;
		bitWeight0[1] = 0x80;
		bitWeight1[0] = 0;
		bitWeight1[1] = 0x40;
		bitWeight2[0] = 0;
		bitWeight2[1] = 0x20;
		bitWeight3[0] = 0;
		bitWeight3[1] = 0x10;
		bitWeight4[0] = 0;
		bitWeight4[1] = 0x08;
		bitWeight5[0] = 0;
		bitWeight5[1] = 0x04;
		bitWeight6[0] = 0;
		bitWeight6[1] = 0x02;
	}

	public static byte[] PrintPicture(Bitmap mBitmap, int width, int imgAlign) {
		int align ;
		int intoWidth;

		// Rounds up to a whole byte of pixels, for example 380 becomes 380 + (8 - 4) = 384.
		if(width%8 != 0) {
			align = 8;
			intoWidth = width + (align - (width%align));
		}else {
			intoWidth = width;
		}
		Log.v("yaqin.tang", "PrintPicture  width: " + intoWidth);

		// resize, then convert to grayscale
		Bitmap grayBitmap = ImageProcessing.resizeImage(mBitmap, intoWidth, ((intoWidth * mBitmap.getHeight() / mBitmap.getWidth() + 7) / 8) * 8 + 50);
		grayBitmap = ImageProcessing.toGrayscale(grayBitmap);

		byte[] bmpByteArray = bitmapToBWPix(grayBitmap);

		return eachLinePixToCmd(bmpByteArray, intoWidth, imgAlign);

	}

	public static byte[] bitmapToBWPix(Bitmap mBitmap) {
		int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight()];

		mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());

		ImageProcessing.format_K_dither16x16(pixels, mBitmap.getWidth(), mBitmap.getHeight(), data);

		return data;
	}

	private static byte[] eachLinePixToCmd(byte[] src, int width, int imgAlign) {
		// Relies on the resized bitmap being exactly intoWidth pixels wide, so each row holds
		// width bytes.
		int nbrLines = src.length / width;
		byte[] data = new byte[nbrLines * (width / 8 + 8)];

		int k = 0;
		int srcIndex = 0;
		for (int i = 0; i < nbrLines; i++) {
			int offset = 0;
			// GS v 0 raster image header for one line
			data[k+offset++] = 0x1d;
			data[k+offset++] = 0x76;
			data[k+offset++] = 0x30;
			// Only the low bit of imgAlign is kept, and the width is sent low byte first. A height
			// of 1 makes every command cover a single row.
			data[k+offset++] = (byte) (imgAlign & 0x01);
			data[k+offset++] = (byte) ((width / 8) % 256);
			data[k+offset++] = (byte) ((width / 8) / 256);
			data[k+offset++] = (byte) 0x01;
			data[k+offset++] = (byte) 0x00;

			for (int jj = 0; jj < width / 8; jj++) {
				// Packs eight pixels with the first one in the high bit, so pixels 1,0,0,0,0,0,0,1
				// give 0x81.
				data[k + jj + offset] = (byte)(bitWeight0[src[srcIndex]]+
						bitWeight1[src[srcIndex +1]]+
						bitWeight2[src[srcIndex +2]]+
						bitWeight3[src[srcIndex +3]]+
						bitWeight4[src[srcIndex +4]]+
						bitWeight5[src[srcIndex +5]]+
						bitWeight6[src[srcIndex +6]]+
						src[srcIndex+7]);
				srcIndex = srcIndex + 8;
			}
			k = k+ width /8 +8;
		}

		return data;
	}

	public void send_print(String strPrint) throws UnsupportedEncodingException {
		try {
			// Each call fetches and opens the controller again. On a nonzero result a toast is
			// shown and nothing is printed.
			printerController = PrinterController.getInstance(activity);
			int  ret = printerController.PrinterController_Open();
			if (ret == 0) {

				printerController.PrinterController_Take_The_Paper(1);
				// The text is encoded with the platform default charset, and one paper feed is
				// issued before and after it.
				printerController.PrinterController_Print(strPrint.getBytes());

				printerController.PrinterController_Take_The_Paper(1);

			} else {
				Toast.makeText(activity, "connect_Failure", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			throw e;
		}
	}
}

package com.welrivan.bluetoothlink.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.welrivan.bluetoothlink.JP762APrint;

/**
 * Turns a Base64 image into printer raster lines (GS v 0) for the 384-dot paper.
 */
public class BluetoothImagePrinter {

    /** 32 characters of 12 dots: the width of the receipts. */
    private static final int PAPER_WIDTH = 384;

    /**
     * @param tipo the raster mode written in each line's header
     */
    public static byte[] getImage(String base64, int tipo) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bad Base64 already throws from decode. Bytes that are not an image give a null bitmap,
        // and that is reported here the same way.
        if (bitmap == null)
            throw new IllegalArgumentException("Imagen no válida");
        return JP762APrint.PrintPicture(bitmap, PAPER_WIDTH, tipo);
    }
}

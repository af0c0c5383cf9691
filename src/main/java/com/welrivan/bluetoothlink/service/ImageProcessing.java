package com.welrivan.bluetoothlink.service;

import android.graphics.Bitmap;

/**
 * Image steps before raster printing: scale, grey levels, and a 16x16 ordered dither that gives one
 * byte per pixel, 1 for a black dot and 0 for a white one.
 */
public class ImageProcessing {

    /** Bayer threshold matrix, values 0..255. */
    private static final int[][] DITHER_16X16 = new int[16][16];

    static {
        // Builds the Bayer matrix by doubling: each value v becomes 4v, 4v+2, 4v+3, 4v+1 in the
        // four quadrants. For example, 1x1 {0} becomes {{0,2},{3,1}}. Sizes go 1, 2, 4, 8 and end
        // at 16, holding 0..255 once each.
        int[][] matrix = {{0}};
        for (int size = 1; size < 16; size *= 2) {
            int[][] next = new int[size * 2][size * 2];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int value = matrix[y][x] * 4;
                    next[y][x] = value;
                    next[y][x + size] = value + 2;
                    next[y + size][x] = value + 3;
                    next[y + size][x + size] = value + 1;
                }
            }
            matrix = next;
        }
        for (int y = 0; y < 16; y++)
            System.arraycopy(matrix[y], 0, DITHER_16X16[y], 0, 16);
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // filter true scales with bilinear filtering rather than nearest pixel.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy in grey levels (luma), with transparent pixels as white paper.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = p >>> 24;
            // Luma with weights 299/587/114 in thousandths; white stays 255 and black stays 0.
            int gray = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            // Blends over white paper: alpha 0 gives 255, alpha 255 leaves gray as it is, and gray
            // 0 at alpha 128 gives 127.
            gray = (gray * alpha + 255 * (255 - alpha)) / 255;
            pixels[i] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
        }
        Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gray.setPixels(pixels, 0, width, 0, 0, width, height);
        return gray;
    }

    /**
     * Writes into data, for each grey pixel, 1 when it is darker than its threshold, else 0; the
     * thresholds lie strictly between 0 and 255, so black stays all dots and white none.
     */
    public static void format_K_dither16x16(int[] pixels, int width, int height, byte[] data) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the low byte is read; after toGrayscale it equals the grey level.
                int gray = pixels[y * width + x] & 0xff;
                // Integer form of gray/255 < (t+0.5)/256. With t=0, gray 0 prints and gray 1 does
                // not; with t=255, gray 255 never prints. x&15 and y&15 repeat the tile every 16
                // pixels. data must hold width*height bytes.
                data[y * width + x] = (byte) (gray * 512 < (2 * DITHER_16X16[y & 15][x & 15] + 1) * 255 ? 1 : 0);
            }
        }
    }
}

package com.welrivan.caribbeanrecaudo.help;

import com.welrivan.bluetoothlink.print.BluetoothPrinter;

/**
 * The app's name for the receipt formatting of bluetoothlink.
 */
public class BluetoothUtilPrinter extends BluetoothPrinter {

    /**
     * Large text that returns to the normal size after it.
     */
    public static String fontNormalLarge(String mensaje) {
        return fontLarge(mensaje) + fontNormal("");
    }
}

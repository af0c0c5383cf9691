package com.MINEVEL.util;

import android.os.Build;

/**
 * Stand-in for the terminal SDK's model query: the device's model name.
 */
public class MachineVersion {

    public static String getMachineVersion() {
        return Build.MODEL;
    }
}

package com.ctrl.gpio;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the POS terminal's GPIO driver (a device): keeps the level of each line. The
 * serial line that the readers share needs no switching here, as each port is a file of its own.
 */
public class Ioctl {

    private static final Map<Integer, Integer> lines = new HashMap<>();

    /** Drives a line to a level; 0 when done. */
    public static synchronized int activate(int line, int value) {
        lines.put(line, value);
        return 0;
    }

    public static synchronized int getState(int line) {
        Integer value = lines.get(line);
        return value == null ? 0 : value;
    }

    public static void convertScanner() {
    }

    public static void convertIdReader() {
    }

    public static void convertRfid() {
    }
}

package com.synjones.multireaderlib;

/**
 * Stand-in for the reader library's shared reader: the transport the card readers talk through.
 */
public class MultiReader {

    private static MultiReader reader;
    private DataTransInterface transport;

    public static synchronized MultiReader getReader() {
        if (reader == null)
            reader = new MultiReader();
        return reader;
    }

    public void setDataTransInterface(DataTransInterface transport) {
        this.transport = transport;
    }

    public DataTransInterface getDataTransInterface() {
        return transport;
    }
}

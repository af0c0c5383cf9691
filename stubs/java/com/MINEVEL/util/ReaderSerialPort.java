package com.MINEVEL.util;

import android.content.Context;

import com.synjones.multireaderlib.DataTransInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the terminal SDK's reader transport: the streams of an open serial port.
 */
public class ReaderSerialPort implements DataTransInterface {

    private final OutputStream output;
    private final InputStream input;

    public ReaderSerialPort(Context context, OutputStream output, InputStream input) {
        this.output = output;
        this.input = input;
    }

    @Override
    public void sendData(byte[] data) throws IOException {
        output.write(data);
        output.flush();
    }

    @Override
    public int recvData(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    public void closeSerialPort() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }
}

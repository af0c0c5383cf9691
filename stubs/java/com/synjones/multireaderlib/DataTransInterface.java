package com.synjones.multireaderlib;

import java.io.IOException;

/**
 * Stand-in for the reader library's transport interface: sends to and receives from the reader.
 */
public interface DataTransInterface {
    void sendData(byte[] data) throws IOException;

    /** Bytes read into buffer, or -1 when nothing is there yet. */
    int recvData(byte[] buffer) throws IOException;
}

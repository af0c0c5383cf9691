package com.synjones.idcard;

import android.content.Context;

import com.synjones.multireaderlib.MultiReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ID reader library (a device): a card arrives on the reader's serial input as one
 * line "name|number".
 */
public class IDcardReader {

    private final MultiReader reader;
    private volatile boolean open;

    public IDcardReader(MultiReader reader) {
        this.reader = reader;
    }

    public void open(Context context) {
        open = true;
    }

    /**
     * Waits until a whole card line has arrived; null when the reader is closed or fails first.
     */
    public IDCard getIDcardBlocking() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] one = new byte[1];
        try {
            while (open) {
                if (reader.getDataTransInterface().recvData(one) <= 0) {
                    Thread.sleep(50);
                } else if (one[0] == '\n') {
                    String[] fields = new String(line.toByteArray(), StandardCharsets.UTF_8).split("\\|", -1);
                    return new IDCard(fields[0], fields.length > 1 ? fields[1] : "");
                } else {
                    line.write(one[0]);
                }
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
        return null;
    }

    public void close() {
        open = false;
    }
}

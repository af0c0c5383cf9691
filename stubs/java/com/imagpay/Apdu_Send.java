package com.imagpay;

/**
 * Stand-in for the IC-card library's command: the APDU bytes CLA INS P1 P2 [Lc data] [Le].
 */
public class Apdu_Send {

    private final byte[] apdu;

    public Apdu_Send(byte[] apdu) {
        this.apdu = apdu;
    }

    public byte[] getApdu() {
        return apdu;
    }
}

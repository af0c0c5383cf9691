package com.imagpay;

import com.imagpay.ttl.TTLHandler;

import java.util.Arrays;

/**
 * Stand-in for the IC-card library (a device): the card in the slot is a memory card kept in
 * memory. Data goes in and out as hex text. The SLE4442 part has 256 bytes and a 3-byte PSC with 3
 * tries; the SLE4428 part 1024 bytes and a 2-byte PSC with 8 tries; writing needs the PSC, and
 * protected bytes are not written. The AT24 part is a plain EEPROM. With the reader closed every
 * call answers "" or false.
 */
public class Settings {

    private static final MemoryCard SLE4442 = new MemoryCard(256, 32, "FFFFFF", 3);
    private static final MemoryCard SLE4428 = new MemoryCard(1024, 1024, "FFFF", 8);
    private static final byte[] AT24 = new byte[2048];

    static {
        Arrays.fill(AT24, (byte) 0xFF);
    }

    private final TTLHandler handler;

    public Settings(TTLHandler handler) {
        this.handler = handler;
    }

    private boolean on() {
        return handler.isConnected();
    }

    public String readVersion() {
        return on() ? "IC-MEMORY-1.0" : "";
    }

    public String icDetect() {
        return on() ? "01" : "";
    }

    /** The SLE4442 answer to reset. */
    public String icReset() {
        return on() ? "A2131091" : "";
    }

    public String icOff() {
        if (!on())
            return "";
        SLE4442.verified = SLE4428.verified = false;
        return "9000";
    }

    /** The card number is kept in the first 8 bytes of the SLE4442 memory. */
    public String icCardNo() {
        return on() ? hex(SLE4442.memory, 0, 8) : "";
    }

    /** Only READ BINARY (B0): P1 P2 give the offset, the last byte the length. */
    public String getDataWithAPDU(Apdu_Send send) {
        if (!on())
            return "";
        byte[] apdu = send.getApdu();
        if (apdu.length < 5 || apdu[1] != (byte) 0xB0)
            return "6D00";
        int offset = ((apdu[2] & 0xff) << 8) | (apdu[3] & 0xff);
        int length = apdu[4] & 0xff;
        if (offset + length > SLE4442.memory.length)
            return "6B00";
        return hex(SLE4442.memory, offset, length) + "9000";
    }

    public boolean sle4442Init() { return on(); }
    public String sle4442SRD(int address, int length) { return on() ? SLE4442.read(address, length) : ""; }
    public boolean sle4442SWR(int address, int length, String data) { return on() && SLE4442.write(address, length, data); }
    public boolean sle4442CSC(String pass) { return on() && SLE4442.verify(pass); }
    public String sle4442RSC() { return on() && SLE4442.verified ? SLE4442.psc : ""; }
    public boolean sle4442WSC(String pass) { return on() && SLE4442.changePsc(pass); }
    public String sle4442RSTC() { return on() ? String.valueOf(SLE4442.tries) : ""; }
    public String sle4442PRD() { return on() ? SLE4442.protection(0, 32) : ""; }
    public boolean sle4442PWR(int address, int length, String pass) { return on() && SLE4442.protect(address, length, pass); }

    public boolean sle4428Init() { return on(); }
    public String sle4428SRD(int address, int length) { return on() ? SLE4428.read(address, length) : ""; }
    public boolean sle4428SWR(int address, int length, String data) { return on() && SLE4428.write(address, length, data); }
    public boolean sle4428CSC(String pass) { return on() && SLE4428.verify(pass); }
    public String sle4428RSC() { return on() && SLE4428.verified ? SLE4428.psc : ""; }
    public boolean sle4428WSC(String pass) { return on() && SLE4428.changePsc(pass); }
    public String sle4428RSTC() { return on() ? String.valueOf(SLE4428.tries) : ""; }
    public String sle4428PRD(int address, int length) { return on() ? SLE4428.protection(address, length) : ""; }
    public boolean sle4428PWR(int address, int length, String pass) { return on() && SLE4428.protect(address, length, pass); }

    public boolean at24Reset() { return on(); }

    public boolean at24Write(int address, int length, String pass, String data) {
        if (!on() || data.length() != length * 2 || address + length > AT24.length)
            return false;
        System.arraycopy(bytes(data), 0, AT24, address, length);
        return true;
    }

    public String at24Read(int address, int length, String pass) {
        return on() && address + length <= AT24.length ? hex(AT24, address, length) : "";
    }

    private static final class MemoryCard {
        final byte[] memory;
        final boolean[] locked;
        final int maxTries;
        String psc;
        int tries;
        boolean verified;

        MemoryCard(int size, int protectable, String psc, int maxTries) {
            memory = new byte[size];
            Arrays.fill(memory, (byte) 0xFF);
            locked = new boolean[protectable];
            this.psc = psc;
            this.maxTries = maxTries;
            tries = maxTries;
        }

        boolean inside(int address, int length) {
            return address >= 0 && length >= 0 && address + length <= memory.length;
        }

        String read(int address, int length) {
            return inside(address, length) ? hex(memory, address, length) : "";
        }

        boolean write(int address, int length, String data) {
            if (!verified || !inside(address, length) || data.length() != length * 2)
                return false;
            byte[] value = bytes(data);
            for (int i = 0; i < length; i++) {
                int at = address + i;
                if (at >= locked.length || !locked[at])
                    memory[at] = value[i];
            }
            return true;
        }

        /** A wrong PSC uses up a try; with none left the card stays locked. */
        boolean verify(String pass) {
            if (tries == 0)
                return false;
            verified = psc.equalsIgnoreCase(pass);
            tries = verified ? maxTries : tries - 1;
            return verified;
        }

        boolean changePsc(String pass) {
            if (!verified || pass.length() != psc.length())
                return false;
            psc = pass.toUpperCase();
            return true;
        }

        String protection(int address, int length) {
            StringBuilder bits = new StringBuilder();
            for (int i = address; i < address + length && i < locked.length; i++)
                bits.append(locked[i] ? '1' : '0');
            return bits.toString();
        }

        /** Protects bytes for good; as on the card, the data given must match what they hold. */
        boolean protect(int address, int length, String data) {
            if (!verified || address + length > locked.length || !read(address, length).equalsIgnoreCase(data))
                return false;
            Arrays.fill(locked, address, address + length, true);
            return true;
        }
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < offset + length; i++)
            text.append(String.format("%02X", data[i] & 0xff));
        return text.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}

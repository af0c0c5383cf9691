package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the terminal's serial port driver (a device). A device path such as /dev/ttyS2 maps
 * to the file of the same name in the folder given by the system property "serialport.dir": what
 * is written is appended to that file, and reading starts at its beginning. Without the property
 * there is no device and the port does not open.
 */
public class SerialPort {

    private final FileInputStream input;
    private final FileOutputStream output;

    /**
     * Unlike the real library, baudrate and flags set nothing here.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String folder = System.getProperty("serialport.dir");
        if (folder == null)
            throw new IOException("No serial device " + device);
        File file = new File(folder, device.getName());
        file.getParentFile().mkdirs();
        output = new FileOutputStream(file, true);
        input = new FileInputStream(file);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }
}

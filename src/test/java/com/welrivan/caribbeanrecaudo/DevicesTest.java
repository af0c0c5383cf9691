/*
 * Drives the POS terminal's device controllers and checks their effect through Ioctl line states,
 * returned codes and read strings. Each test gets its own temporary directory named in the
 * serialport.dir property, where the ID reader test writes the serial input the controller reads.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.MINEVEL.controllers.CashboxController;
import com.MINEVEL.controllers.ICcardController;
import com.MINEVEL.controllers.IDcardController;
import com.MINEVEL.controllers.LaserlightController;
import com.ctrl.gpio.Ioctl;
import com.synjones.idcard.IDCard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The POS terminal's devices. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private File ports;

    @Before
    public void plugPorts() throws Exception {
        // A fresh directory per test keeps port files from one test out of another.
        ports = Files.createTempDirectory("serial").toFile();
        System.setProperty("serialport.dir", ports.getPath());
    }

    @After
    public void unplugPorts() {
        // Cleared so the property does not outlast the test.
        System.clearProperty("serialport.dir");
    }

    @Test
    public void drawerPulsesItsLineAndTheLaserFollowsOpenAndClose() {
        assertEquals(0, CashboxController.getInstance().CashboxController_Controller());
        // The drawer line is back at 0 when the call returns.
        assertEquals(0, Ioctl.getState(16));
        assertEquals(0, LaserlightController.getInstance().LaserlightController_Open(5));
        // Opening the laser sets its line to 1, and closing sets it back to 0.
        assertEquals(1, Ioctl.getState(5));
        assertEquals(0, LaserlightController.getInstance().LaserlightController_Close(5));
        assertEquals(0, Ioctl.getState(5));
    }

    @Test
    public void icCardWritesOnlyAfterItsKeyAndCountsWrongKeys() {
        ICcardController ic = ICcardController.getInstance();
        // Before Open, reads return an empty string.
        assertEquals("", ic.ICcardController_sle4442SRD(0, 4));
        assertTrue(ic.ICcardController_Open(RuntimeEnvironment.getApplication()));
        assertEquals("A2131091", ic.ICcardController_icReset());
        assertTrue(ic.ICcardController_sle4442Init());
        // Writing before the key is presented fails.
        assertFalse(ic.ICcardController_sle4442SWR(0, 2, "CAFE"));
        assertFalse(ic.ICcardController_sle4442CSC("000000"));
        // A wrong key fails and the counter drops to 2; the right key brings it back to 3.
        assertEquals("2", ic.ICcardController_sle4442RSTC());
        assertTrue(ic.ICcardController_sle4442CSC("FFFFFF"));
        assertEquals("3", ic.ICcardController_sle4442RSTC());
        assertTrue(ic.ICcardController_sle4442SWR(0, 2, "CAFE"));
        // Reading three bytes from 0 returns the two written bytes followed by the third.
        assertEquals("CAFEFF", ic.ICcardController_sle4442SRD(0, 3));
        assertTrue(ic.ICcardController_Close());
        // After Close, reads again return an empty string.
        assertEquals("", ic.ICcardController_sle4442SRD(0, 3));
    }

    @Test
    public void idReaderReturnsTheCardOnItsSerialInput() throws Exception {
        // The input is a name and an ID number separated by a pipe, ending in a newline.
        Files.write(new File(ports, "ttyS3").toPath(), "ANA PEREZ|001-1234567-8\n".getBytes(StandardCharsets.UTF_8));
        IDcardController id = IDcardController.getInstance();
        assertEquals(0, id.IDcardController_Open(RuntimeEnvironment.getApplication(), 2));
        IDCard card = id.IDcardController_Read();
        assertEquals("ANA PEREZ", card.getName());
        assertEquals("001-1234567-8", card.getIDCardNo());
        assertEquals(0, id.IDcardController_Close());
    }
}

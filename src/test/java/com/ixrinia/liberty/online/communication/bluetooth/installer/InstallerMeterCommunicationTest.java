package com.ixrinia.liberty.online.communication.bluetooth.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The installer's connect job over classic Bluetooth: open the RFCOMM link, bring the meter into
 * transparent mode, read its serial number packet by packet and record the device for that meter.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerMeterCommunicationTest {

    private static final String SERIAL = "ABCD1234";

    @Test
    public void connectChannelThenGetSerialNoReadsTheMeterSerialNumber() throws Exception {
        TestHost.start();
        DBHelper.ResetAppUser(true);
        DBHelper.UpdateAppInfo(Enums.AppUserType.Installer, 42);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        InstallerMeterCommunication communication = new InstallerMeterCommunication(activity, Enums.CommunicationType.Bluetooth, device, 1L);

        AtomicBoolean connected = new AtomicBoolean();
        communication.connectChannel(() -> connected.set(true));
        waitFor(connected::get);
        assertTrue(communication.isConnected());

        ShadowBluetoothSocket socket = shadowOf(InstallerBluetoothCommunicationHelper.bluetoothSocket);
        Thread meter = new Thread(() -> answer(socket.getOutputStreamSink(), socket.getInputStreamFeeder()));
        meter.setDaemon(true);
        meter.start();

        AtomicBoolean done = new AtomicBoolean();
        communication.getSerialNo(() -> done.set(true));
        waitFor(done::get);

        assertEquals(SERIAL, communication.getMeterSerialNo());
        InstallerConsumerInfoTable consumer = AppController.GetInstallerConsumerByMeterNumber(42, SERIAL);
        assertEquals("00:11:22:33:44:55", consumer.getConnectedDeviceAddress());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The meter: answers the transparent-mode request and sends the serial in 4-byte packets, the
     * next one after each acknowledgement, each closed by the low byte of the chained CRC.
     */
    private static void answer(InputStream in, OutputStream out) {
        String hex = "";
        for (int i = 0; i < SERIAL.length(); i++) {
            hex += String.format("%02X", (int) SERIAL.charAt(i));
        }
        int packets = hex.length() / 8;
        int next = 0;
        int crc = 0;
        StringBuilder received = new StringBuilder();
        try {
            while (true) {
                received.append(String.format("%02X", in.read()));
                String text = received.toString();
                String reply = null;
                if (text.endsWith("55BB0144")) {
                    reply = "55CC0133";
                } else if (text.endsWith("E5FF10CD0D")) {
                    next = 0;
                    crc = 0;
                } else if (!(text.startsWith("E5D0") && text.length() == 10)) {
                    if (text.endsWith("55BB0243")) {
                        received.setLength(0);
                    }
                    continue;
                }
                received.setLength(0);
                if (reply == null) {
                    if (next >= packets) {
                        continue;
                    }
                    String body = "C81" + (packets - 1 - next) + "00" + hex.substring(next * 8, next * 8 + 8);
                    crc = Utils.generateChecksumCRC16(body, crc);
                    reply = body + String.format("%04X", crc).substring(2, 4);
                    next++;
                }
                out.write(Utils.hexStringToByteArray(reply));
                out.flush();
            }
        } catch (Exception e) {
            // the link closed
        }
    }
}

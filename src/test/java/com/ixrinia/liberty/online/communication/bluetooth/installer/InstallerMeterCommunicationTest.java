/*
 * Runs the installer connect path end to end under Robolectric. The test sets up an installer app
 * user with id 42 and builds an InstallerMeterCommunication for a remote device at a fixed
 * address. It then opens the classic Bluetooth channel, attaches a simulated meter to the
 * resulting socket's streams and runs the serial-number read. Both asynchronous steps report
 * through callbacks that only flip AtomicBooleans, and waitFor polls these while idling the main
 * looper. The final checks read the serial back from the communication object, and from the
 * installer consumer record stored under user 42.
 */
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
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import meter.ClassicMeter;
import meter.StandInMeter;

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
        // The user is reset and then typed as Installer with id 42; the same id is used at the end
        // to look up the consumer record by meter number.
        DBHelper.ResetAppUser(true);
        DBHelper.UpdateAppInfo(Enums.AppUserType.Installer, 42);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The device comes from a fixed address, and the last assertion expects exactly that
        // address to be stored as the connected device.
        InstallerMeterCommunication communication = new InstallerMeterCommunication(activity, Enums.CommunicationType.Bluetooth, device, 1L);

        AtomicBoolean connected = new AtomicBoolean();
        // The callback only sets a flag, so the test cannot go on until waitFor has seen it; the
        // connection check afterwards relies on that wait.
        communication.connectChannel(() -> connected.set(true));
        waitFor(connected::get);
        assertTrue(communication.isConnected());

        // The socket is read from a static field of the helper, so it can only be taken after the
        // connect has finished. Wiring the meter to the output sink and input feeder routes the
        // app's writes to the simulated meter and returns its answers as socket input.
        ShadowBluetoothSocket socket = shadowOf(InstallerBluetoothCommunicationHelper.bluetoothSocket);
        new ClassicMeter(new StandInMeter(SERIAL, 0)).start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        AtomicBoolean done = new AtomicBoolean();
        // The serial read is started only after the meter is attached; otherwise its requests
        // would go unanswered.
        communication.getSerialNo(() -> done.set(true));
        waitFor(done::get);

        assertEquals(SERIAL, communication.getMeterSerialNo());
        InstallerConsumerInfoTable consumer = AppController.GetInstallerConsumerByMeterNumber(42, SERIAL);
        assertEquals("00:11:22:33:44:55", consumer.getConnectedDeviceAddress());
    }

    /**
     * Polls at most 600 times, idling the main looper and sleeping 100 ms each round, which gives
     * a condition about 60 seconds. Work posted to the main thread runs between checks. The final
     * assert fails the test if the condition never held, instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}

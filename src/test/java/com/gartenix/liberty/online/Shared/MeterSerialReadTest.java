package com.gartenix.liberty.online.Shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.gartenix.liberty.online.Comms.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import meter.ClassicMeter;
import meter.StandInMeter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single-meter app's serial number read: Common brings the meter into transparent mode,
 * starts the reader, reads the serial number packet by packet over the RFCOMM socket and records
 * it for the paired device.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSerialReadTest {

    private final ExecutorService readers = Executors.newCachedThreadPool();

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        readers.shutdownNow();
    }

    @Test
    public void getMeterSerialNoReadsTheMeterSerialNumber() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(readers);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Common.bluetoothDevice = device;
        Common.bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Common.bluetoothSocket.connect();
        ShadowBluetoothSocket socket = shadowOf(Common.bluetoothSocket);
        new ClassicMeter(new StandInMeter("MTR1234", 0)).start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        assertEquals("MTR1234", new Common(activity).getMeterSerialNo(false));
        assertEquals("MTR1234", DBHelper.GetPairConnectInfoModel().getConnectedMeterSerialNumber());
    }
}

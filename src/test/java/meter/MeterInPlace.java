package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Puts a stand-in meter where the program's GATT calls end under Robolectric: the phone's adapter
 * is on, and a connection to the returned device reaches the meter's service; advertise hands the
 * meter's advertisement to the scans the app has running.
 */
public final class MeterInPlace {
    /** What answers the app's RFCOMM sockets: one classic meter at a time, so an earlier test's meter reads no later socket. */
    private static Thread answering;

    private MeterInPlace() {
    }

    public static BluetoothDevice place(final StandInMeter meter, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(meter.getSerialNumber());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            BluetoothGattService service = meter.service();
            link.addDiscoverableService(service);
            link.allowCharacteristicNotification(service.getCharacteristic(StandInMeter.NOTIFY));
            link.setGattCallback(meter.link(service, link.getGattCallback()));
            // the meter answers the connect request a moment later, as a device does
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                gatt.connect();
            }).start();
        });
        return device;
    }

    /** The meter advertises once: every running scan sees it. Returns how many scans saw it. */
    public static int advertise(StandInMeter meter, BluetoothDevice device) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(meter.advertisement()), -60, 0);
        int seen = 0;
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            seen++;
        }
        return seen;
    }

    /** The meter advertises until the condition holds (15 s at the most). */
    public static void advertiseUntil(StandInMeter meter, BluetoothDevice device, BooleanSupplier condition)
            throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            advertise(meter, device);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * The classic meter answers on each RFCOMM socket the app opens, read from where the app keeps
     * it; the meter answering before stops. Robolectric hands out one socket for good, where a phone
     * makes a new one each connect, and its close leaves the streams open, where a phone's link drops.
     */
    public static Thread serveSockets(StandInMeter meter, Supplier<BluetoothSocket> appSocket) {
        if (answering != null) {
            answering.interrupt();
        }
        Thread thread = new Thread(() -> {
            BluetoothSocket served = null;
            Thread link = null;
            boolean up = false;
            while (true) {
                try {
                    BluetoothSocket socket = appSocket.get();
                    if (socket != null && socket != served) {
                        served = socket;
                        up = false;
                        link = new ClassicMeter(meter).start(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
                        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
                    } else if (served != null && served.isConnected()) {
                        up = true;
                    } else if (up && link.isAlive()) {
                        link.interrupt();
                    }
                    Thread.sleep(10);
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        answering = thread;
        thread.start();
        return thread;
    }
}

package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Puts a stand-in meter where the program's GATT calls end under Robolectric: the phone's adapter
 * is on, and a connection to the returned device reaches the meter's service; advertise hands the
 * meter's advertisement to the scans the app has running.
 */
public final class MeterInPlace {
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
}

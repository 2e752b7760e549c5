/*
 * Starts and stops BLE advertising for a meter number in one of two payload layouts.
 * startAdvertise first checks the meter number. It then builds settings whose transmit power
 * depends on a stored per-meter flag, builds the payload, and starts advertising with a fresh
 * callback that reports Success or Error to the optional BLEInitializer. The IHD layout travels in
 * the adapter's device name, while BTCUBE sends an AES-encrypted block as manufacturer data.
 * Building either payload stops any running advertisement and clears the cached advertiser, so the
 * advertiser must be fetched again before starting.
 */
package com.ixrinia.liberty.online.communication.ble.advertiser;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;

import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleAdvertiser {

    /**
     * Cached from the adapter by initialize and set back to null by stopAdvertising, so it is
     * fetched again on the next start.
     */
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser = null;
    /**
     * Callback of the current advertisement. stopAdvertising needs this same instance to stop it,
     * and startAdvertise makes a new one for each start.
     */
    private AdvertiseCallback mAdvertiseCallback;
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * The start outcome arrives asynchronously after startAdvertising returns, so it reaches the
     * app only through setAdvertiseStatus, not through startAdvertise's return value.
     */
    private class SumoAdvertiseCallback extends AdvertiseCallback {

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            if (mBleInitializer != null) mBleInitializer.setAdvertiseStatus(AdvertiseStatus.Error);
            Timber.v("Advertising failed : %s", errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            if (mBleInitializer != null)
                mBleInitializer.setAdvertiseStatus(AdvertiseStatus.Success);
            Timber.v("Advertising successfully started");
        }
    }

    /**
     * Without a BLEInitializer, advertise success and failure are only logged.
     */
    public BleAdvertiser(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
        initialize();
    }

    private BLEInitializer mBleInitializer;

    public BleAdvertiser(BluetoothAdapter bluetoothAdapter, BLEInitializer bleInitializer) {
        mBluetoothAdapter = bluetoothAdapter;
        mBleInitializer = bleInitializer;
        initialize();
    }

    /**
     * Returns null only when the BTCUBE branch throws, and any type other than IHD or BTCUBE
     * yields empty data. Both branches stop the current advertisement and sleep 500 ms on the
     * calling thread, and IHD can block for up to about 10 more seconds in setName.
     */
    private AdvertiseData buildAdvertiseData(AdvertisingType advertisingType, String sumoNumber, String phoneNumber, String encKey) {

        Timber.v("Building advertise data for meter number : %s", sumoNumber);

        AdvertiseData.Builder mBuilder = new AdvertiseData.Builder();

        if (advertisingType == AdvertisingType.IHD) {

            Timber.v("In Ble Advertiser getPreference helper value is ===" + SharedPreferenceHelper.getInstance().getValue(sumoNumber + "_selectedDevice"));

            // Eight-byte name payload: 0x01, 0xFF, a device-type byte, the length 4, then the four
            // CRC bytes of the meter number.
            ByteBuffer bb = ByteBuffer.allocate(8);

            long temp = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(sumoNumber));
            ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            // The long from Crc32 is cut to its low 32 bits and written little-endian, e.g.
            // 0x12345678 is stored as 78 56 34 12.
            byteBuffer.putInt(0, (int) temp);
            bb.put(0, (byte) 1);
            bb.put(1, (byte) -1);

            // Freedom devices get 8 in the third byte, all others 3.
            if (SharedPreferenceHelper.getInstance().getValue(sumoNumber + "_selectedDevice") != null && Objects.equals(SharedPreferenceHelper.getInstance().getValue(sumoNumber + "_selectedDevice"), "Freedom"))
                bb.put(2, (byte) 8);
            else
                bb.put(2, (byte) 3);

            bb.put(3, (byte) byteBuffer.array().length);
            System.arraycopy(byteBuffer.array(), 0, bb.array(), 4, byteBuffer.array().length);

            // The eight bytes become a 16-character hex string, which setName writes as the
            // adapter name, and setIncludeDeviceName below puts that name into the advertisement.
            String deviceName = HexUtils.byteArrayToHexString(bb.array(), bb.array().length);
            // The current advertisement is stopped before the name changes. This call also sets
            // mBluetoothLeAdvertiser to null.
            stopAdvertising();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Timber.v("Set device name : %s", deviceName);
            setName(deviceName);


            mBuilder.setIncludeDeviceName(true);
        } else if (advertisingType == AdvertisingType.BTCUBE) {
            // BTCUBE sends 21 bytes of manufacturer data: 9, the meter number's CRC32 in
            // little-endian order (4 bytes), then the 16-byte encrypted block. Any exception here
            // is logged and no advertise data is returned.
            try {
                ByteBuffer bb = ByteBuffer.allocate(21);
                byte[] bytesSumoNumber = HexUtils.asciiStringToByteArray(sumoNumber);
                byte[] bytesPhoneNumber = HexUtils.asciiStringToByteArray(phoneNumber);

                long iCrcSumoNumber = CrcUtils.Crc32(bytesSumoNumber);
                long iCrcPhoneNumber = CrcUtils.Crc32(bytesPhoneNumber);

                ByteBuffer byteBufferSumoNumber = ByteBuffer.allocate(4);
                byteBufferSumoNumber = byteBufferSumoNumber.order(ByteOrder.LITTLE_ENDIAN);
                byteBufferSumoNumber.putInt(0, (int) iCrcSumoNumber);

                ByteBuffer byteBufferPhoneNumber = ByteBuffer.allocate(4);
                byteBufferPhoneNumber = byteBufferPhoneNumber.order(ByteOrder.LITTLE_ENDIAN);
                byteBufferPhoneNumber.putInt(0, (int) iCrcPhoneNumber);

                // 16-byte block that gets encrypted
                ByteBuffer bytebuffer = ByteBuffer.allocate(16);

                // Block layout: a length byte, the ASCII characters of phoneNumber, its CRC in
                // little-endian order, then zero padding up to 16 bytes. Length plus 5 must not
                // exceed 16, so at most 11 characters fit. For example, 10 characters fill bytes
                // 0-14 and leave byte 15 zero.
                bytebuffer.put(0, (byte) phoneNumber.length());
                byte[] temp = phoneNumber.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(temp, 0, bytebuffer.array(), 1, temp.length);
                System.arraycopy(byteBufferPhoneNumber.array(), 0, bytebuffer.array(), temp.length + 1,
                        byteBufferPhoneNumber.array().length);

                // encKey arrives as a hex string and is decoded into the key bytes.
                AESEncryptor aesEncryptor = new AESEncryptor(HexUtils.hexStringToByteArray(encKey));
                byte[] encryptedData = aesEncryptor.Encrypt(bytebuffer.array());

                bb.put(0, (byte) 9);
                System.arraycopy(byteBufferSumoNumber.array(), 0, bb.array(), 1, byteBufferSumoNumber.array().length);
                // The encrypted block starts at offset 5, after the type byte and the four meter
                // CRC bytes. A null result copies nothing and leaves bytes 5-20 zero.
                System.arraycopy(encryptedData, 0, bb.array(), byteBufferSumoNumber.array().length + 1, encryptedData == null ? 0 : encryptedData.length);

                // 65281 is 0xFF01, used as the manufacturer identifier for the 21-byte payload.
                mBuilder.addManufacturerData(65281, bb.array());
                stopAdvertising();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            mBuilder.setIncludeDeviceName(false);

        }
        return mBuilder.build();
    }

    /**
     * advData is the meter number. Its CRC printed as a decimal long, plus "_IHD", forms the
     * preference key, so a CRC of 305419896 gives "305419896_IHD". A stored "1" lowers power from
     * high to medium, and any other value, including a missing one, keeps high.
     */
    private AdvertiseSettings buildAdvertiseSettings(int timeout, String advData) {
        long temp = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(advData));
        String ihdDetect = SharedPreferenceHelper.getInstance().getValue(temp + "_IHD");
        AdvertiseSettings.Builder mBuilder = new AdvertiseSettings.Builder();

        int powerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
        if (ihdDetect != null && ihdDetect.equals("1")) {
            Timber.v("BleAdvertiser-> IHD was detected earlier so trasmitting in Medium power");
            powerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
        }

        mBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        mBuilder.setTxPowerLevel(powerLevel);
        mBuilder.setConnectable(true);
        // A timeout of zero or less leaves the builder default of no time limit. Positive values
        // are in milliseconds.
        if (timeout > 0)
            mBuilder.setTimeout(timeout);
        return mBuilder.build();
    }

    /**
     * Fetches the advertiser only when none is cached. It stays null when the adapter offers no LE
     * advertiser, which callers treat as not supported.
     */
    private void initialize() {
        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (mBluetoothLeAdvertiser == null) {
            Timber.i("Advertisement not supported");
        }
    }

    private boolean isAdvertisementSupported() {
        initialize();
        return mBluetoothLeAdvertiser != null;
    }

    /**
     * Uses the default adapter rather than the field. When the current name differs (ignoring
     * case), it retries every 500 ms for up to 10 s, setting the name only while the adapter is
     * enabled and stopping once getName reads it back. The calling thread blocks for that whole
     * time.
     */
    private void setName(String desiredName) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            Timber.i("BLE : Old name is: %s", mBluetoothAdapter.getName());
            if (!mBluetoothAdapter.getName().equalsIgnoreCase(desiredName)) {
                long endTimerMillis = System.currentTimeMillis() + 10000;
                boolean set = false;
                while (!set && System.currentTimeMillis() < endTimerMillis) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mBluetoothAdapter.isEnabled()) {
                        Timber.i("Trying to set new name: %s", desiredName);
                        mBluetoothAdapter.setName(desiredName);
                        if (desiredName.equalsIgnoreCase(mBluetoothAdapter.getName())) {
                            Timber.i("Updated BT Name to %s", mBluetoothAdapter.getName());
                            set = true;
                        } else Timber.i("Name still not set as desired");
                    } else {
                        Timber.i("Adapter not enabled yet");
                    }
                }
                if (!set) Timber.v("Unable to set name");
            }

        } else Timber.i("Adapter is null");
    }

    /**
     * Returns only the first-stage outcome: NotSupported, MeterNumberNotProvided, Error when the
     * data could not be built, or Initiated once startAdvertising is called. Success or failure of
     * the start itself comes later through the callback. countryInitial is passed on as the
     * phoneNumber argument of buildAdvertiseData.
     */
    public AdvertiseStatus startAdvertise(AdvertisingType advertisingType, int timeout, String meterNumber, String countryInitial, String encKey, boolean isScanAndAdvertise) {
        // With isScanAndAdvertise the early support check is skipped, but a missing advertiser
        // still ends in NotSupported further down.
        if (!isAdvertisementSupported() && !isScanAndAdvertise) {
            Timber.v("Advertisement not supported");
            return AdvertiseStatus.NotSupported;
        } else {
            if (meterNumber == null || meterNumber.isEmpty()) {
                Timber.i("Unable to start advertise : No meter number provided");
                return AdvertiseStatus.MeterNumberNotProvided;
            } else {
                if (timeout > 0)
                    Timber.v("Building advertise settings for " + meterNumber + " for " + timeout / 1000 + " seconds");
                AdvertiseSettings settings = buildAdvertiseSettings(timeout, meterNumber);
                AdvertiseData data = buildAdvertiseData(advertisingType, meterNumber, countryInitial, encKey);
                if (data == null) {
                    Timber.i("Unable to start advertise : advertise data could not be built");
                    return AdvertiseStatus.Error;
                }
                // Needed because buildAdvertiseData has just called stopAdvertising, which may
                // have set the advertiser to null.
                initialize();
                mAdvertiseCallback = new SumoAdvertiseCallback();
                if (mBluetoothLeAdvertiser != null) {
                    if (isScanAndAdvertise) {
                        Timber.v("Beacon Service : Starting advertisement for : %s", meterNumber);
                    } else {
                        Timber.v("Starting advertise");
                    }
                    mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
                    Timber.i("Advertising started");
                    return AdvertiseStatus.Initiated;
                } else {
                    return AdvertiseStatus.NotSupported;
                }
            }
        }


    }

    /**
     * Does nothing unless an advertisement was started through this object. Afterwards both
     * references are null, so a second call does nothing.
     */
    public void stopAdvertising() {
        Timber.v("Service: Stopping Advertising");
        if (mBluetoothLeAdvertiser != null && mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            mAdvertiseCallback = null;
            mBluetoothLeAdvertiser = null;
            Timber.i("Service: Advertising stopped");
        }
    }
}

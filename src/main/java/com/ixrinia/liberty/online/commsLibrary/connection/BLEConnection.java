/*
 * Drives one BLE GATT link to a device and exposes it as a blocking byte stream through
 * IConnection. The constructor releases any earlier link held in the shared static mGatt, then
 * connects on an AsyncTask. The GATT callback then discovers services and picks a notify and a
 * write characteristic from the configured service. On a background thread it runs the optional
 * authoriser over this connection before reporting onConnected or an error. Send splits outgoing
 * data into packets written to the write characteristic, while notifications append incoming bytes
 * to a buffer that Receive polls; on secure channels those bytes are decrypted in 16-byte
 * multiples. Each Send clears that buffer, so a reply can only be read after the send that prompts
 * it.
 */
package com.ixrinia.liberty.online.commsLibrary.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixrinia.liberty.online.common.BLEConnectionTimeouts;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IAuthorize;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IBleConnectionCallBack;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IEncryptor;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class BLEConnection implements IConnection {

    /**
     * Default payload size per outgoing packet, in bytes, kept when the constructor receives an
     * MTU of zero or less.
     */
    public static final int DefaultMTUSize = 20;
    /**
     * Most recently constructed instance; the discovery thread hands it to the authoriser and to
     * onConnected.
     */
    private static BLEConnection v3BLEConnection = null;
    /**
     * Delay in milliseconds before Disconnect's worker thread calls disconnect.
     */
    private final int disconnectTimeout = 10;
    private final Context context;
    private final BluetoothDevice bluetoothDevice;
    private final String uuid;
    /**
     * Static, so the GATT link is shared across instances: a new instance closes whatever link an
     * earlier one left here, and the disconnect callback nulls it after closing.
     */
    public static BluetoothGatt mGatt;
    /**
     * Two-character codes; a notify characteristic whose UUID characters at positions 2 and 3
     * start with one of these marks the channel as secure.
     */
    private final ArrayList<String> securedChar;
    private final ArrayList<String> nonSecuredChar;
    private final IBleConnectionCallBack iBleConnectionCallBack;
    private final BLEConnectionTimeouts bleTimeoutParameters;
    /**
     * Only the first two entries are read, as lowercase UUID prefixes that a characteristic must
     * start with to be considered.
     */
    private final ArrayList<String> availableChar;
    /**
     * Counts onServicesDiscovered calls for the current link so that only the first is processed.
     */
    private int serviceDiscoveryCount = 0;
    private boolean isConnected = false;
    private BluetoothGattCharacteristic mWriteCharacteristic = null;
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;
    /**
     * Plaintext receive buffer, filled by notifications and consumed by Receive from mReadIndex
     * onward.
     */
    private final ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
    /**
     * Ciphertext from secure notifications, kept whole; mBleEncDataReadIndex marks how much of it
     * has already been decrypted.
     */
    private final ByteArrayOutputStream mEncOutputStream = new ByteArrayOutputStream();
    private final IEncryptor encryptor;
    private boolean secureConnection = false;
    private final IAuthorize authoriser;
    private static final int FOUR_PASS_PACKET_SIZE = 20;
    /**
     * True only while the authoriser runs; it forces 20-byte packets in Send and stops incoming
     * data from being decrypted.
     */
    private boolean fourPassInProcess = false;
    /**
     * Payload bytes per packet on an unsecured channel outside authorisation.
     */
    private int MTU_SIZE = DefaultMTUSize;
    /**
     * Outgoing chunk size on a secure channel, and the block unit that incoming ciphertext must
     * reach before it is decrypted.
     */
    private final int SECURED_PACKET_SIZE = 16;
    private int mBleEncDataReadIndex = 0;
    private int mBleEncDataReadCount = 0;
    private int mReadIndex = 0;
    /**
     * Sleeps for connectionWaitingTime milliseconds on the calling thread, then only starts the
     * connect; the outcome arrives later through iBleConnectionCallBack.
     */
    public BLEConnection(
            Context context,
            BluetoothDevice bluetoothDevice,
            String uuid, ArrayList<String> availableChar,
            ArrayList<String> securedChar,
            ArrayList<String> nonSecuredChar,
            IEncryptor encryptor,
            int MTU, IBleConnectionCallBack iBleConnectionCallBack,
            IAuthorize authoriser,
            BLEConnectionTimeouts timeoutParameters) {
        Timber.v("BLEConnection-constructor");
        if (MTU > 0) {
            MTU_SIZE = MTU;
        }
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
        this.uuid = uuid;
        this.securedChar = securedChar;
        this.nonSecuredChar = nonSecuredChar;
        this.availableChar = availableChar;
        this.encryptor = encryptor;
        this.iBleConnectionCallBack = iBleConnectionCallBack;
        this.authoriser = authoriser;
        v3BLEConnection = this;
        this.bleTimeoutParameters = timeoutParameters;
        // Releases a link left by an earlier instance before opening a new one.
        if (mGatt != null) {
            Timber.v("intentionally calling mGatt.disconnect()");
            mGatt.close();
            mGatt.disconnect();
            mGatt = null;
        }
        Timber.v("mGatt is===%s", mGatt);
        //wait before opening a new GATT connection
        try {
            Thread.sleep(timeoutParameters.connectionWaitingTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new AsyncGattOperation().execute(AsyncGattOperationType.CONNECT_GATT);
    }

    /**
     * Turns notifications on or off locally and writes the matching value to every descriptor of
     * the characteristic, not only the client configuration one. Each descriptor write is issued
     * without waiting for the previous one to complete.
     */
    private void enableDisableNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt mGatt, boolean enable) {
        mGatt.setCharacteristicNotification(characteristic, enable);
        List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : descriptorList) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    private boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0x00;
    }

    /**
     * Writable if either the acknowledged or the no-response write property is set.
     */
    private boolean isCharacteristicWriteable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0x00;
    }

    /**
     * Returns at once. A worker thread waits disconnectTimeout milliseconds, then asks the link to
     * disconnect and clears isConnected. The GATT object is closed and nulled later, in the
     * STATE_DISCONNECTED callback. Nothing happens if no link exists.
     */
    @Override
    public void Disconnect() {
        try {
            Timber.v("Disconnect called");
            if (mGatt != null) {
                Thread th = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(disconnectTimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again because the link may have been dropped and nulled during
                        // the wait.
                        if (mGatt != null) {
                            Timber.i("Disconnecting now");
                            mGatt.disconnect();
                            isConnected = false;
                        }
                    }
                };
                th.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks, polling every 50 ms, until length unread bytes are buffered or
     * mDeviceReadWriteTimeOut milliseconds pass. Whatever is available, up to length, is copied
     * and consumed even on timeout, but true is returned only for a full read. With 8 bytes
     * buffered and length 10, the 8 bytes are copied, mReadIndex advances by 8 and the result is
     * false.
     */
    @Override
    public boolean Receive(byte[] buffer, int offset, int length) {
        if (!isConnected) return false;
        long timeOut = System.currentTimeMillis() + bleTimeoutParameters.mDeviceReadWriteTimeOut;
        int availableBytes = mOutputStream.size() - mReadIndex;
        while (availableBytes < length) {
            if (System.currentTimeMillis() > timeOut) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            availableBytes = mOutputStream.size() - mReadIndex;
        }

        int read = 0;
        if (availableBytes > 0) {
            read = Math.min(availableBytes, length);
            // toByteArray copies the whole buffer on each read; mReadIndex selects the unread
            // part.
            System.arraycopy(mOutputStream.toByteArray(), mReadIndex, buffer, offset, read);
            mReadIndex = mReadIndex + read;
        }

        return read == length;
    }

    private enum AsyncGattOperationType {
        CONNECT_GATT,
        DISCOVER_SERVICES
    }

    /**
     * Runs the connect and discovery calls off the thread that requested them.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncGattOperation extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... param) {
            AsyncGattOperationType operationType = (AsyncGattOperationType) param[0];
            Timber.tag("4pass").i(operationType.toString());
            switch (operationType) {
                case CONNECT_GATT:
                    Timber.tag("4pass").i("Connecting GATT");
                    Timber.v("Connecting to device : %s", bluetoothDevice.getAddress());
                    Timber.v("connectGatt with LE");
                    @SuppressLint("BluetoothAdapter")
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        // autoConnect is false, so the attempt is direct; transport 2 is
                        // BluetoothDevice.TRANSPORT_LE, forcing a Low Energy link.
                        mGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, 2);
                    } else {
                        // With the adapter missing or off, the failure is reported as a disconnect
                        // with status 0 and mGatt is left unchanged.
                        iBleConnectionCallBack.onDisconnected(0);
                    }
                    break;
                case DISCOVER_SERVICES:
                    // Needs mGatt from a prior connect; this operation is queued only from the
                    // STATE_CONNECTED callback.
                    mGatt.discoverServices();
                    break;
                default:
                    break;
            }
            return null;
        }

    }

    /**
     * Clears both receive buffers and their indexes first, so any unread reply from an earlier
     * exchange is discarded and the answer to this send starts at index 0. The number of bytes
     * sent is length minus offset; for offset 0 and length 45, all 45 bytes go out. Returns false
     * when not connected, when no write characteristic was found, or when any packet fails.
     */
    @Override
    public boolean Send(byte[] buffer, int offset, int length) {
        if (!isConnected) return false;
        try {
            mOutputStream.reset();
            mOutputStream.flush();
            mEncOutputStream.reset();
            mEncOutputStream.flush();
            mReadIndex = 0;
            mBleEncDataReadIndex = 0;
            mBleEncDataReadCount = 0;
        } catch (Exception e) {
            Timber.v("Error occurred while resetting streams before sending data");
            e.printStackTrace();
        }

        length = length - offset;
        boolean result = false;
        int allocatedBytes = 0;
        try {
            byte[] reponseData = new byte[length];
            Timber.v("Complete packet to send: %s", HexUtils.byteArrayToHexString(buffer, buffer.length));
            System.arraycopy(buffer, offset, reponseData, 0, length);
            if (mWriteCharacteristic != null) {
                // Packet size priority: authorisation uses 20 bytes, otherwise a secure channel
                // uses 16, otherwise MTU_SIZE. For 45 bytes at 20 per packet the loop sends 20, 20
                // and 5; at 16 per packet it sends 16, 16 and 13.
                int packet_size = MTU_SIZE;
                if(secureConnection){
                    packet_size = SECURED_PACKET_SIZE;
                }
                if(fourPassInProcess) packet_size =  FOUR_PASS_PACKET_SIZE;
                Timber.v("firstpacketsendDelay in milisecond is==%d", bleTimeoutParameters.firstPacketSendDelay);
                // Waits firstPacketSendDelay before the first write in both the split and the
                // single-packet path.
                Thread.currentThread().sleep(bleTimeoutParameters.firstPacketSendDelay);
                if (length > packet_size) {
                    do {
                        //the last packet carries only the remaining bytes
                        if (allocatedBytes + packet_size > length) {
                            packet_size = length - allocatedBytes;
                        }
                        byte[] tempPty = new byte[packet_size];
                        System.arraycopy(reponseData, allocatedBytes, tempPty, 0, packet_size);
                        Timber.v("Send: %s", HexUtils.byteArrayToHexString(tempPty, tempPty.length));
                        // Each packet is staged in the shared characteristic value and then
                        // written; a failed set or write ends the loop and makes Send return
                        // false.
                        result = mWriteCharacteristic.setValue(tempPty);
                        if (result) {
                            result = mGatt.writeCharacteristic(mWriteCharacteristic);
                        }
                        allocatedBytes += packet_size;
                        // The inter-packet delay applies only between packets, never after the
                        // last one.
                        if (allocatedBytes < length && result) {
                            Thread.currentThread().sleep((long) bleTimeoutParameters.interPacketSendDelayinMilliSecond);
                        }
                    } while (allocatedBytes < length && result);

                } else {
                    Timber.v("Send: %s", HexUtils.byteArrayToHexString(reponseData, reponseData.length));
                    result = mWriteCharacteristic.setValue(reponseData);
                    if (result) {
                        result = mGatt.writeCharacteristic(mWriteCharacteristic);
                        // Only when setValue succeeded, a single packet also waits
                        // firstPacketSendDelay after its write.
                        Thread.currentThread().sleep(bleTimeoutParameters.firstPacketSendDelay);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Handles link state, service discovery and incoming notifications for every connect attempt
     * made by this instance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Counts disconnects over the whole life of this instance; nothing resets it, so the ten
        // retries are shared across all connection attempts.
        private int disconnectCount = 0;

        // Only data from the chosen notify characteristic is buffered. On a secure channel outside
        // authorisation, ciphertext accumulates until the undecrypted span is a multiple of 16;
        // that span is then decrypted and appended as plaintext. For example, a 10-byte
        // notification waits; a following 6-byte one makes the span 16, which is decrypted and
        // appended, and mBleEncDataReadIndex moves to 16.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().compareTo(mNotifyCharacteristic.getUuid()) == 0) {
                byte[] tempResponse = characteristic.getValue();
                try {
                    Timber.v("Received : %s" , HexUtils.byteArrayToHexString(tempResponse, tempResponse.length));
                    if (secureConnection && !fourPassInProcess && encryptor != null) {
                        mEncOutputStream.write(tempResponse, 0, tempResponse.length);
                        mBleEncDataReadCount += tempResponse.length;
                        if ((mBleEncDataReadCount - mBleEncDataReadIndex) % SECURED_PACKET_SIZE == 0) {
                            byte[] tmp = mEncOutputStream.toByteArray();
                            int encLen = mBleEncDataReadCount - mBleEncDataReadIndex;
                            byte[] tmpBuff = new byte[encLen];
                            System.arraycopy(tmp, mBleEncDataReadIndex, tmpBuff, 0, encLen);
                            byte[] rawBytes = (encryptor != null) ? encryptor.Decrypt(tmpBuff) : tmpBuff;
                            mOutputStream.write(rawBytes, 0, encLen);
                            mBleEncDataReadIndex += encLen;
                        }
                    } else {
                        // Unsecured data and authorisation traffic are appended unchanged.
                        mOutputStream.write(tempResponse, 0, tempResponse.length);
                    }
                } catch (Exception e) {
                    Timber.tag("BleConnection").e("Length of data received: " + tempResponse.length + ", offset: " + mReadIndex + ", stream size: " + mOutputStream.size());
                    e.printStackTrace();
                }
            }
        }

        // On connect, sets isConnected and the shared Common.is_Gatt_connected flag, then queues
        // service discovery. On disconnect, the GATT object is closed and released first, and
        // status 133 with the shared flag set triggers a retry.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Timber.tag("4pass").i("GATT connected");
                    isConnected = true;
                    Timber.tag("4pass").i("Discovering services");
                    Common.is_Gatt_connected = true;
                    new AsyncGattOperation().execute(AsyncGattOperationType.DISCOVER_SERVICES);
                    break;

                case BluetoothGatt.STATE_DISCONNECTED: {
                    //close connected gatt connection
                    if (mGatt != null) {
                        mGatt.close();
                        mGatt = null;
                    }

                    disconnectCount++;
                    Timber.tag("4pass").i("Gatt disconnect occurred : %s", disconnectCount);
                    Timber.tag("4pass").i("Gatt disconnect occurred with status code: %s", status);

                    //retry the connection on status 133, waiting longer after each attempt
                    if (disconnectCount <= 10 && status == 133 && Common.is_Gatt_connected) {
                        // At most ten retries. The wait grows linearly: with
                        // connectionRetryWaitingTime 500, the third retry waits 1500 ms. The sleep
                        // runs on the callback thread.
                        Timber.tag("4pass").i("Re-attempting gatt connect in %s", bleTimeoutParameters.connectionRetryWaitingTime * disconnectCount);
                        try {
                            Thread.sleep(bleTimeoutParameters.connectionRetryWaitingTime * disconnectCount);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reset so that the discovery on the new link is processed.
                        serviceDiscoveryCount = 0;
                        new AsyncGattOperation().execute(AsyncGattOperationType.CONNECT_GATT);
                    } else {
                        Common.is_Gatt_connected = true;
                        // Any other disconnect, or status 133 after ten retries, is passed to the
                        // caller with its status code.
                        iBleConnectionCallBack.onDisconnected(status);
                    }
                }
                break;
                default: {
                    Timber.tag("4pass").i("Unknown GATT state occurred: %s", newState);
                }

            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @SuppressWarnings("unused")
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            serviceDiscoveryCount++;
            Timber.tag("4pass").i("Service discovered: %s", serviceDiscoveryCount);
            // Only the first discovery per connection is processed. serviceDiscoveryCount is reset
            // before a retried connection, so the discovery on the new link is processed again.
            if (serviceDiscoveryCount > 1) return;
            List<BluetoothGattService> serviceList = gatt.getServices();
            BluetoothGattService mService = gatt.getService(UUID.fromString(uuid));
            Timber.tag("4pass").i("Services discovered: %s", serviceList);

            List<BluetoothGattCharacteristic> gattCharacteristics;
            if (mService != null) {
                gattCharacteristics = mService.getCharacteristics();
                Timber.i("Total " + gattCharacteristics.size() + " found");
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    Timber.tag("4pass").i("Checking for characteristic: %s", characteristic.getUuid());
                    // A characteristic qualifies when its lowercase UUID starts with either of the
                    // first two availableChar prefixes. Notify capability wins, so a
                    // characteristic that can both notify and be written becomes the notify
                    // characteristic. When several qualify, the last one checked of each kind is
                    // kept.
                    if ((characteristic.getUuid().toString().toLowerCase().startsWith(availableChar.get(0)) ||
                            characteristic.getUuid().toString().toLowerCase().startsWith(availableChar.get(1)))) {
                        if (isCharacteristicNotifiable(characteristic)) {
                            Timber.tag("4pass").i("Read characteristic found: %s", characteristic.getUuid());
                            for (String str : securedChar) {
                                // Characters 2 and 3 of the UUID string are compared against each
                                // secure code; one match sets secureConnection, which stays set
                                // for this instance.
                                if (characteristic.getUuid().toString().toLowerCase().substring(2, 4).startsWith(str)) {
                                    Timber.tag("4pass").i("Channel is secure");
                                    secureConnection = true;
                                    break;
                                }
                            }
                            mNotifyCharacteristic = characteristic;
                            enableDisableNotification(mNotifyCharacteristic, gatt, true);
                        } else if (isCharacteristicWriteable(characteristic)) {
                            Timber.tag("4pass").i("write characteristic found: %s", characteristic.getUuid());
                            mWriteCharacteristic = characteristic;
                            // Writes go out without acknowledgement; Send paces its packets with
                            // its own delays.
                            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }
                    }
                }
            } else {
                Timber.v("Service not found");
                // When the service is missing, the link is torn down, ServiceNotFound is reported
                // and nothing further runs.
                Disconnect();
                Timber.tag("4pass").i("Service with UUID: " + uuid + " not found");
                iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.ServiceNotFound);
                return;
            }
            // Runs setup and authorisation on a separate thread so that this callback returns.
            // authorize then drives Send and Receive, whose replies arrive through
            // onCharacteristicChanged while it waits.
            new Thread() {
                public void run() {
                    if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
                        try {
                            // One second passes before high connection priority is requested and
                            // authorisation starts.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //request connection priority
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        if (authoriser != null) {
                            if (!secureConnection) {
                                Timber.tag("4pass").v("Security is disabled");
                                Timber.tag("4pass").i("Switching to default keys for authentication");
                                // An unsecured channel authenticates with the authoriser's default
                                // key.
                                authoriser.switchToDefaultKey();
                            } else {
                                Timber.tag("4pass").v("Security is enabled");
                            }
                            Timber.tag("4pass").i("Starting 4 pass");
                            // Set around authorize so the exchange uses 20-byte packets and
                            // unencrypted reception; it is cleared on success or failure as long
                            // as authorize returns normally.
                            fourPassInProcess = true;
                            boolean authorisation = authoriser.authorize(v3BLEConnection);
                            fourPassInProcess = false;
                            Timber.tag("4pass").i("4 pass completed: %s", authorisation);
                            if (authorisation) {
                                iBleConnectionCallBack.onConnected(secureConnection, v3BLEConnection);
                            } else {
                                Timber.v("Not authorized");
                                Disconnect();
                                iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.FourPassAuthFailure);
                            }
                        } else {
                            Timber.tag("4pass").i("Channel established");
                            iBleConnectionCallBack.onConnected(secureConnection, v3BLEConnection);
                        }
                    } else {
                        // Without both a notify and a write characteristic, the link is dropped
                        // and ReadWriteCharacteristicNotFound is reported.
                        Disconnect();
                        Timber.tag("4pass").i("Read or write characteristic not found");
                        iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.ReadWriteCharacteristicNotFound);
                    }
                }
            }.start();
        }
    };
}

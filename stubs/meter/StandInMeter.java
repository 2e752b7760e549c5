/*
 * Stand-in for the smart meter (a device, not rebuilt): a plain prepaid electricity meter on the
 * far end of the program's BLE link. It advertises the CRC of its serial number and its events,
 * offers the meter service with one notify and one write characteristic, runs the meter's side of
 * the four-pass authentication, and answers the DLMS frames (HDLC, client 31 to server 1) the
 * program writes: SNRM, AARQ, GET of its meter data (account information, token history,
 * balance), ACTION of the token gateway and of the meter data's methods (connect supply,
 * acknowledge event, the WAN module's commissioning commands), DISC. Every answer is built from
 * its own state: serial number, balance, total credit, events, the four-pass key, its supply
 * switch, its WAN module (commissioning mode, antenna, network found), the tokens it
 * takes (those made for it with the vending key it shares with the utility, VendingKey, and any
 * it is told of through issue) and its token log: such a token changes the balance (or switches
 * the supply) once, a token in the log is rejected as used, any other token fails authentication.
 * A decommission token makes the meter's settlement code (its remaining credit, made with the
 * vending key), which it then answers among its meter-generated codes.
 * The program's own classes check and build what is shared with it: CRC16 for the HDLC checks,
 * CryptoUtil for the four-pass crypto, CrcUtils for the advertised serial number, Ble4PassAck.
 * A test puts it in place of the GATT server and advertiser that Robolectric's Bluetooth shadows
 * reach (src/test/java/meter/MeterInPlace).
 */
package meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.CRC16;
import com.ixrinia.liberty.online.communication.ble.Ble4PassAck;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class StandInMeter {
    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Bytes per notification (default ATT MTU less its header). */
    private static final int MTU = 20;
    /** HDLC addresses with their closing bit: the meter is server 1, the app client 31. */
    private static final byte SERVER = 0x03;
    private static final byte CLIENT = 0x3F;
    private static final int MAX_INFO_FIELD = 512;
    private static final int WINDOW = 1;
    private static final int MAX_APDU = 1024;
    /** get, set, action, selective access, block transfer with get. */
    private static final byte[] CONFORMANCE = {0x00, 0x18, 0x1D};
    private static final int CLASS_METER_DATA = 0x7000;
    private static final int CLASS_TOKEN_GATEWAY = 115;
    private static final byte[] OBIS_METER_DATA = {0, 0, 96, 80, 0, (byte) 255};
    private static final byte[] OBIS_TOKEN_GATEWAY = {0, 0, 19, 40, 0, (byte) 255};
    /** Token transfer status: how far the meter got with a token ... */
    private static final int FORMAT_OK = 0;
    private static final int AUTHENTICATION_OK = 1;
    private static final int VALIDATION_OK = 2;
    /** ... and the outcome bit it sets. */
    static final int TRANSACTION_SUCCESSFUL = 0;
    private static final int AUTHENTICATION_FAIL = 1;
    static final int DUPLICATE_TRANSACTION = 2;

    private final String serialNumber;
    private final String currency = "INR";
    /** The meter counts money in 1/100000 of the currency: 1000 to its lower unit (1/100). */
    static final long UNITS_PER_LOWER_UNIT = 1000;
    private long balance;
    private long totalCashAdded;
    private long pricePerUnit = 100;
    /** The channel offers no security, so the four-pass runs on the default (all-zero) key. */
    private final byte[] fourPassKey = new byte[16];
    private final Map<String, Long> issuedTokens = new HashMap<>();
    /** Accepted tokens, latest first. */
    private final List<Transaction> tokenLog = new ArrayList<>();
    /** The settlement code made when the meter was decommissioned; empty until then. */
    private String settlementCode = "";
    /** Supply switch: 0 closed, 1 open, 2 armed (closes when the consumer confirms). */
    private int switchStatus;
    private static final int LOAD_WATTS = 1200;
    /** The event the meter raises while its switch is armed. */
    private static final int EVENT_ARM = 20;
    /** Energy used today, yesterday, in the last 7 days and this month, in Wh. */
    private final long[] usage = {3200, 4100, 27500, 61800};
    /** Maximum load limits of the mains and DG supply, in W. */
    private static final long MAINS_MAXIMUM_LOAD = 6000;
    private static final long DG_MAXIMUM_LOAD = 3000;
    /**
     * Reduced-supply load limits of mains and DG (W) and the half-hours of the day the reduced
     * supply starts and ends: set by a load limit configuration, four short tokens in this order.
     */
    private final long[] reducedLoad = {4000, 2000, 36, 44};
    private final List<Long> loadLimitParts = new ArrayList<>();
    /** The meter data object's method that carries the WAN module's commands, and their ids. */
    private static final int METHOD_WAN_MODULE = 3;
    private static final int WAN_START = 0x0E;
    private static final int WAN_IS_READY = 0x0F;
    private static final int WAN_NETWORK = 0x10;
    private static final int WAN_SWITCH_ANTENNA = 0x11;
    private static final int WAN_END = 0x12;
    /** The module's acknowledgements. */
    private static final int WAN_DONE = 0;
    private static final int WAN_UNKNOWN_ERROR = 1;
    private static final int WAN_ALREADY_COMMISSIONED = 3;
    /**
     * The module's checks that fail with no network (bit n: check n): IP address, network
     * registration, the head end over UDP, and the head end's checks of gateway and meter.
     */
    private static final long WAN_NO_NETWORK_CHECKS = 1 << 2 | 1 << 3 | 1 << 4 | 1 << 7 | 1 << 8;
    private static final String WAN_OPERATOR = "40445";
    /** Network quality (0 none to 3 good) on the internal and the external antenna. */
    private final int[] wanSignal = {3, 3};
    /** Antenna in use: 0 internal, 1 external. */
    private int wanAntenna;
    private boolean wanCommissioning;
    private boolean wanInstalled;
    private String wanSiteId;
    private int wanUpdates;
    /** Events as a bitmap (bit n: event n), and the sequence number that marks a change. */
    private long events;
    private int eventSequence;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();
    private byte[] appRandom;
    private byte[] meterRandom;
    private int sendSequence;

    public StandInMeter(String serialNumber, long balance) {
        this.serialNumber = serialNumber;
        this.balance = balance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public synchronized long getBalance() {
        return balance;
    }

    /** A token the utility vended for this meter, worth credit in the meter's currency unit. */
    public synchronized void issue(String token, long credit) {
        issuedTokens.put(token.replace(" ", ""), credit);
    }

    /**
     * What the meter advertises: flags, then manufacturer data (company id 0xFFFF) with its event
     * sequence number, the CRC-32 of its serial number, its status word (0: a meter in normal
     * mode, event frame in plain) and its event frame (frame type 1, then the 64-bit event
     * bitmap), little-endian.
     */
    public synchronized byte[] advertisement() {
        long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(serialNumber));
        byte[] advertisement = new byte[]{0x02, 0x01, 0x06,
                0x15, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) eventSequence,
                (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24),
                0x00, 0x00,
                0x0A, 0x00, 0x01, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 8; i++) {
            advertisement[17 + i] = (byte) (events >> (8 * i));
        }
        return advertisement;
    }

    /** The meter stands where its WAN module finds no network, on either antenna. */
    public synchronized void outOfWanCoverage() {
        Arrays.fill(wanSignal, 0);
    }

    /** The meter records an event (its number in the event bitmap) and advertises it anew. */
    public synchronized void raise(int event) {
        events |= 1L << event;
        eventSequence = (eventSequence + 1) & 0x0F;
    }

    /** The meter's GATT service: notifications to the app on NOTIFY, writes from it on WRITE. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /**
     * The link between the app's GATT callback and the meter: link events pass through, every
     * write reaches the meter, and its answer goes back as notifications.
     */
    public BluetoothGattCallback link(final BluetoothGattService service, final BluetoothGattCallback app) {
        final BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    reset();
                }
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] reply = receive(characteristic.getValue());
                for (int i = 0; reply != null && i < reply.length; i += MTU) {
                    notify.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + MTU)));
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
        };
    }

    private synchronized void reset() {
        received.reset();
        appRandom = null;
        meterRandom = null;
        sendSequence = 0;
        loadLimitParts.clear();
    }

    /** Collects written bytes; once a whole message is in, returns the meter's answer (or null). */
    synchronized byte[] receive(byte[] data) {
        received.write(data, 0, data.length);
        byte[] in = received.toByteArray();
        if (in.length == 0) {
            return null;
        }
        int length;
        if ((in[0] & 0xFF) == 0x7E) {
            if (in.length < 3) {
                return null;
            }
            length = (((in[1] & 0x07) << 8) | (in[2] & 0xFF)) + 2;
        } else {
            if (in.length < 4) {
                return null;
            }
            length = 4 + (in[2] & 0xFF);
        }
        if (in.length < length) {
            return null;
        }
        received.reset();
        byte[] message = Arrays.copyOf(in, length);
        return (message[0] & 0xFF) == 0x7E ? hdlc(message) : fourPass(message);
    }

    // ---------------------------------------------------------------------------------------
    // Four-pass authentication, meter side
    // ---------------------------------------------------------------------------------------

    private byte[] fourPass(byte[] request) {
        byte[] payload = Arrays.copyOfRange(request, 4, request.length);
        switch (request[0]) {
            case 1:
                if (payload.length != 16) {
                    return fourPassFrame(5, Ble4PassAck.InvalidMessageFormat, new byte[0]);
                }
                appRandom = payload;
                meterRandom = new byte[16];
                random.nextBytes(meterRandom);
                return fourPassFrame(2, Ble4PassAck.SuccessAck, meterRandom);
            case 3:
                if (meterRandom == null || payload.length != 16) {
                    return fourPassFrame(5, Ble4PassAck.InvalidMessageFormat, new byte[0]);
                }
                byte[] echoed = CryptoUtil.aesDecrypt(fourPassKey, new byte[16], payload);
                if (!Arrays.equals(meterRandom, echoed)) {
                    return fourPassFrame(5, Ble4PassAck.KeyMismatch, new byte[0]);
                }
                return fourPassFrame(4, Ble4PassAck.SuccessAck, CryptoUtil.aesEncrypt(fourPassKey, new byte[16], appRandom, false));
            default:
                return fourPassFrame(5, Ble4PassAck.InvalidMessageFormat, new byte[0]);
        }
    }

    private static byte[] fourPassFrame(int pass, Ble4PassAck ack, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) pass;
        frame[1] = ack.getValue();
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    // ---------------------------------------------------------------------------------------
    // HDLC
    // ---------------------------------------------------------------------------------------

    private static int check(byte[] data, int offset, int length) {
        return CRC16.CRC16_ccitt(data, offset, length) ^ 0xFFFF;
    }

    private static boolean checks(byte[] frame, int end) {
        int value = check(frame, 1, end - 1);
        return (frame[end] & 0xFF) == (value & 0xFF) && (frame[end + 1] & 0xFF) == (value >> 8);
    }

    private byte[] hdlc(byte[] frame) {
        if (frame.length < 9 || frame[3] != SERVER || frame[4] != CLIENT || !checks(frame, 6)) {
            Timber.v("Meter drops a frame not for it or damaged");
            return null;
        }
        int control = frame[5] & 0xFF;
        if (control == 0x93 || control == 0x53) {   // SNRM, DISC: the link (re)starts
            sendSequence = 0;
            return frame(0x73, control == 0x93 ? linkParameters() : new byte[0]);
        }
        if ((control & 0x01) != 0 || frame.length < 14 || !checks(frame, frame.length - 3)) {
            return null;
        }
        byte[] apdu = Arrays.copyOfRange(frame, 11, frame.length - 3);   // after E6 E6 00
        byte[] answer = cosem(apdu);
        if (answer == null) {
            return null;
        }
        byte[] info = new byte[answer.length + 3];
        info[0] = (byte) 0xE6;
        info[1] = (byte) 0xE7;
        System.arraycopy(answer, 0, info, 3, answer.length);
        int receiveSequence = ((control >> 1) + 1) & 7;
        byte[] reply = frame((receiveSequence << 5) | 0x10 | (sendSequence << 1), info);
        sendSequence = (sendSequence + 1) & 7;
        return reply;
    }

    private static byte[] linkParameters() {
        return new byte[]{(byte) 0x81, (byte) 0x80, 0x14,
                0x05, 0x02, (byte) (MAX_INFO_FIELD >> 8), (byte) MAX_INFO_FIELD,
                0x06, 0x02, (byte) (MAX_INFO_FIELD >> 8), (byte) MAX_INFO_FIELD,
                0x07, 0x04, 0, 0, 0, WINDOW,
                0x08, 0x04, 0, 0, 0, WINDOW};
    }

    private static byte[] frame(int control, byte[] info) {
        int length = 7 + (info.length > 0 ? info.length + 2 : 0);
        byte[] frame = new byte[length + 2];
        int i = 0;
        frame[i++] = 0x7E;
        frame[i++] = (byte) (0xA0 | (length >> 8));
        frame[i++] = (byte) length;
        frame[i++] = CLIENT;
        frame[i++] = SERVER;
        frame[i++] = (byte) control;
        int hcs = check(frame, 1, i - 1);
        frame[i++] = (byte) hcs;
        frame[i++] = (byte) (hcs >> 8);
        if (info.length > 0) {
            System.arraycopy(info, 0, frame, i, info.length);
            i += info.length;
            int fcs = check(frame, 1, i - 1);
            frame[i++] = (byte) fcs;
            frame[i++] = (byte) (fcs >> 8);
        }
        frame[i] = 0x7E;
        return frame;
    }

    // ---------------------------------------------------------------------------------------
    // COSEM
    // ---------------------------------------------------------------------------------------

    private byte[] cosem(byte[] apdu) {
        switch (apdu[0] & 0xFF) {
            case 0x60:
                return associate(apdu);
            case 0xC0:
                return get(apdu);
            case 0xC3:
                return action(apdu);
            default:
                Timber.v("Meter does not serve APDU %02X", apdu[0]);
                return null;
        }
    }

    /** AARE: the asked application context accepted, conformance as both sides offer it. */
    private static byte[] associate(byte[] aarq) {
        byte[] context = null;
        byte[] proposed = CONFORMANCE;
        for (int i = 2; i + 1 < aarq.length; i += 2 + (aarq[i + 1] & 0xFF)) {
            int tag = aarq[i] & 0xFF;
            if (tag == 0xA1) {
                context = Arrays.copyOfRange(aarq, i, i + 2 + (aarq[i + 1] & 0xFF));
            } else if (tag == 0xBE) {
                // user-information: octet string holding the xDLMS InitiateRequest
                byte[] initiate = Arrays.copyOfRange(aarq, i + 4, i + 2 + (aarq[i + 1] & 0xFF));
                for (int k = 0; k + 6 < initiate.length; k++) {
                    if (initiate[k] == 0x5F && initiate[k + 1] == 0x1F) {
                        proposed = Arrays.copyOfRange(initiate, k + 4, k + 7);
                    }
                }
            }
        }
        if (context == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(context, 0, context.length);
        write(body, 0xA2, 0x03, 0x02, 0x01, 0x00);                    // result: accepted
        write(body, 0xA3, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x00);        // diagnostic: null
        write(body, 0xBE, 0x10, 0x04, 0x0E, 0x08, 0x00, 0x06, 0x5F, 0x1F, 0x04, 0x00,
                proposed[0] & CONFORMANCE[0], proposed[1] & CONFORMANCE[1], proposed[2] & CONFORMANCE[2],
                MAX_APDU >> 8, MAX_APDU & 0xFF, 0x00, 0x07);
        ByteArrayOutputStream aare = new ByteArrayOutputStream();
        write(aare, 0x61, body.size());
        aare.write(body.toByteArray(), 0, body.size());
        return aare.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int... values) {
        for (int value : values) {
            out.write(value);
        }
    }

    private static int classId(byte[] apdu) {
        return ((apdu[3] & 0xFF) << 8) | (apdu[4] & 0xFF);
    }

    private static boolean isObject(byte[] apdu, int classId, byte[] obis) {
        return classId(apdu) == classId && Arrays.equals(obis, Arrays.copyOfRange(apdu, 5, 11));
    }

    /** Get-Response-Normal with the attribute's data, or object-undefined. */
    private byte[] get(byte[] apdu) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, 0xC4, 0x01, apdu[2] & 0xFF);
        byte[] data = isObject(apdu, CLASS_METER_DATA, OBIS_METER_DATA) ? meterData(apdu[11] & 0xFF) : null;
        if (data == null) {
            write(out, 0x01, 0x04);
        } else {
            write(out, 0x00);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private byte[] meterData(int attribute) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (attribute) {
            case 4: {   // account information
                byte[] currencyBytes = currency.getBytes(StandardCharsets.US_ASCII);
                write(out, 0x02, 0x09);
                write(out, 0x12, 0x00, 0x00);                          // version
                write(out, 0x0A, currencyBytes.length);
                out.write(currencyBytes, 0, currencyBytes.length);
                doubleLong(out, 0x05, balance);
                write(out, 0x16, balance > 0 ? 0 : 1);                  // account state
                doubleLong(out, 0x06, totalCashAdded);
                write(out, 0x12, 0x00, 0x00);                          // estimated days left
                doubleLong(out, 0x06, 0);                              // estimated cost per hour
                write(out, 0x12, (int) (pricePerUnit >> 8) & 0xFF, (int) pricePerUnit & 0xFF);
                doubleLong(out, 0x06, 0);                              // debt remaining
                return out.toByteArray();
            }
            case 5: {   // UTRN history: the token log
                write(out, 0x02, 0x02, 0x12, 0x00, 0x00, 0x01, tokenLog.size());
                for (Transaction transaction : tokenLog) {
                    byte[] utrn = transaction.utrn.getBytes(StandardCharsets.US_ASCII);
                    write(out, 0x02, 0x03);
                    doubleLong(out, 0x06, transaction.secondsSince2000);
                    doubleLong(out, 0x05, transaction.amount);
                    write(out, 0x0A, utrn.length);
                    out.write(utrn, 0, utrn.length);
                }
                return out.toByteArray();
            }
            case 9:     // account balance
                doubleLong(out, 0x05, balance);
                return out.toByteArray();
            case 2: {   // general information (version 1)
                byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
                write(out, 0x02, 0x14, 0x12, 0x00, 0x01, 0x09, serial.length);   // serial and tariff name: octets
                out.write(serial, 0, serial.length);
                doubleLong(out, 0x06, Transaction.now());
                write(out, 0x09, 0x02, 'T', '1', 0x12, 0x00, 0x01, 0x16, 0x01);   // tariff name, id, block
                write(out, 0x09, 0x08);
                for (int i = 7; i >= 0; i--) {   // event 0 is the last byte's lowest bit
                    out.write((int) (events >> (8 * i)) & 0xFF);
                }
                write(out, 0x12, tokenLog.size() >> 8, tokenLog.size() & 0xFF, 0x12, 0x00, 0x00);
                write(out, 0x12, 0x00, 0x01, 0x12, 0x00, 0x00, 0x16, 0x00, 0x16, 0x00);   // tariffs, mains, prepaid
                doubleLong(out, 0x06, MAINS_MAXIMUM_LOAD);
                doubleLong(out, 0x06, DG_MAXIMUM_LOAD);
                doubleLong(out, 0x06, reducedLoad[0]);
                doubleLong(out, 0x06, reducedLoad[1]);
                write(out, 0x11, (int) reducedLoad[2], 0x11, (int) reducedLoad[3]);
                return out.toByteArray();
            }
            case 3: {   // electrical parameters (version 0): load, energy, maximum demand, voltages
                write(out, 0x02, 0x07, 0x12, 0x00, 0x00);
                doubleLong(out, 0x06, supplyConnected() ? LOAD_WATTS : 0);
                write(out, 0x16, 0x01);                                // active import total
                doubleLong(out, 0x06, usage[3]);
                doubleLong(out, 0x06, LOAD_WATTS);
                doubleLong(out, 0x06, Transaction.now());
                write(out, 0x02, 0x05, 0x0F, 0x00, 0x16, 35, 0x12, 0x00, supplyConnected() ? 230 : 0, 0x12, 0x00, 0x00, 0x12, 0x00, 0x00);
                return out.toByteArray();
            }
            case 6:     // supply switch: status and off reason (bit 0: credit, bit 1: utility)
                write(out, 0x02, 0x03, 0x12, 0x00, 0x00, 0x16, switchStatus, 0x09, 0x01, switchStatus == 0 ? 0 : balance > 0 ? 2 : 1);
                return out.toByteArray();
            case 7: {   // meter-generated codes: the billing (ABC) code carries the balance; no refund code
                byte[] code = VendingKey.token(serialNumber, tokenLog.size(), VendingKey.OTHER, Math.max(0, balance))
                        .getBytes(StandardCharsets.US_ASCII);
                byte[] settlement = settlementCode.getBytes(StandardCharsets.US_ASCII);
                write(out, 0x02, 0x04, 0x12, 0x00, 0x00, 0x0A, code.length);
                out.write(code, 0, code.length);
                write(out, 0x0A, 0x00, 0x0A, settlement.length);
                out.write(settlement, 0, settlement.length);
                return out.toByteArray();
            }
            case 8:     // HAN diagnostics
                write(out, 0x02, 0x09, 0x12, 0x00, 0x00, 0x0A, 0x03, '1', '.', '0', 0x10, 0xFF, 0xC4,
                        0x12, 0x00, 0x00, 0x12, 0x00, 0x00, 0x12, 0x00, 0x00, 0x12, 0x00, 0x00, 0x12, 0x00, 0x00, 0x12, 0x00, 0x00);
                return out.toByteArray();
            case 11:    // energy used today, yesterday, the last 7 days and this month (Wh); no bills
            case 12:    // and what it cost
            case 15:    // the same on the DG supply, which this meter never ran on
            case 16:
                write(out, 0x02, 0x06, 0x12, 0x00, 0x00);
                for (long used : usage) {
                    doubleLong(out, 0x06, attribute > 12 ? 0 : attribute == 11 ? used : used * pricePerUnit / 1000);
                }
                write(out, 0x01, 0x00);
                return out.toByteArray();
            default:
                return null;
        }
    }

    public synchronized boolean supplyConnected() {
        return switchStatus == 0;
    }

    private static void doubleLong(ByteArrayOutputStream out, int type, long value) {
        write(out, type, (int) (value >> 24) & 0xFF, (int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF, (int) value & 0xFF);
    }

    /** Action-Response-Normal: the token gateway's transfer result (status code, outcome bits). */
    private byte[] action(byte[] apdu) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, 0xC7, 0x01, apdu[2] & 0xFF);
        if (isObject(apdu, CLASS_METER_DATA, OBIS_METER_DATA) && apdu.length > 13) {
            byte[] parameters = Arrays.copyOfRange(apdu, 13, apdu.length);
            byte[] data = apdu[11] == METHOD_WAN_MODULE ? wanModule(parameters)
                    : new byte[]{0x16, (byte) meterDataMethod(apdu[11], parameters)};
            write(out, 0x00, 0x01, 0x00);
            out.write(data, 0, data.length);
            return out.toByteArray();
        }
        if (!isObject(apdu, CLASS_TOKEN_GATEWAY, OBIS_TOKEN_GATEWAY) || apdu[11] != 1
                || apdu.length < 15 || apdu[13] != 0x09) {
            write(out, 0x0B, 0x00);   // object-unavailable, no data
            return out.toByteArray();
        }
        byte[] token = Arrays.copyOfRange(apdu, 15, 15 + (apdu[14] & 0xFF));
        int code;
        int outcome;
        String number = tokenNumber(token);
        outcome = number.length() < 20 ? loadLimitPart(Long.parseLong(number)) : redeem(number);
        code = outcome == TRANSACTION_SUCCESSFUL ? VALIDATION_OK
                : outcome == DUPLICATE_TRANSACTION ? AUTHENTICATION_OK : FORMAT_OK;
        write(out, 0x00, 0x01, 0x00, 0x02, 0x02, 0x16, code, 0x04, 0x08, 1 << outcome);
        return out.toByteArray();
    }

    /**
     * The meter data object's methods: 1 connect supply (an armed switch closes; 0 success, 1
     * failure), 2 acknowledge event (the event's bit is cleared; 0 success, 1 failure).
     */
    private synchronized int meterDataMethod(int method, byte[] parameters) {
        if (method == 1) {
            if (switchStatus != 2) {
                return 1;
            }
            switchStatus = 0;
            events &= ~(1L << EVENT_ARM);
            eventSequence = (eventSequence + 1) & 0x0F;
            return 0;
        }
        if (method == 2 && parameters.length >= 10) {   // structure: version, originator, event id
            int event = ((parameters[8] & 0xFF) << 8) | (parameters[9] & 0xFF);
            if (event >= 64 || (events & (1L << event)) == 0) {
                return 1;
            }
            events &= ~(1L << event);
            eventSequence = (eventSequence + 1) & 0x0F;
            return 0;
        }
        return 1;
    }

    /**
     * The WAN module's commissioning commands (structure: version, request id, then the request's
     * own elements); the answer echoes the request id with an acknowledgement and what was asked.
     * Start puts the module in commissioning mode for a site (refused once an installation is
     * over), end leaves it, its installation over or not; while in that mode the module is ready
     * for commissioning, and each read of its network parameters (antenna in use, pending checks,
     * quality, network and operator) is a new update. Switching toggles the antenna in use.
     */
    private synchronized byte[] wanModule(byte[] request) {
        int requestId = request.length > 7 ? request[7] & 0xFF : -1;
        int acknowledgement = WAN_DONE;
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        int elements = 3;
        if (requestId == WAN_START && request.length > 9 && request[8] == 0x09) {
            if (wanInstalled) {
                acknowledgement = WAN_ALREADY_COMMISSIONED;
            } else {
                wanSiteId = new String(request, 10, request[9] & 0xFF, StandardCharsets.US_ASCII);
                wanCommissioning = true;
            }
        } else if (requestId == WAN_IS_READY) {
            write(extra, 0x16, wanCommissioning ? 0 : 1);
            elements++;
        } else if (requestId == WAN_NETWORK) {
            int quality = wanSignal[wanAntenna];
            byte[] operator = (quality > 0 ? WAN_OPERATOR : "").getBytes(StandardCharsets.US_ASCII);
            wanUpdates++;
            write(extra, 0x12, wanUpdates >> 8 & 0xFF, wanUpdates & 0xFF, 0x16, wanAntenna);
            doubleLong(extra, 0x06, quality > 0 ? 0 : WAN_NO_NETWORK_CHECKS);
            write(extra, 0x11, quality, 0x16, 0x00, 0x16, 0x03, 0x12, 0x00, quality > 0 ? 0x2A : 0);
            doubleLong(extra, 0x06, quality > 0 ? 40117 : 0);
            write(extra, 0x0A, operator.length);
            extra.write(operator, 0, operator.length);
            elements += 9;
        } else if (requestId == WAN_SWITCH_ANTENNA) {
            wanAntenna = 1 - wanAntenna;
        } else if (requestId == WAN_END && request.length > 9 && request[8] == 0x16) {
            wanInstalled |= wanCommissioning && request[9] == 0;
            wanCommissioning = false;
        } else {
            acknowledgement = WAN_UNKNOWN_ERROR;
        }
        Timber.v("Meter %s: WAN request %02X for site %s -> %d, antenna %d", serialNumber, requestId, wanSiteId, acknowledgement, wanAntenna);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, 0x02, elements, 0x12, 0x00, 0x00, 0x12, 0x00, requestId & 0xFF, 0x12, 0x00, acknowledgement);
        out.write(extra.toByteArray(), 0, extra.size());
        return out.toByteArray();
    }

    /**
     * The meter takes a token (its digits): an issued one changes the balance once, a logged one is
     * a duplicate, any other fails authentication. Shared by the BLE and the classic link and the
     * meter's own keypad.
     */
    public synchronized int redeem(String number) {
        int outcome;
        if (isLogged(number)) {
            outcome = DUPLICATE_TRANSACTION;
        } else if (issuedTokens.containsKey(number) || VendingKey.read(serialNumber, number) != null) {
            long[] vended = VendingKey.read(serialNumber, number);
            long credit = vended == null ? issuedTokens.get(number) : vended[1] * UNITS_PER_LOWER_UNIT;
            if (vended != null && vended[0] == VendingKey.SUPPLY) {
                switchStatus = switchStatus == 0 ? 1 : 2;   // disconnects, or arms a reconnect
                if (switchStatus == 2) {
                    raise(EVENT_ARM);
                }
            }
            if (vended != null && vended[0] == VendingKey.DECOMMISSION) {
                settlementCode = VendingKey.token(serialNumber, Long.parseLong(number.substring(0, 6)), VendingKey.SETTLEMENT,
                        Math.max(0, balance) / UNITS_PER_LOWER_UNIT);
            }
            balance += credit;
            totalCashAdded += credit;
            tokenLog.add(0, new Transaction(number, credit));
            outcome = TRANSACTION_SUCCESSFUL;
        } else {
            outcome = AUTHENTICATION_FAIL;
        }
        Timber.v("Meter %s: token %s -> %s, balance %d", serialNumber, number, outcome, balance);
        return outcome;
    }

    /**
     * A load limit configuration comes as four short tokens on one link: reduced mains and DG
     * limits (W), start and end half-hour; the fourth sets all four. A limit above its maximum or a
     * half-hour past the day fails the configuration.
     */
    private synchronized int loadLimitPart(long value) {
        loadLimitParts.add(value);
        if (loadLimitParts.size() < reducedLoad.length) {
            return TRANSACTION_SUCCESSFUL;
        }
        long[] limits = {loadLimitParts.get(0), loadLimitParts.get(1), loadLimitParts.get(2), loadLimitParts.get(3)};
        loadLimitParts.clear();
        if (limits[0] > MAINS_MAXIMUM_LOAD || limits[1] > DG_MAXIMUM_LOAD || limits[2] > 47 || limits[3] > 47) {
            return AUTHENTICATION_FAIL;
        }
        System.arraycopy(limits, 0, reducedLoad, 0, limits.length);
        Timber.v("Meter %s: reduced load limits %s", serialNumber, Arrays.toString(reducedLoad));
        return TRANSACTION_SUCCESSFUL;
    }

    /**
     * The month's account balance code, 20 digits: the month (yyMM), then for the main supply the
     * balance and the credit added in the currency's lower unit, for the secondary supply the
     * tokens accepted and zero units.
     */
    synchronized String abc(boolean main) {
        String month = new java.text.SimpleDateFormat("yyMM", java.util.Locale.ROOT).format(new java.util.Date());
        return month + String.format("%08d%08d", main ? Math.abs(balance / UNITS_PER_LOWER_UNIT) % 100000000L : tokenLog.size(),
                main ? totalCashAdded / UNITS_PER_LOWER_UNIT % 100000000L : 0);
    }

    private boolean isLogged(String number) {
        for (Transaction transaction : tokenLog) {
            if (transaction.utrn.equals(number)) {
                return true;
            }
        }
        return false;
    }

    private static final class Transaction {
        /** Meter time is counted in seconds from 2000-01-01 00:00 UTC. */
        private static final long EPOCH_2000 = 946684800L;
        final String utrn;
        final long amount;
        final long secondsSince2000 = now();

        static long now() {
            return System.currentTimeMillis() / 1000 - EPOCH_2000;
        }

        Transaction(String utrn, long amount) {
            this.utrn = utrn;
            this.amount = amount;
        }
    }

    /** The token's digits: 20 bytes of one digit each, or the token number as a binary integer. */
    private static String tokenNumber(byte[] token) {
        StringBuilder digits = new StringBuilder();
        for (byte b : token) {
            digits.append(b >= 0 && b <= 9 ? String.valueOf(b) : "x");
        }
        if (token.length <= 20 && digits.indexOf("x") < 0) {
            return digits.toString();
        }
        return String.format("%20s", new BigInteger(1, token).toString()).replace(' ', '0');
    }
}

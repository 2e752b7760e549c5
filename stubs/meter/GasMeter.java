/*
 * Stand-in for the prepaid gas meter (a device, not rebuilt) that a consumer with a SMAP
 * (bluetoothProtocol 3) meter reads over BLE. Its link side is the electricity meter's
 * (StandInMeter: advertised serial-number CRC, the meter service, the four-pass login); after the
 * login it speaks MLP parts (length - 1 in 5+n bits, type, part number counting down to 0,
 * payload of at most 16 bytes, CRC-16/CCITT high byte first; each further part is sent when the
 * app asks for it) that carry SMAP messages (fragment header, object id, command control,
 * sequence number, command). It answers the favourite-session read (object 0x0702, command 0xF0)
 * from its own state: status, device information (supplier, serial number, program name, gas
 * commodity and meter type) and current snapshot (its clock, cumulative volume, currency, account
 * balance, emergency credit, the bill since the last billing and the costs of its daily use, days
 * of credit and battery left, valve, battery and account flags). Any other command is answered
 * "command not supported". The program's own V41Crc computes and checks the MLP CRCs.
 */
package meter;

import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpMessageType;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.V41Crc;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import timber.log.Timber;

public class GasMeter extends StandInMeter {
    private static final int PART_SIZE = 16;
    private static final byte NEXT_PART = 0x04;
    private static final int FAV_SESSION_OBJECT = 0x0702;
    private static final byte FAV_SESSION_COMMAND = (byte) 0xF0;
    /** Command control: server to client. */
    private static final int SERVER_TO_CLIENT = 0x08;
    /** The meter's clock counts seconds from 1 January 2000, local time. */
    private static final long EPOCH = LocalDateTime.of(2000, 1, 1, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private static final int SUPPLIER_ID = 1;
    private static final String PROGRAM_NAME = "GAS-PREPAY-1";
    private static final int CURRENCY_INR = 356;
    /** Money in 1/100 of the currency (trailing digit 2); volume in litres (scaling -3, m3). */
    private static final int TRAILING_DIGIT = 2;
    private static final int VOLUME_SCALING = -3;
    private static final long EMERGENCY_CREDIT = 5000;
    private static final long PRICE_PER_CUBIC_METRE = 4500;
    private static final int BATTERY_DAYS = 3650;
    /** Valve open, battery healthy; account state in bits 6-7. */
    private static final int VALVE_OPEN = 0x01;
    private static final int BATTERY_HEALTHY = 0x20;
    private static final int BALANCE_LOW = 0x00;
    private static final int BALANCE_HIGH = 0x40;

    private final long volume;
    private final long balance;
    private final long volumeAtLastBilling;
    /** Litres used on each of the last 7 days, yesterday first. */
    private final long[] dailyUse = {1800, 2100, 1500, 1900, 2000, 1700, 1600};

    private final ByteArrayOutputStream part = new ByteArrayOutputStream();
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final Deque<byte[]> parts = new ArrayDeque<>();

    /** A gas meter with its register at volume litres and its balance in 1/100 of the currency. */
    public GasMeter(String serialNumber, long volume, long balance) {
        super(serialNumber, 0);
        this.volume = volume;
        this.balance = balance;
        long used = 0;
        for (long day : dailyUse) {
            used += day;
        }
        this.volumeAtLastBilling = volume - used;
    }

    /**
     * The four-pass login goes to the electricity meter's side (its third byte, the payload
     * length 16, names no MLP type); MLP parts are collected until whole, then answered.
     */
    @Override
    synchronized byte[] receive(byte[] data) {
        if (part.size() == 0 && data.length >= 3 && (data[2] & 0xFF) >= MlpMessageType.values().length) {
            return super.receive(data);
        }
        part.write(data, 0, data.length);
        byte[] in = part.toByteArray();
        if (in.length < 2) {
            return null;
        }
        int length = (in[0] & 0x1F) + (in[1] & 0xFF) * 32 + 1 + 6;
        if (in.length < length) {
            return null;
        }
        part.reset();
        byte[] frame = Arrays.copyOf(in, length);
        if (V41Crc.Calculate(frame, 0, length) != 0) {
            Timber.v("Gas meter drops a damaged part");
            return null;
        }
        byte[] payload = Arrays.copyOfRange(frame, 4, length - 2);
        if (frame[2] == MlpMessageType.ProtocolControl.getValue()) {
            return payload.length == 1 && payload[0] == NEXT_PART ? parts.poll() : null;
        }
        request.write(payload, 0, payload.length);
        if (frame[3] != 0) {
            return part(MlpMessageType.ProtocolControl, 0, new byte[]{NEXT_PART});
        }
        byte[] pdu = request.toByteArray();
        request.reset();
        send(smap(pdu));
        return parts.poll();
    }

    /** Splits a message into parts, numbered down to 0, the first one to go at once. */
    private void send(byte[] message) {
        parts.clear();
        int count = (message.length + PART_SIZE - 1) / PART_SIZE;
        for (int i = 0; i < count; i++) {
            byte[] payload = Arrays.copyOfRange(message, i * PART_SIZE, Math.min(message.length, (i + 1) * PART_SIZE));
            parts.add(part(MlpMessageType.Application, count - 1 - i, payload));
        }
    }

    private static byte[] part(MlpMessageType type, int number, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) ((payload.length - 1) & 0x1F);
        frame[1] = (byte) ((payload.length - 1) >> 5);
        frame[2] = type.getValue();
        frame[3] = (byte) number;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int crc = V41Crc.Calculate(frame, 0, payload.length + 4);
        frame[payload.length + 4] = (byte) (crc >> 8);
        frame[payload.length + 5] = (byte) crc;
        return frame;
    }

    /**
     * A SMAP data fragment: header byte, object id (low byte first), command control, sequence
     * number, command, payload. The reply is one data fragment with the same object, sequence and
     * command, sent from server to client.
     */
    private byte[] smap(byte[] pdu) {
        int objectId = (pdu[1] & 0xFF) | ((pdu[2] & 0xFF) << 8);
        byte[] answer = objectId == FAV_SESSION_OBJECT && pdu[6] == FAV_SESSION_COMMAND
                ? favouriteSession() : new byte[]{CommonEnum.MeterAck.CommandNotSupported.getValue()};
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0x00);
        reply.write(pdu[1]);
        reply.write(pdu[2]);
        reply.write(pdu[3] | SERVER_TO_CLIENT);
        reply.write(pdu[4]);
        reply.write(pdu[5]);
        reply.write(pdu[6]);
        reply.write(answer, 0, answer.length);
        return reply.toByteArray();
    }

    /** Status (between two bytes the app skips), then the device information and current snapshot sections. */
    private synchronized byte[] favouriteSession() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(CommonEnum.FavSessionStatus.Success.getValue());
        out.write(2);

        out.write(CommonEnum.FavSessionSectionType.DeviceInformation.getValue());
        le(out, SUPPLIER_ID, 4);
        text(out, getSerialNumber());
        text(out, PROGRAM_NAME);
        out.write(CommonEnum.CommodityType.Gas.getValue());
        out.write(CommonEnum.MeterType.GasMeterG4.getValue());

        long weekCost = 0;
        for (long day : dailyUse) {
            weekCost += cost(day);
        }
        long averageCost = weekCost / dailyUse.length;
        out.write(CommonEnum.FavSessionSectionType.CurrentSnapshot.getValue());
        le(out, (System.currentTimeMillis() - EPOCH) / 1000, 4);
        out.write(VOLUME_SCALING);
        le(out, volume, 4);
        le(out, CURRENCY_INR, 2);
        out.write(TRAILING_DIGIT);
        le(out, balance, 4);
        le(out, EMERGENCY_CREDIT, 4);
        le(out, cost(volume - volumeAtLastBilling), 4);
        le(out, averageCost, 4);
        out.write((int) Math.min(0xFD, Math.max(0, balance) / averageCost));
        le(out, BATTERY_DAYS, 2);
        le(out, cost(dailyUse[0]), 4);
        le(out, weekCost, 4);
        out.write(VALVE_OPEN | BATTERY_HEALTHY | (balance > EMERGENCY_CREDIT ? BALANCE_HIGH : BALANCE_LOW));
        out.write(0);
        return out.toByteArray();
    }

    /** Cost of litres of gas, in 1/100 of the currency. */
    private static long cost(long litres) {
        return litres * PRICE_PER_CUBIC_METRE / 1000;
    }

    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    private static void text(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}

/*
 * Drives DLMSAgent, Hdlc and Dlms against meters simulated in-process. Meter answers each frame
 * the agent sends with a canned reply carrying HDLC header and frame checks and sequence numbers,
 * and it records the last token part and counts the parts. run() blocks until the agent's callback
 * reports. The lower tests call Hdlc directly: associate() performs the SNRM and AARQ exchange
 * that read() needs before each GET, while gcm() and ciphered() seal replies with AES-GCM the way
 * the meter side would.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The DLMS agent's token as it goes on the wire, against a meter that answers each HDLC frame the
 * agent writes; and the HDLC/COSEM rules below it: frame checksums, an unrecorded maximum demand
 * time, ciphered replies and the HLS-GMAC association. The balance read and token send jobs
 * themselves are in meter.ConsumerMeterJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DlmsAgentJobsTest {
    private final UserSettings userSettings = new UserSettings();
    private final DlmsConfiguration configuration = new DlmsConfiguration();
    /**
     * JUnit builds a new test instance per test, so this Hdlc's sequence state starts fresh each
     * time. A test that calls read() twice associates twice on the same object.
     */
    private final Hdlc hdlc = new Hdlc(userSettings, configuration, false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, null);

    /**
     * Reflected CRC-16 with polynomial 0x8408, start 0xFFFF and a final complement, over
     * data[offset, offset + length). Callers store the result low byte first, and the tests check
     * both the header check and the frame check that way.
     */
    private static int fcs(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return ~crc & 0xFFFF;
    }

    /**
     * Narrows each int to a byte so tables can be written as 0x00 to 0xFF literals; values above
     * 0x7F become negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** A DLMS meter on the other end of the link: client 0x3F, server 0x03. */
    private static class Meter implements IConnection {
        /**
         * Every reply the meter writes is appended here and never removed; readIndex marks how
         * much Receive has already handed out.
         */
        final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
        /**
         * Digits of the most recent token part copied from an ACTION request, so after a
         * multi-part send only the last part remains.
         */
        byte[] token;
        int tokensSent;
        /** The token transfer status bits the meter answers: 0x01 accepted, 0x02 authentication failed, 0x10 invalid value. */
        int tokenStatus = 0x01;
        /** The part (1-based) answered with an authentication failure instead; 0 for none. */
        int authFailurePart;
        /** The tokens of the meter's UTRN history, newest first; null refuses the read. */
        String[] history;
        private int readIndex;
        /**
         * The meter's own send sequence, 0 to 7, advanced once per information reply.
         */
        private int sendSequence;

        /**
         * Lays out flag, two format bytes carrying the length, addresses 0x3F then 0x03, control
         * and header check, then, if there is info, the info and a frame check. The length counts
         * all bytes between the flags: with no info it is 7 and the array is 9 bytes; a 3-byte
         * info gives 7 + 3 + 2 = 12 and a 14-byte array.
         */
        private static byte[] frame(int control, byte[] info) {
            int length = 7 + (info.length > 0 ? info.length + 2 : 0);
            byte[] frame = new byte[length + 2];
            int i = 0;
            frame[i++] = 0x7E;
            // Lengths above 0xFF put their high bits into the low bits of the 0xA0 format byte.
            frame[i++] = (byte) (0xA0 | (length >> 8));
            frame[i++] = (byte) length;
            frame[i++] = 0x3F;
            frame[i++] = 0x03;
            frame[i++] = (byte) control;
            // i is 6 here, so the header check covers the five bytes at positions 1 to 5.
            int hcs = fcs(frame, 1, i - 1);
            frame[i++] = (byte) hcs;
            frame[i++] = (byte) (hcs >> 8);
            if (info.length > 0) {
                System.arraycopy(info, 0, frame, i, info.length);
                i += info.length;
                // The frame check runs from byte 1 through the last info byte, header check
                // included.
                int check = fcs(frame, 1, i - 1);
                frame[i++] = (byte) check;
                frame[i++] = (byte) (check >> 8);
            }
            frame[i] = 0x7E;
            return frame;
        }

        private byte[] answer(byte[] request) {
            // Byte 5 is the control byte, after the flag, the two format bytes and the one-byte
            // destination and source addresses the client uses.
            int control = request[5] & 0xFF;
            if (control == 0x53) {   // DISC
                return frame(0x73, new byte[0]);
            }
            if (control == 0x93) {   // SNRM
                return frame(0x73, bytes(0x81, 0x80, 0x14, 0x05, 0x02, 0x02, 0x00, 0x06, 0x02, 0x02, 0x00,
                        0x07, 0x04, 0, 0, 0, 1, 0x08, 0x04, 0, 0, 0, 1));
            }
            byte[] info;
            // Byte 11 is the first APDU byte: the header check ends at byte 7 and three leading
            // info bytes sit at 8 to 10.
            switch (request[11] & 0xFF) {
                case 0x60:   // AARQ
                    info = bytes(0xE6, 0xE7, 0, 0x61, 0x29, 0xA1, 0x09, 0x06, 0x07, 0x60, 0x85, 0x74, 0x05, 0x08, 0x01, 0x01,
                            0xA2, 0x03, 0x02, 0x01, 0x00, 0xA3, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x00,
                            0xBE, 0x10, 0x04, 0x0E, 0x08, 0x00, 0x06, 0x5F, 0x1F, 0x04, 0x00, 0x00, 0x18, 0x1D, 0x04, 0x00, 0x00, 0x07);
                    break;
                case 0xC3:   // ACTION: token transfer, answered with tokenStatus
                    // The token's length is at byte 25 and its digits follow from byte 26;
                    // tokensSent counts parts so authFailurePart can single one out.
                    token = Arrays.copyOfRange(request, 26, 26 + (request[25] & 0xFF));
                    tokensSent++;
                    // Example with authFailurePart 2 and tokenStatus 0x01: parts 1 and 3 are
                    // answered 0x01 and part 2 is answered 0x02.
                    info = bytes(0xE6, 0xE7, 0, 0xC7, 0x01, 0x81, 0x00, 0x01, 0x00, 0x02, 0x02, 0x16, 0x01, 0x04, 0x08,
                            tokensSent == authFailurePart ? 0x02 : tokenStatus);
                    break;
                default:     // GET: account information, token history; anything else is refused
                    // Byte 22 holds the requested attribute: 4 returns account information and 5
                    // returns the token history. A request for 5 while history is null falls
                    // through to the refusal below.
                    if ((request[22] & 0xFF) == 4) {
                        info = bytes(0xE6, 0xE7, 0, 0xC4, 0x01, 0x81, 0x00, 0x02, 0x09, 0x12, 0x00, 0x00,
                                0x0A, 0x03, 0x49, 0x4E, 0x52, 0x05, 0x00, 0x01, 0x86, 0xA0, 0x16, 0x00,
                                0x06, 0x00, 0x00, 0x27, 0x10, 0x12, 0x00, 0x05, 0x06, 0x00, 0x00, 0x00, 0x0A,
                                0x12, 0x00, 0x64, 0x06, 0x00, 0x00, 0x00, 0x00);
                    } else if ((request[22] & 0xFF) == 5 && history != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The header's last byte is the entry count, so history.length has to fit
                        // in one byte.
                        out.write(bytes(0xE6, 0xE7, 0, 0xC4, 0x01, 0x81, 0x00, 0x02, 0x02, 0x12, 0x00, 0x00, 0x01, history.length), 0, 14);
                        for (String utrn : history) {
                            // Each entry is a fixed 14-byte prefix whose last byte is the UTRN
                            // length, followed by the string's bytes, counted by the string's
                            // length.
                            out.write(bytes(0x02, 0x03, 0x06, 0, 0, 0, 0, 0x05, 0, 0, 0x03, 0xE8, 0x0A, utrn.length()), 0, 14);
                            out.write(utrn.getBytes(), 0, utrn.length());
                        }
                        info = out.toByteArray();
                    } else {
                        info = bytes(0xE6, 0xE7, 0, 0xC4, 0x01, 0x81, 0x01, 0x04);
                    }
            }
            // The client's send sequence sits in bits 1 to 3 of its control, and adding one modulo
            // 8 gives the sequence to acknowledge. For example, the first information frame,
            // control 0x10, gives (0x08 + 1) & 7 = 1, so the reply control is 0x20 | 0x10 | 0 =
            // 0x30. The next one yields 0x52: these are the same controls that associate() and
            // read() feed by hand.
            int receiveSequence = ((control >> 1) + 1) & 7;
            byte[] reply = frame((receiveSequence << 5) | 0x10 | (sendSequence << 1), info);
            sendSequence = (sendSequence + 1) & 7;
            return reply;
        }

        @Override
        public void Disconnect() {
        }

        @Override
        public synchronized boolean Send(byte[] data, int start, int length) {
            // The reply is built inside Send, so it is already queued before the agent calls
            // Receive.
            byte[] reply = answer(Arrays.copyOfRange(data, start, length));
            toApp.write(reply, 0, reply.length);
            // Receive releases this monitor while it waits, which lets Send enter and wake it
            // here.
            notifyAll();
            return true;
        }

        @Override
        public synchronized boolean Receive(byte[] buffer, int start, int length) {
            // The deadline covers the whole call. Waits may wake early, and the loop recomputes
            // what is left of the 2 seconds each time; a timeout or interrupt returns false
            // without consuming anything.
            long end = System.currentTimeMillis() + 2000;
            while (toApp.size() - readIndex < length) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // toByteArray copies every reply so far on each call; readIndex selects the unread
            // part.
            System.arraycopy(toApp.toByteArray(), readIndex, buffer, start, length);
            readIndex += length;
            return true;
        }
    }

    /**
     * Fixed answers to whatever the agent asks its provider: PC level, transaction id 1, no OBIS
     * codes to read, no sub-token ever reported accepted, and status setters that ignore their
     * input.
     */
    private static final IDLMSConfigProvider PROVIDER = new IDLMSConfigProvider() {
        public DLMSLevel GetDLMSLevel() { return DLMSLevel.PC; }
        public ArrayList<String> GetOBISCodeListForReading() { return new ArrayList<>(); }
        public long GetTokenTransactionId() { return 1; }
        public void SetSubTokenTransactionStatus(int subTokenID, Enums.TokenTransactionStatus status) { }
        public boolean IsSubTokenTokenAccepted(String subTokenId, long transactionId) { return false; }
        public void SetSubTokenTransactionStatus(String subTokenId, SendTokenStatus status) { }
        public WanCommissioningConfigParameters GetWanCommissioningParameters() { return new WanCommissioningConfigParameters(); }
        public boolean IsDisconnectBlePostOperation() { return false; }
        public boolean DefaultReadABC() { return false; }
        public CommonEnum.MeterType GetMeterType() { return CommonEnum.MeterType.UnknownElectricityMeter; }
    };

    /**
     * Runs the agent on one action and returns what its callback reported: the error code from
     * onError or the results from onSuccess. It returns null when neither arrives within 30
     * seconds.
     */
    private static Object run(Meter meter, DLMSActionType action, Object argument) throws InterruptedException {
        final Object[] result = new Object[1];
        DLMSAgent agent = new DLMSAgent(meter, PROVIDER);
        agent.communicationCallback = new ICommunicationCallback() {
            public void onError(Enums.CommunicationErrorCodes code, String message) { result[0] = code; }
            public void onSuccess(Object results) { result[0] = results; }
            public void log(String message) { }
        };
        agent.execute(new Pair<DLMSActionType, Object>(action, argument));
        long end = System.currentTimeMillis() + 30000;
        // idle() runs whatever is queued on Robolectric's main looper, so callbacks posted there
        // are delivered while the test thread polls every 10 ms.
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void tokenGoesToTheMeterOneDigitPerByte() throws Exception {
        Meter meter = new Meter();
        // Spaces in the token string are dropped, and each digit reaches the meter as its value
        // ('1' as 0x01), not as a character code.
        Object result = run(meter, DLMSActionType.SendToken, "1234 5678 9012 3456 7890");
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        assertTrue(Arrays.toString(meter.token), Arrays.equals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0), meter.token));
    }

    @Test
    public void eachPartOfARejectedTwoPartTokenGoesOnceAndTheResultTellsHowFarItGot() throws Exception {
        // the first part is refused: the second is never sent, so not all parts were attempted
        Meter meter = new Meter();
        meter.tokenStatus = 0x10;
        Object result = run(meter, DLMSActionType.SendToken, "12345678901234567890;09876543210987654321");
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        // The first part is answered 0x10, and tokensSent at 1 shows the second part never left.
        assertEquals(1, meter.tokensSent);
        assertFalse(((MultipleTokenSendStatusDTO) result).AreAllTokensAttempted);
        assertEquals(1, ((MultipleTokenSendStatusDTO) result).CurrentPendingTokenSequence);

        // both parts fail authentication and the meter's token history tells nothing: each part goes once
        meter = new Meter();
        // Status 0x02 answers every part with an authentication failure, and leaving history null
        // makes the meter refuse the history read.
        meter.tokenStatus = 0x02;
        result = run(meter, DLMSActionType.SendToken, "12345678901234567890;09876543210987654321");
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        assertEquals(2, meter.tokensSent);
        assertTrue(((MultipleTokenSendStatusDTO) result).AreAllTokensAttempted);
    }

    @Test
    public void partRefusedAsUnauthenticatedButInTheMetersHistoryIsPassedOverAndTheNextPartIsSent() throws Exception {
        // the meter refuses the second of three parts, yet its token history shows that part as
        // the last it accepted: the third part still goes to the meter
        Meter meter = new Meter();
        meter.authFailurePart = 2;
        meter.history = new String[]{"09876543210987654321", "12345678901234567890"};
        Object result = run(meter, DLMSActionType.SendToken, "12345678901234567890;09876543210987654321;11223344556677889900");
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        assertEquals(3, meter.tokensSent);
        // meter.token keeps only the last part received, so these digits show that the third part
        // went out.
        assertArrayEquals(bytes(1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 0, 0), meter.token);
    }

    /**
     * Wraps an APDU as frame info: 0xE6 and 0xE7, then a zero byte left by array initialisation,
     * then the APDU from index 3.
     */
    private static byte[] llc(int... apdu) {
        byte[] info = new byte[apdu.length + 3];
        info[0] = (byte) 0xE6;
        info[1] = (byte) 0xE7;
        for (int i = 0; i < apdu.length; i++) {
            info[i + 3] = (byte) apdu[i];
        }
        return info;
    }

    /**
     * Loads a received frame into hdlc, then has it interpret the information for the given
     * request type into out; the two holders start empty and are not inspected afterwards.
     */
    private DlmsResult answer(byte[] frame, DataEnums.CosemRequestType type, DlmsIn in, DlmsOut out) {
        hdlc.Hdlc_FillResponse(frame);
        return hdlc.InterpretCompleteInformation(type, in, out, new RefObjectDLMS<byte[]>(null), new RefObjectDLMS<byte[]>(null));
    }

    /** SNRM/UA, then AARQ/AARE: leaves the session associated. */
    private void associate() {
        // The UA fed back is the same reply Meter gives to an SNRM; both asserts in this method
        // stop the test if the link or the association is refused.
        hdlc.SendSNRM(1, new RefObjectDLMS<byte[]>(null));
        byte[] ua = Meter.frame(0x73, bytes(0x81, 0x80, 0x14, 0x05, 0x02, 0x02, 0x00, 0x06, 0x02, 0x02, 0x00,
                0x07, 0x04, 0, 0, 0, 1, 0x08, 0x04, 0, 0, 0, 1));
        hdlc.Hdlc_FillResponse(ua);
        assertEquals(DlmsResult.Success, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(ua)));

        AarqIn aarq = new AarqIn(2, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        aarq.MaxApduSizeRecv = configuration.MaxApduSizeRecv;
        aarq.Challenge_C_to_S = new byte[16];
        aarq.ClientSystemTitle = configuration.ClientSystemTitle;
        hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Aarq, aarq, new RefObjectDLMS<byte[]>(null));
        // Control 0x30 acknowledges the first client information frame, the same value
        // Meter.answer computes for it.
        byte[] aare = Meter.frame(0x30, llc(0x61, 0x29, 0xA1, 0x09, 0x06, 0x07, 0x60, 0x85, 0x74, 0x05, 0x08, 0x01, 0x01,
                0xA2, 0x03, 0x02, 0x01, 0x00, 0xA3, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x00,
                0xBE, 0x10, 0x04, 0x0E, 0x08, 0x00, 0x06, 0x5F, 0x1F, 0x04, 0x00, 0x00, 0x18, 0x1D, 0x04, 0x00, 0x00, 0x07));
        assertEquals(DlmsResult.Success, answer(aare, DataEnums.CosemRequestType.Aarq, aarq, new AarqOut()));
    }

    @Test
    public void snrmFrameCarriesValidChecksumsAndOnlyAnIntactReplyIsAccepted() {
        RefObjectDLMS<byte[]> snrm = new RefObjectDLMS<>(null);
        assertEquals(DlmsResult.Success, hdlc.SendSNRM(1, snrm));
        byte[] frame = snrm.argValue;

        assertEquals(0x7E, frame[0] & 0xFF);
        assertEquals(0x7E, frame[frame.length - 1] & 0xFF);
        // The top five bits of the first format byte must match 0xA0. Its low three bits and byte
        // 2 hold the length, which counts everything except the two flags.
        assertEquals(0xA0, frame[1] & 0xF8);
        assertEquals(frame.length - 2, ((frame[1] & 0x07) << 8) | (frame[2] & 0xFF));
        // The destination 0x03 comes before the source 0x3F, the reverse of the order in the
        // meter's frames.
        assertArrayEquals(bytes(0x03, 0x3F, 0x93), Arrays.copyOfRange(frame, 3, 6));
        // The header check covers bytes 1 to 5. The frame check covers frame.length - 4 bytes from
        // byte 1, which is everything except the flags and the check itself. Both are read low
        // byte first.
        int hcs = fcs(frame, 1, 5);
        assertEquals(hcs, (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8));
        int check = fcs(frame, 1, frame.length - 4);
        assertEquals(check, (frame[frame.length - 3] & 0xFF) | ((frame[frame.length - 2] & 0xFF) << 8));

        byte[] ua = Meter.frame(0x73, bytes(0x81, 0x80, 0x00));
        byte[] damaged = ua.clone();
        // Byte 9 lies in the info field past the header check, so only the frame check can catch
        // the flipped bit.
        damaged[9] ^= 0x01;
        hdlc.Hdlc_FillResponse(damaged);
        assertEquals(DlmsResult.Invalid_FCS, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(damaged)));
        // The same hdlc still accepts the intact copy after refusing the damaged one.
        hdlc.Hdlc_FillResponse(ua);
        assertEquals(DlmsResult.Success, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(ua)));
    }

    // version 0, load 1000, unit, consumption 10000, MD 100, MD time FFFFFFFF, voltages 230 V
    private static final int[] ELECTRICAL = {0xC4, 0x01, 0x81, 0x00, 0x02, 0x07, 0x12, 0x00, 0x00, 0x06, 0x00, 0x00, 0x03, 0xE8,
            0x16, 0x01, 0x06, 0x00, 0x00, 0x27, 0x10, 0x06, 0x00, 0x00, 0x00, 0x64, 0x06, 0xFF, 0xFF, 0xFF, 0xFF,
            0x02, 0x05, 0x0F, 0x00, 0x16, 0x23, 0x12, 0x00, 0xE6, 0x12, 0x00, 0xE6, 0x12, 0x00, 0xE6};

    /** Associates, asks for a meter data attribute and hands the meter's APDU back into out. */
    private <T extends DlmsOut> T read(int attribute, T out, DlmsResult expected, int... apdu) {
        associate();
        DlmsIn get = new DlmsIn(3, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        get.class_id = DataEnums.ClassId.MeterData_class;
        get.AttributeId = (byte) attribute;
        get.SetObisCode("0.0.96.80.0.255");
        hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Get, get, new RefObjectDLMS<byte[]>(null));

        out.class_id = DataEnums.ClassId.MeterData_class;
        out.AttributeId = (byte) attribute;
        // The reply is framed with control 0x52, the second information reply after the AARE's
        // 0x30.
        assertEquals(expected, answer(Meter.frame(0x52, llc(apdu)), DataEnums.CosemRequestType.Get, get, out));
        return out;
    }

    private MeterDataElectricalParametersOut readElectrical(DlmsResult expected, int... apdu) {
        return read(3, new MeterDataElectricalParametersOut(), expected, apdu);
    }

    @Test
    public void maximumDemandTimeOfAllOnesMeansNotYetRecorded() {
        MeterDataElectricalParametersOut electrical = readElectrical(DlmsResult.Success, ELECTRICAL);
        assertEquals(Integer.valueOf(100), electrical.accounting_mD);
        assertNull(electrical.accounting_mD_datetime);
        assertEquals(Integer.valueOf(230), electrical.VoltageInformation.voltageV3);
    }

    @Test
    public void unsignedValuesWithTheTopBitSetReadAsLargePositiveNumbers() {
        // voltage V1 of 0x90E6, an unsigned 16-bit value
        int[] electrical = ELECTRICAL.clone();
        // length - 8 lands on the middle byte of the first of the three trailing 0x12 triples, the
        // high byte of V1, turning 0x00E6 into 0x90E6.
        electrical[electrical.length - 8] = 0x90;
        assertEquals(Integer.valueOf(0x90E6), readElectrical(DlmsResult.Success, electrical).VoltageInformation.voltageV1);

        // account information with a debt remaining of 0x80000000, an unsigned 32-bit value
        MeterDataAccountInformationOut account = read(4, new MeterDataAccountInformationOut(), DlmsResult.Success,
                0xC4, 0x01, 0x81, 0x00, 0x02, 0x09, 0x12, 0x00, 0x00, 0x0A, 0x03, 0x49, 0x4E, 0x52, 0x05, 0x00, 0x01, 0x86, 0xA0,
                0x16, 0x00, 0x06, 0x00, 0x00, 0x27, 0x10, 0x12, 0x00, 0x05, 0x06, 0x00, 0x00, 0x00, 0x0A, 0x12, 0x00, 0x64,
                0x06, 0x80, 0x00, 0x00, 0x00);
        // Read as a signed 32-bit int, 0x80000000 would be negative; the field holds it as the
        // Long 2147483648.
        assertEquals(Long.valueOf(2147483648L), account.debt_remaining);
    }

    /** AES-GCM with an all-zero key and a 12-byte tag: the ciphertext, then the tag. */
    private static byte[] gcm(byte[] systemTitle, byte[] counter, byte[] aad, byte[] plain) throws Exception {
        javax.crypto.Cipher gcm = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the system title followed by the counter, with a 96-bit tag. For the 8-byte
        // meter title below and a 4-byte counter, that IV is 12 bytes.
        gcm.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(new byte[16], "AES"),
                new javax.crypto.spec.GCMParameterSpec(96, CommonUserFun.ConcatByteArray(systemTitle, counter)));
        gcm.updateAAD(aad);
        // doFinal returns the ciphertext followed by the 12-byte tag, so an empty plaintext yields
        // the tag alone, which the GMAC checks below use.
        return gcm.doFinal(plain);
    }

    /** The reply as a meter ciphers it (glo-get-response, security control sc, counter 1), keys all zero. */
    private int[] ciphered(int sc, int[] plain, int tagFlip) throws Exception {
        // The AAD is sc followed by 16 zero bytes, produced by Arrays.copyOf padding one byte to
        // 17.
        byte[] sealed = gcm(configuration.ServerSystemTitle, bytes(0, 0, 0, 1), Arrays.copyOf(bytes(sc), 17), bytes(plain));
        // A non-zero tagFlip changes the tag's last byte, so the tag no longer matches what the
        // decipherer computes.
        sealed[sealed.length - 1] ^= tagFlip;
        // The layout is 0xCC, a length byte covering sc, the four counter bytes and the sealed
        // data, then sc, the counter 0 0 0 1 at indices 3 to 6, then the sealed bytes. For
        // ELECTRICAL's 46 bytes, the sealed data is 46 + 12 = 58, the length byte is 63 and the
        // APDU is 65 ints.
        int[] apdu = new int[sealed.length + 7];
        apdu[0] = 0xCC;
        apdu[1] = sealed.length + 5;
        apdu[2] = sc;
        apdu[6] = 1;
        for (int i = 0; i < sealed.length; i++) {
            apdu[i + 7] = sealed[i] & 0xFF;
        }
        return apdu;
    }

    @Test
    public void cipheredReplyIsDecipheredAndOneWithAWrongTagIsRefused() throws Exception {
        assertEquals(Integer.valueOf(100), readElectrical(DlmsResult.Success, ciphered(0x30, ELECTRICAL, 0)).accounting_mD);
        // A wrong tag yields Invalid_Auth_Tag and leaves out undecoded, so accounting_mD stays
        // null.
        assertNull(readElectrical(DlmsResult.Invalid_Auth_Tag, ciphered(0x30, ELECTRICAL, 1)).accounting_mD);
    }

    /**
     * Returns the index just past the first occurrence of part, not where it starts, or -1 when it
     * is absent, so callers land on the bytes that follow a marker.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(part, Arrays.copyOfRange(data, i, i + part.length))) {
                return i + part.length;
            }
        }
        return -1;
    }

    @Test
    public void hlsGmacAssociationAnswersTheMetersChallengeAndChecksItsReply() throws Exception {
        DlmsConfiguration config = new DlmsConfiguration();
        config.ServerID = 1;
        Dlms dlms = new Dlms(config);
        dlms.SetUserSettings(DataEnums.ClientId.First_F_Level, DataEnums.AppContxt.LN_no_ciphering, (byte) 0x10,
                DataEnums.AuthMechId.High_Level_GMAC, 0xFFFFFF, "0.0.40.0.0.255", "");
        RefObjectDLMS<byte[]> sent = new RefObjectDLMS<>(null);
        dlms.GetSNRMRequest(1, sent);
        assertEquals(DlmsResult.Success, dlms.SubmitSNRM(Meter.frame(0x73, bytes(0x81, 0x80, 0x14, 0x05, 0x02, 0x02, 0x00,
                0x06, 0x02, 0x02, 0x00, 0x07, 0x04, 0, 0, 0, 1, 0x08, 0x04, 0, 0, 0, 1)), 1));
        dlms.GetAARQRequest(2, sent);
        // The marker ends in 0x10, which is taken as the 16-byte challenge length, so the 16 bytes
        // after it are copied as the client's challenge.
        int at = indexOf(sent.argValue, bytes(0xAC, 0x12, 0x80, 0x10));
        byte[] clientChallenge = Arrays.copyOfRange(sent.argValue, at, at + 16);

        // accepted, authentication required; meter title 4D 54 52 00 00 00 00 09, HLS-GMAC, its challenge 01..10
        byte[] meterTitle = bytes(0x4D, 0x54, 0x52, 0, 0, 0, 0, 9);
        byte[] meterChallenge = bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        ByteArrayOutputStream aare = new ByteArrayOutputStream();
        aare.write(bytes(0xE6, 0xE7, 0, 0x61, 0x56, 0xA1, 0x09, 0x06, 0x07, 0x60, 0x85, 0x74, 0x05, 0x08, 0x01, 0x01,
                0xA2, 0x03, 0x02, 0x01, 0x00, 0xA3, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x0E, 0xA4, 0x0A, 0x04, 0x08));
        aare.write(meterTitle);
        aare.write(bytes(0x88, 0x02, 0x07, 0x80, 0x89, 0x07, 0x60, 0x85, 0x74, 0x05, 0x08, 0x02, 0x05, 0xAA, 0x12, 0x80, 0x10));
        aare.write(meterChallenge);
        aare.write(bytes(0xBE, 0x10, 0x04, 0x0E, 0x08, 0x00, 0x06, 0x5F, 0x1F, 0x04, 0x00, 0x00, 0x18, 0x1D, 0x04, 0x00, 0x00, 0x07));
        // next_req_available accepts the AARE but leaves a further request in sent, which the code
        // below reads as the reply action.
        assertEquals(DlmsResult.next_req_available, dlms.SubmitAARQResponse(2, Meter.frame(0x30, aare.toByteArray()), sent));

        // the reply to the meter: security control, counter, then the GMAC of the meter's challenge
        byte[] action = sent.argValue;
        // The reply runs from 20 to 3 bytes before the end, stopping short of the two frame check
        // bytes and the closing flag. The byte just before it, 0x11, is its 17-byte length:
        // security control, four counter bytes and a 12-byte tag.
        byte[] reply = Arrays.copyOfRange(action, action.length - 20, action.length - 3);
        assertEquals(0x11, action[action.length - 21]);
        assertEquals(0x10, reply[0]);
        byte[] counter = Arrays.copyOfRange(reply, 1, 5);
        // The GMAC's AAD is security control 0x10, 16 zero bytes, then the meter's challenge. gcm
        // over an empty plaintext gives just the tag, compared with the reply's last 12 bytes.
        byte[] aad = CommonUserFun.ConcatByteArray(Arrays.copyOf(bytes(0x10), 17), meterChallenge);
        assertArrayEquals(gcm(config.ClientSystemTitle, counter, aad, new byte[0]), Arrays.copyOfRange(reply, 5, 17));

        // the meter's own reply, over the client's challenge, is checked and completes the association
        aad = CommonUserFun.ConcatByteArray(Arrays.copyOf(bytes(0x10), 17), clientChallenge);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write(bytes(0xE6, 0xE7, 0, 0xC7, 0x01, 0x81, 0x00, 0x01, 0x00, 0x09, 0x11, 0x10, 0, 0, 0, 1));
        response.write(gcm(meterTitle, bytes(0, 0, 0, 1), aad, new byte[0]));
        // Control 0x52 makes this the second information reply. Its tag uses meterTitle and
        // counter 1 over the client's challenge, and Success shows the association completed.
        assertEquals(DlmsResult.Success, dlms.SubmitAARQResponse(2, Meter.frame(0x52, response.toByteArray()), sent));
    }
}

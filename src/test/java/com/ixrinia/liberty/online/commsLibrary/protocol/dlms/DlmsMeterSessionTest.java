package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * One DLMS session over HDLC as the meter sees it: the frames the app sends are checked byte by
 * byte, and the meter's answers are built here with their own HDLC checksums.
 */
@RunWith(RobolectricTestRunner.class)
public class DlmsMeterSessionTest {
    private static final byte CLIENT = 0x3F;  // client 31, low bit set
    private static final byte SERVER = 0x03;  // server 1, low bit set

    private UserSettings userSettings;
    private DlmsConfiguration configuration;
    private Hdlc hdlc;

    /** HDLC frame check sequence (CRC-16/X.25), written low byte first. */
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

    /** A frame from the meter to the app with the given control byte and information field. */
    private static byte[] meterFrame(int control, byte[] info) {
        int length = 7 + (info.length > 0 ? info.length + 2 : 0);
        byte[] frame = new byte[length + 2];
        int i = 0;
        frame[i++] = 0x7E;
        frame[i++] = (byte) (0xA0 | (length >> 8));
        frame[i++] = (byte) length;
        frame[i++] = CLIENT;
        frame[i++] = SERVER;
        frame[i++] = (byte) control;
        int hcs = fcs(frame, 1, i - 1);
        frame[i++] = (byte) hcs;
        frame[i++] = (byte) (hcs >> 8);
        if (info.length > 0) {
            System.arraycopy(info, 0, frame, i, info.length);
            i += info.length;
            int check = fcs(frame, 1, i - 1);
            frame[i++] = (byte) check;
            frame[i++] = (byte) (check >> 8);
        }
        frame[i] = 0x7E;
        return frame;
    }

    private static byte[] llc(int... apdu) {
        byte[] info = new byte[apdu.length + 3];
        info[0] = (byte) 0xE6;
        info[1] = (byte) 0xE7;
        for (int i = 0; i < apdu.length; i++) {
            info[i + 3] = (byte) apdu[i];
        }
        return info;
    }

    private static boolean contains(byte[] frame, int... part) {
        outer:
        for (int i = 0; i + part.length <= frame.length; i++) {
            for (int k = 0; k < part.length; k++) {
                if (frame[i + k] != (byte) part[k]) continue outer;
            }
            return true;
        }
        return false;
    }

    private DlmsResult answer(byte[] frame, DataEnums.CosemRequestType type, DlmsIn in, DlmsOut out) {
        hdlc.Hdlc_FillResponse(frame);
        return hdlc.InterpretCompleteInformation(type, in, out, new RefObjectDLMS<byte[]>(null), new RefObjectDLMS<byte[]>(null));
    }

    @Before
    public void setUp() {
        userSettings = new UserSettings();
        configuration = new DlmsConfiguration();
        hdlc = new Hdlc(userSettings, configuration, false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, null);
    }

    /** SNRM/UA, then AARQ/AARE: leaves the session associated. */
    private void associate() {
        RefObjectDLMS<byte[]> snrm = new RefObjectDLMS<>(null);
        hdlc.SendSNRM(1, snrm);
        byte[] ua = meterFrame(0x73, new byte[]{(byte) 0x81, (byte) 0x80, 0x14, 0x05, 0x02, 0x02, 0x00, 0x06, 0x02, 0x02, 0x00,
                0x07, 0x04, 0, 0, 0, 1, 0x08, 0x04, 0, 0, 0, 1});
        hdlc.Hdlc_FillResponse(ua);
        assertEquals(DlmsResult.Success, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(ua)));

        AarqIn aarq = new AarqIn(2, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        aarq.MaxApduSizeRecv = configuration.MaxApduSizeRecv;
        aarq.Challenge_C_to_S = new byte[16];
        aarq.ClientSystemTitle = configuration.ClientSystemTitle;
        RefObjectDLMS<byte[]> request = new RefObjectDLMS<>(null);
        hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Aarq, aarq, request);
        assertTrue(contains(request.argValue, 0x60));
        byte[] aare = meterFrame(0x30, llc(0x61, 0x29, 0xA1, 0x09, 0x06, 0x07, 0x60, 0x85, 0x74, 0x05, 0x08, 0x01, 0x01,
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
        assertEquals(0xA0, frame[1] & 0xF8);
        assertEquals(frame.length - 2, ((frame[1] & 0x07) << 8) | (frame[2] & 0xFF));
        assertArrayEquals(new byte[]{SERVER, CLIENT, (byte) 0x93}, Arrays.copyOfRange(frame, 3, 6));
        int hcs = fcs(frame, 1, 5);
        assertEquals(hcs, (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8));
        int check = fcs(frame, 1, frame.length - 4);
        assertEquals(check, (frame[frame.length - 3] & 0xFF) | ((frame[frame.length - 2] & 0xFF) << 8));

        byte[] ua = meterFrame(0x73, new byte[]{(byte) 0x81, (byte) 0x80, 0x00});
        byte[] damaged = ua.clone();
        damaged[9] ^= 0x01;
        hdlc.Hdlc_FillResponse(damaged);
        assertEquals(DlmsResult.Invalid_FCS, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(damaged)));
        hdlc.Hdlc_FillResponse(ua);
        assertEquals(DlmsResult.Success, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(ua)));
    }

    @Test
    public void balanceReadAsksForMeterDataAttributeNineAndDecodesTheReply() {
        associate();
        DlmsIn get = new DlmsIn(3, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        get.class_id = DataEnums.ClassId.MeterData_class;
        get.AttributeId = 9;
        get.SetObisCode("0.0.96.80.0.255");
        RefObjectDLMS<byte[]> request = new RefObjectDLMS<>(null);
        assertEquals(DlmsResult.next_req_available, hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Get, get, request));
        // Get-Request-Normal: class 0x7000, OBIS 0.0.96.80.0.255, attribute 9, no selective access
        assertTrue(contains(request.argValue, 0xE6, 0xE6, 0x00, 0xC0, 0x01, 0x81, 0x70, 0x00, 0x00, 0x00, 0x60, 0x50, 0x00, 0xFF, 0x09, 0x00));

        MeterDataAccountBalanceOut balance = new MeterDataAccountBalanceOut();
        balance.class_id = DataEnums.ClassId.MeterData_class;
        balance.AttributeId = 9;
        byte[] reply = meterFrame(0x52, llc(0xC4, 0x01, 0x81, 0x00, 0x05, 0x00, 0x01, 0x86, 0xA0));
        assertEquals(DlmsResult.Success, answer(reply, DataEnums.CosemRequestType.Get, get, balance));
        assertEquals(Long.valueOf(100000), balance.account_balance);
    }

    @Test
    public void tokenIsSentAsOctetStringAndTheTransferStatusBitsAreRead() {
        associate();
        ActionTokenIn token = new ActionTokenIn(3, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        token.class_id = DataEnums.ClassId.TokenGateway;
        token.MethodId = 1;
        token.SetObisCode("0.0.19.40.0.255");
        token.token = "12345678901234567890".getBytes();
        token.token_size = 20;
        RefObjectDLMS<byte[]> request = new RefObjectDLMS<>(null);
        hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action, token, request);
        // Action-Request-Normal on class 115, method 1, with the token as a 20-byte octet string
        assertTrue(contains(request.argValue, 0xC3, 0x01, 0x81, 0x00, 0x73, 0x00, 0x00, 0x13, 0x28, 0x00, 0xFF, 0x01, 0x01, 0x09, 0x14, 0x31, 0x32));

        ActionTokenOut out = new ActionTokenOut();
        out.class_id = DataEnums.ClassId.TokenGateway;
        // result: transfer denied (2), status bits 2 and 3 set: duplicate tokens
        byte[] reply = meterFrame(0x52, llc(0xC7, 0x01, 0x81, 0x00, 0x01, 0x00, 0x02, 0x02, 0x16, 0x02, 0x04, 0x08, 0x0C));
        assertEquals(DlmsResult.Success, answer(reply, DataEnums.CosemRequestType.Action, token, out));
        assertEquals(DataEnums.TokenTransactionStatusCode.ValidationOk, out.StCode);

        TokenStatus status = new TokenStatus();
        status.StCode = out.StCode;
        status.DataValue = out.DataValue;
        assertEquals(Arrays.asList(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering, TokenTransferBitMask.Duplicate_Transaction_Engineering),
                status.getTokenTransferBitmaskList());
    }

    @Test
    public void maximumDemandTimeOfAllOnesMeansNotYetRecorded() {
        associate();
        DlmsIn get = new DlmsIn(3, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        get.class_id = DataEnums.ClassId.MeterData_class;
        get.AttributeId = 3;
        get.SetObisCode("0.0.96.80.0.255");
        hdlc.PerformCosemOperation(DataEnums.CosemRequestType.Get, get, new RefObjectDLMS<byte[]>(null));

        MeterDataElectricalParametersOut electrical = new MeterDataElectricalParametersOut();
        electrical.class_id = DataEnums.ClassId.MeterData_class;
        electrical.AttributeId = 3;
        // version 0, load 1000, unit, consumption 10000, MD 100, MD time FFFFFFFF, voltages 230 V
        byte[] reply = meterFrame(0x52, llc(0xC4, 0x01, 0x81, 0x00, 0x02, 0x07, 0x12, 0x00, 0x00, 0x06, 0x00, 0x00, 0x03, 0xE8,
                0x16, 0x01, 0x06, 0x00, 0x00, 0x27, 0x10, 0x06, 0x00, 0x00, 0x00, 0x64, 0x06, 0xFF, 0xFF, 0xFF, 0xFF,
                0x02, 0x05, 0x0F, 0x00, 0x16, 0x23, 0x12, 0x00, 0xE6, 0x12, 0x00, 0xE6, 0x12, 0x00, 0xE6));
        assertEquals(DlmsResult.Success, answer(reply, DataEnums.CosemRequestType.Get, get, electrical));
        assertEquals(Integer.valueOf(100), electrical.accounting_mD);
        assertNull(electrical.accounting_mD_datetime);
        assertEquals(Integer.valueOf(230), electrical.VoltageInformation.voltageV3);
    }
}

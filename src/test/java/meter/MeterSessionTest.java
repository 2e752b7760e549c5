package meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrinia.liberty.online.commsLibrary.connection.FourPassHandler;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.DlmsConfiguration;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.Hdlc;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.RefObjectDLMS;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.UserSettings;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * The meter jobs through the program's own protocol classes (FourPassHandler, Hdlc/Cosem) to the
 * stand-in meter and back, below the BLE link.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSessionTest {
    private static final String TOKEN = "12345678901234567890";

    private StandInMeter meter;
    private UserSettings userSettings;
    private DlmsConfiguration configuration;
    private Hdlc hdlc;
    private int invokeId = 2;

    @Before
    public void setUp() {
        meter = new StandInMeter("SM000123", 5000);
        userSettings = new UserSettings();
        configuration = new DlmsConfiguration();
        hdlc = new Hdlc(userSettings, configuration, false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, null);
    }

    private byte[] exchange(byte[] request) {
        return meter.receive(request);
    }

    private DlmsResult operate(DataEnums.CosemRequestType type, DlmsIn in, DlmsOut out) {
        RefObjectDLMS<byte[]> request = new RefObjectDLMS<>(null);
        hdlc.PerformCosemOperation(type, in, request);
        hdlc.Hdlc_FillResponse(exchange(request.argValue));
        return hdlc.InterpretCompleteInformation(type, in, out, new RefObjectDLMS<byte[]>(null), new RefObjectDLMS<byte[]>(null));
    }

    private void associate() {
        RefObjectDLMS<byte[]> snrm = new RefObjectDLMS<>(null);
        hdlc.SendSNRM(1, snrm);
        byte[] ua = exchange(snrm.argValue);
        hdlc.Hdlc_FillResponse(ua);
        assertEquals(DlmsResult.Success, hdlc.Hdlc_InterpreteResponse(1, new RefObjectDLMS<>(ua)));

        AarqIn aarq = new AarqIn(invokeId++, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        aarq.MaxApduSizeRecv = configuration.MaxApduSizeRecv;
        aarq.Challenge_C_to_S = new byte[16];
        aarq.ClientSystemTitle = configuration.ClientSystemTitle;
        assertEquals(DlmsResult.Success, operate(DataEnums.CosemRequestType.Aarq, aarq, new AarqOut()));
    }

    private Long readBalance() {
        DlmsIn get = new DlmsIn(invokeId++, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        get.class_id = DataEnums.ClassId.MeterData_class;
        get.AttributeId = 9;
        get.SetObisCode("0.0.96.80.0.255");
        MeterDataAccountBalanceOut balance = new MeterDataAccountBalanceOut();
        balance.class_id = DataEnums.ClassId.MeterData_class;
        balance.AttributeId = 9;
        assertEquals(DlmsResult.Success, operate(DataEnums.CosemRequestType.Get, get, balance));
        return balance.account_balance;
    }

    private MeterDataUTRNHistoryOut readTokenHistory() {
        DlmsIn get = new DlmsIn(invokeId++, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        get.class_id = DataEnums.ClassId.MeterData_class;
        get.AttributeId = 5;
        get.SetObisCode("0.0.96.80.0.255");
        MeterDataUTRNHistoryOut history = new MeterDataUTRNHistoryOut();
        history.class_id = DataEnums.ClassId.MeterData_class;
        history.AttributeId = 5;
        assertEquals(DlmsResult.Success, operate(DataEnums.CosemRequestType.Get, get, history));
        return history;
    }

    private List<TokenTransferBitMask> sendToken(String digits) {
        ActionTokenIn token = new ActionTokenIn(invokeId++, configuration.ClientSystemTitle, userSettings.getSecurityControl());
        token.class_id = DataEnums.ClassId.TokenGateway;
        token.MethodId = 1;
        token.SetObisCode("0.0.19.40.0.255");
        token.token = new byte[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            token.token[i] = (byte) (digits.charAt(i) - '0');
        }
        token.token_size = token.token.length;
        ActionTokenOut out = new ActionTokenOut();
        out.class_id = DataEnums.ClassId.TokenGateway;
        assertEquals(DlmsResult.Success, operate(DataEnums.CosemRequestType.Action, token, out));
        TokenStatus status = new TokenStatus();
        status.StCode = out.StCode;
        status.DataValue = out.DataValue;
        return status.getTokenTransferBitmaskList();
    }

    @Test
    public void balanceReadReturnsTheMetersBalance() {
        associate();
        assertEquals(Long.valueOf(5000), readBalance());
    }

    @Test
    public void tokenIsAcceptedOnceAndRejectedAsUsedAfter() {
        meter.issue(TOKEN, 2500);
        associate();
        assertEquals(Collections.singletonList(TokenTransferBitMask.Transaction_Successful), sendToken(TOKEN));
        assertEquals(Long.valueOf(7500), readBalance());
        MeterDataUTRNHistoryOut history = readTokenHistory();
        assertEquals(1, history.utrn_information.length);
        assertEquals(TOKEN, history.utrn_information[0].utrn);
        assertEquals(Long.valueOf(2500), history.utrn_information[0].amount);
        assertEquals(Collections.singletonList(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering), sendToken(TOKEN));
        assertEquals(Collections.singletonList(TokenTransferBitMask.Authentication_Fail), sendToken("99999999999999999999"));
        assertEquals(Long.valueOf(7500), readBalance());
    }

    /** The four-pass exchange as the BLE link runs it: the app and the meter prove the same key. */
    @Test
    public void fourPassAuthorizesOnTheDefaultKeyOnly() {
        assertTrue(new FourPassHandler(new byte[16], new byte[16]).authorize(new Link()));
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        assertEquals(false, new FourPassHandler(otherKey, new byte[16]).authorize(new Link()));
    }

    /** What the BLE link does with the bytes: writes reach the meter, its answer is read back. */
    private class Link implements IConnection {
        private final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
        private int readIndex;

        public void Disconnect() {
        }

        public boolean Send(byte[] data, int start, int length) {
            toApp.reset();
            readIndex = 0;
            byte[] bytes = new byte[length - start];
            System.arraycopy(data, start, bytes, 0, bytes.length);
            byte[] reply = meter.receive(bytes);
            if (reply != null) {
                toApp.write(reply, 0, reply.length);
            }
            return true;
        }

        public boolean Receive(byte[] buffer, int start, int length) {
            int read = Math.min(length, toApp.size() - readIndex);
            System.arraycopy(toApp.toByteArray(), readIndex, buffer, start, read);
            readIndex += read;
            return read == length;
        }
    }
}

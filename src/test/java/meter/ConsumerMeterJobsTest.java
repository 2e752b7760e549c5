package meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The consumer's meter jobs as the screens start them: Common.GetCommunicationHelper connects over
 * BLE (GATT, four-pass) to the stand-in meter, then the helper reads the balance or sends a token
 * through the DLMS agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerMeterJobsTest {
    private static final String TOKEN = "12345678901234567890";

    private StandInMeter meter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        TestHost.start();
        meter = new StandInMeter("SM000123", 5000);
        device = MeterInPlace.place(meter, "00:11:22:33:44:55");
    }

    private static Object await(Object[] box) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return box[0];
    }

    private CommunicationHelper connect() throws InterruptedException {
        final Object[] box = new Object[1];
        Common.GetCommunicationHelper(device, RuntimeEnvironment.getApplication(), 1L, null,
                ApiEnums.BluetoothProtocol.DLMS, 1L, null, new IResponseCallback() {
                    public void OnResponseReceived(Object data) {
                        box[0] = data == null ? "not connected" : data;
                    }

                    public void OnNotify(String notificationMessage, boolean isFinal, boolean isAlert) {
                    }
                }, false);
        Object helper = await(box);
        assertTrue(String.valueOf(helper), helper instanceof CommunicationHelper);
        return (CommunicationHelper) helper;
    }

    private static ICommunicationCallback into(final Object[] box) {
        return new ICommunicationCallback() {
            public void onError(Enums.CommunicationErrorCodes sender, String errorMessage) {
                box[0] = sender;
            }

            public void onSuccess(Object results) {
                box[0] = results;
            }

            public void log(String message) {
            }
        };
    }

    @Test
    public void balanceReadReachesTheMeter() throws Exception {
        Object[] box = new Object[1];
        connect().ReadMeter(DLMSReadType.AccountInformation, into(box));
        Object result = await(box);
        assertTrue(String.valueOf(result), result instanceof IHDMasterMeterData);
        String account = ((IHDMasterMeterData) result).AccountInfo;
        assertTrue(account, account.contains("\"account_balance\":5000"));
    }

    @Test
    public void tokenSendChangesTheMetersBalance() throws Exception {
        meter.issue(TOKEN, 2500);
        Object[] box = new Object[1];
        connect().SendToken(TOKEN, into(box));
        Object result = await(box);
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        assertTrue(((MultipleTokenSendStatusDTO) result).SendTokenStatus.StatusDescriptionList
                .contains(TokenTransferBitMask.Transaction_Successful));
        assertEquals(7500, meter.getBalance());
    }
}

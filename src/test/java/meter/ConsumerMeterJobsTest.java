/*
 * Drives the consumer's meter jobs against the StandInMeter that MeterInPlace places at a fixed
 * Bluetooth address. The read and token tests connect through Common.GetCommunicationHelper, then
 * start a job whose callback fills a one-slot array. await pumps the main looper until that slot
 * is filled or a minute passes. The four-pass test wires FourPassHandler directly to the meter
 * through Link, a synchronous request-and-reply connection.
 */
package meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.connection.FourPassHandler;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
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

import java.io.ByteArrayOutputStream;

/**
 * The consumer's meter jobs as the screens start them: Common.GetCommunicationHelper connects over
 * BLE (GATT, four-pass) to the stand-in meter, then the helper reads the balance or sends a token
 * through the DLMS agent; and the four-pass login refused on a key the meter doesn't hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerMeterJobsTest {
    /**
     * A twenty-digit token; tokenSendChangesTheMetersBalance issues it on the meter before sending
     * it, so the meter knows it.
     */
    private static final String TOKEN = "12345678901234567890";

    private StandInMeter meter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        TestHost.start();
        // The starting balance is 5000: the read test looks for it in the account JSON, and the
        // token test expects 5000 + 2500 = 7500.
        meter = new StandInMeter("SM000123", 5000);
        device = MeterInPlace.place(meter, "00:11:22:33:44:55");
    }

    private static Object await(Object[] box) throws InterruptedException {
        // Waits 60 s at most; on timeout it returns the empty slot (null), and the caller's
        // instanceof assertion fails and prints that value.
        long end = System.currentTimeMillis() + 60000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the paused Robolectric main looper run only when it is idled, so
            // the loop keeps pumping it while the connection threads work.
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
                        // A null result becomes a string, so await still stops and the assertion
                        // message shows the connect failed.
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
                // Errors and results share one slot; the tests tell them apart with instanceof, so
                // an error code fails the check on the expected result type.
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
        // Checks the raw JSON text of the account information, so the key name and the number
        // format must match exactly.
        assertTrue(account, account.contains("\"account_balance\":5000"));
    }

    @Test
    public void tokenSendChangesTheMetersBalance() throws Exception {
        meter.issue(TOKEN, 2500);
        Object[] box = new Object[1];
        connect().SendToken(TOKEN, into(box));
        Object result = await(box);
        assertTrue(String.valueOf(result), result instanceof MultipleTokenSendStatusDTO);
        // The token send must report Transaction_Successful among its status flags.
        assertTrue(((MultipleTokenSendStatusDTO) result).SendTokenStatus.StatusDescriptionList
                .contains(TokenTransferBitMask.Transaction_Successful));
        assertEquals(7500, meter.getBalance());
        // the meter data read after the token holds it in the token history
        String history = ((MultipleTokenSendStatusDTO) result).IHDData.UTRNHistoryInfo;
        assertTrue(history, history.contains(TOKEN));
    }

    /** The four-pass exchange as the BLE link runs it: the app and the meter prove the same key. */
    @Test
    public void fourPassAuthorizesOnTheDefaultKeyOnly() {
        // The first handler gets the meter's default key; changing one byte of it is enough for
        // the meter to refuse the login.
        assertTrue(new FourPassHandler(new byte[16], new byte[16]).authorize(new Link()));
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        assertFalse(new FourPassHandler(otherKey, new byte[16]).authorize(new Link()));
    }

    /** What the BLE link does with the bytes: writes reach the meter, its answer is read back. */
    private class Link implements IConnection {
        /**
         * Holds only the meter's reply to the latest Send; each Send clears it and resets
         * readIndex.
         */
        private final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
        private int readIndex;

        public void Disconnect() {
        }

        public boolean Send(byte[] data, int start, int length) {
            toApp.reset();
            readIndex = 0;
            byte[] bytes = new byte[length - start];
            System.arraycopy(data, start, bytes, 0, bytes.length);
            // The meter answers synchronously; a null reply leaves nothing to read, so the next
            // Receive returns false.
            byte[] reply = meter.receive(bytes);
            if (reply != null) {
                toApp.write(reply, 0, reply.length);
            }
            return true;
        }

        public boolean Receive(byte[] buffer, int start, int length) {
            // Hands out at most what remains of the reply and returns true only when the full
            // requested length was there; for example, asking for 10 bytes with 6 left copies 6
            // and returns false.
            int read = Math.min(length, toApp.size() - readIndex);
            System.arraycopy(toApp.toByteArray(), readIndex, buffer, start, read);
            readIndex += read;
            return read == length;
        }
    }
}

/*
 * Runs a four-pass challenge-response exchange over an IConnection using 20-byte messages, each a
 * 4-byte header followed by a 16-byte payload. authorize stores the connection, then BleAuth1Pass
 * sends a fresh app random and reads the meter's random. BleAuth3Pass sends that meter random
 * encrypted with CryptoUtil under the current key and checks that the meter's reply decrypts to
 * the app random. The two passes share the randoms through instance fields, so pass three works
 * only after pass one on the same instance. getBLE4PassResponse does all reading, and the switch
 * methods pick the key for the next authorize.
 */
package com.telrarex.liberty.online.commsLibrary.connection;

import com.telrarex.liberty.online.commsLibrary.interfaces.IAuthorize;
import com.telrarex.liberty.online.commsLibrary.interfaces.IConnection;
import com.telrarex.liberty.online.communication.ble.Ble4PassAck;
import com.telrarex.liberty.online.utils.CryptoUtil;
import com.telrarex.liberty.online.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

public class FourPassHandler implements IAuthorize {

    /**
     * Hex of the 16 random bytes sent in pass one; pass three decodes it to compare with what the
     * meter returns encrypted.
     */
    private String appToMeterRandomKeyInHex;
    /**
     * Hex of the meter's random from pass two; pass three decodes and encrypts it as the app's
     * answer.
     */
    private String meterToAppRandomKeyInHex;
    /**
     * Sentinel "-1" that both passes return on failure; pass one returns hex on success, so
     * callers test against this value rather than the success one.
     */
    private final String mFailedResponse;
    /**
     * Sentinel "1" that only BleAuth3Pass returns, when the decrypted meter reply matches the app
     * random.
     */
    private final String mSuccessResponse;
    /**
     * Static, so the latest status text is shared by every instance; each pass overwrites it and
     * authorize only logs it.
     */
    private static String mBleAuthStatus = "";
    /**
     * Created lazily by getRandomObject and then reused by all instances for the pass-one randoms.
     */
    private static SecureRandom mRandomObject;
    private final byte[] uniqueKey;
    private final byte[] defaultKey;
    /**
     * Set by authorize and used by every send and receive, so the passes cannot run before
     * authorize supplies it.
     */
    private IConnection connection;
    /**
     * Key used in pass three; it starts as the unique key and the switch methods reassign it,
     * which takes effect on the next authorize.
     */
    private byte[] key;

    private SecureRandom getRandomObject() {
        if (mRandomObject == null) mRandomObject = new SecureRandom();

        return mRandomObject;
    }

    /**
     * Both keys are kept as references to the caller's arrays, so later changes to those arrays
     * show through.
     */
    public FourPassHandler(byte[] uniqueKey, byte[] defaultKey) {
        this.mFailedResponse = "-1";
        this.mSuccessResponse = "1";
        this.key = uniqueKey;
        this.uniqueKey = uniqueKey;
        this.defaultKey = defaultKey;
    }

    /**
     * Sends pass one and parses pass two, returning the meter's random as hex, or "-1" on failure;
     * any exception is logged and also yields "-1".
     */
    private String BleAuth1Pass() {
        String finalBleAuthResponse = mFailedResponse;
        String meterToAppResponse = "";

        try {
            // Message layout: byte 0 is the pass tag, byte 2 the payload length (0x10 = 16) and
            // bytes 4 to 19 the payload, giving 4 + 16 = 20 bytes.
            byte[] commandToBeSent = new byte[20];
            byte[] appToMeterRandomKey = new byte[16];
            getRandomObject().nextBytes(appToMeterRandomKey);
            // first pass: app to meter
            commandToBeSent[0] = 1;
            commandToBeSent[1] = 0x00;
            commandToBeSent[2] = 0x10;
            commandToBeSent[3] = 0x00;
            System.arraycopy(appToMeterRandomKey, 0, commandToBeSent, 4, appToMeterRandomKey.length);
            // Kept as hex so BleAuth3Pass can compare it with the meter's decrypted reply.
            appToMeterRandomKeyInHex = HexUtils.byteArrayToHexString(appToMeterRandomKey, appToMeterRandomKey.length);


            // Send the data to meter
            Timber.tag("4pass").i("BleAuth1Pass sending first req");
            // The Send result is only logged; a failed send shows up as a missing or bad reply
            // instead.
            boolean res = this.connection.Send(commandToBeSent, 0, commandToBeSent.length);

            // Read the response from Meter
            byte[] responseFromMeter = getBLE4PassResponse();
            if (responseFromMeter != null) {
                Timber.tag("4pass").i("sent: " + res + ", BleAuth1Pass received first res: " + HexUtils.byteArrayToHexString(responseFromMeter, responseFromMeter.length));
            }
            // Walks the reply tag by tag; for a 20-byte reply, one tag-2 block moves j to 20 and
            // ends the loop.
            if (responseFromMeter != null && responseFromMeter.length > 0) {
                outerloop:
                for (int j = 0; j < responseFromMeter.length; ) {
                    switch (responseFromMeter[j++]) {
                        case 2: // second pass: meter to app
                            // Trace for tag 2: j=1 is the ack byte, j=2 the length (16), and j+=2
                            // skips byte 3, so the payload copy starts at index 4.
                            if (responseFromMeter[j] == Ble4PassAck.SuccessAck.getValue()) {
                                j++;
                                byte len = responseFromMeter[j];
                                j += 2;
                                byte[] meterRandomKey = new byte[len];
                                System.arraycopy(responseFromMeter, j, meterRandomKey, 0, len);
                                meterToAppRandomKeyInHex = HexUtils.byteArrayToHexString(meterRandomKey, meterRandomKey.length);
                                meterToAppResponse = meterToAppRandomKeyInHex;
                                mBleAuthStatus = "Second Pass Success";
                                // Moves past the payload so any further bytes are read as the next
                                // tag.
                                j += len;
                            } else {
                                mBleAuthStatus = "Second Pass : Meter to app acknowledgment failure";
                                meterToAppResponse = mFailedResponse;
                                break outerloop;
                            }
                            break;
                        case 5: // error: meter to app
                            // Tag 5 carries an error code in byte 1, which picks the status text;
                            // every error code fails the pass.
                            j++;
                            if (responseFromMeter[j] == Ble4PassAck.InvalidMessageFormat.getValue()) {
                                mBleAuthStatus = "1st pass : App to Meter invalid message format";
                            } else {
                                mBleAuthStatus = "Second Pass : Meter to app acknowledgment failure";
                            }
                            meterToAppResponse = mFailedResponse;
                            break outerloop;
                        // Any other tag ends parsing as a failure.
                        default:
                            mBleAuthStatus = "Second Pass : failure";
                            meterToAppResponse = mFailedResponse;
                            break outerloop;
                    }
                }
            } else {
                mBleAuthStatus = "Second Pass : Meter to app response failure";
                finalBleAuthResponse = mFailedResponse;
            }
            // Only a meter random parsed from a successful tag-2 block replaces the "-1" default.
            if (!meterToAppResponse.equals(mFailedResponse)) {
                finalBleAuthResponse = meterToAppResponse;
            }
        } catch (Exception ex) {
            Timber.e(ex, "BleAuth1Pass");
        }
        return finalBleAuthResponse;
    }

    /**
     * Sends pass three and checks pass four, returning "1" when the meter's reply decrypts to the
     * app's pass-one random, else "-1"; it relies on both random fields that BleAuth1Pass sets.
     */
    private String BleAuth3Pass(byte[] key) {
        mBleAuthStatus = "";
        String finalBleAuthResponse = mFailedResponse;
        String meterToAppResponse = "";
        try {
            byte[] commandToBeSent = new byte[20];
            byte[] meterToApp_RandomKeyBytes = HexUtils.hexStringToByteArray(meterToAppRandomKeyInHex);
            // A new 16-byte array, so all zero bytes by Java default.
            byte[] iv = new byte[16];
            byte[] appToMeterResponse_AES128 = CryptoUtil.aesEncrypt(key, iv, meterToApp_RandomKeyBytes);

            // third pass: app to meter
            commandToBeSent[0] = 3;
            commandToBeSent[1] = 0;
            commandToBeSent[2] = 0x10;
            commandToBeSent[3] = 0;
            // requireNonNull turns a null from aesEncrypt into an exception, which the catch below
            // turns into a "-1" result.
            System.arraycopy(Objects.requireNonNull(appToMeterResponse_AES128), 0, commandToBeSent, 4, Objects.requireNonNull(appToMeterResponse_AES128).length);

            // Send the data to meter
            this.connection.Send(commandToBeSent, 0, commandToBeSent.length);

            // Read the response from Meter
            byte[] responseFromMeter = getBLE4PassResponse();

            if (responseFromMeter != null && responseFromMeter.length > 0) {
                outerloop:
                for (int j = 0; j < responseFromMeter.length; ) {
                    switch (responseFromMeter[j++]) {
                        case 4: // fourth pass: meter to app
                            // Same layout as pass two: the ack at index 1, the length at 2 and the
                            // encrypted payload from index 4.
                            if (responseFromMeter[j] == Ble4PassAck.SuccessAck.getValue()) {
                                j++;
                                byte len = responseFromMeter[j];
                                j += 2;
                                byte[] encSentFromMeter = new byte[len];
                                System.arraycopy(responseFromMeter, j, encSentFromMeter, 0, len);
                                j += len;
                                // Decrypt meter encrypted data
                                byte[] encIV = new byte[len];
                                // The decrypted bytes are compared with the app's pass-one random,
                                // so success requires the meter to have encrypted that random
                                // under this key.
                                byte[] meterRandomKey = CryptoUtil.aesDecrypt(key, encIV, encSentFromMeter);
                                // Random key the app sent in the first pass
                                byte[] appRandomKey = HexUtils.hexStringToByteArray(appToMeterRandomKeyInHex);

                                // Arrays.equals needs both length and content to match, so a
                                // decryption of a different size also fails.
                                if (Arrays.equals(appRandomKey, meterRandomKey)) {
                                    mBleAuthStatus = "Four pass authentication success";
                                    meterToAppResponse = mSuccessResponse;
                                } else {
                                    mBleAuthStatus = "Fourth Pass : Key sent by meter does not match";
                                    meterToAppResponse = mFailedResponse;
                                    break;
                                }

                            } else {
                                mBleAuthStatus = "Fourth Pass : Meter to app acknowledgment failure";
                                meterToAppResponse = mFailedResponse;
                                break;
                            }
                            break;
                        case 5: // error: meter to app
                            // Tag 5 error codes map to status text, including KeyMismatch with the
                            // text for an app and meter key mismatch; all of them end the pass as
                            // failed.
                            j++;
                            if (responseFromMeter[j] == Ble4PassAck.InvalidMessageFormat.getValue()) {
                                mBleAuthStatus = "Third pass : App to Meter invalid message format";
                            } else if (responseFromMeter[j] == Ble4PassAck.KeyMismatch.getValue()) {
                                mBleAuthStatus = "Third Pass : App and meter key mismatch";
                            } else {
                                mBleAuthStatus = "Fourth Pass : Meter to app acknowledgment failure";
                            }
                            meterToAppResponse = mFailedResponse;
                            break outerloop;
                        default:
                            mBleAuthStatus = "Fourth Pass : failure";
                            meterToAppResponse = mFailedResponse;
                            break outerloop;
                    }
                }
            } else {
                mBleAuthStatus = "Fourth Pass : Meter to app response send failure";
                meterToAppResponse = mFailedResponse;
            }

            // Only "1" from a matching tag-4 block replaces the "-1" default.
            if (!meterToAppResponse.equals(mFailedResponse)) {
                finalBleAuthResponse = meterToAppResponse;
            }
        } catch (Exception ex) {
            Timber.e(ex, "BleAuth3Pass");
        }
        return finalBleAuthResponse;
    }

    /***
     * Reads a 4-byte header, then the payload whose length is in header byte 2.
     *
     * @return response from  meter
     */
    private byte[] getBLE4PassResponse() {
        // Two reads: the fixed 4-byte header first, then exactly the payload length it announces.
        // If either read fails, the bare 4-byte header buffer is returned, so callers parse
        // whatever it holds and never get null.
        byte[] dataFromMeter = new byte[4];
        boolean readStatus;

        //get the first 4 bytes
        readStatus = this.connection.Receive(dataFromMeter, 0, dataFromMeter.length);

        if (readStatus) {
            //get the lenth
            byte dataLength = dataFromMeter[2];
            if (dataLength > 0) {
                byte[] dataLegnth = new byte[dataLength];
                readStatus = this.connection.Receive(dataLegnth, 0, dataLegnth.length);

                if (readStatus) {
                    //hurray, read successfull
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // Header and payload are joined so callers find the tag at index 0 and the
                    // payload from index 4.
                    outputStream.write(dataFromMeter, 0, 4);
                    outputStream.write(dataLegnth, 0, dataLegnth.length);


                    byte[] completeDataFromMeter = outputStream.toByteArray();

                    return completeDataFromMeter;
                }
            }
        }


        //something wrong
        return dataFromMeter;
    }

    /**
     * Returns true only when pass one yields a meter random and pass three returns "1"; each
     * failure and any exception return false.
     */
    @Override
    public boolean authorize(IConnection connection) {
        // Stored first because both passes send and receive through this field.
        this.connection = connection;
        Timber.v("processFourPass Start");
        try {
            String res;
            // Clears the shared status so the logs reflect this attempt.
            mBleAuthStatus = "";

            res = BleAuth1Pass();
            // Pass one returns hex on success, so its result is tested against the failure
            // sentinel rather than the success one.
            if (!Objects.equals(res, mFailedResponse)) {
                Timber.v("Ble Auth Initial Response : %s", mBleAuthStatus);
                Timber.i("BLE auth initial response success");
            } else {
                return false;
            }

            // Uses whichever key the switch methods last chose; the constructor starts with the
            // unique key.
            res = BleAuth3Pass(this.key);
            if (Objects.equals(res, mSuccessResponse)) {
                Timber.v("Ble Auth Final Response : %s", mBleAuthStatus);
                Timber.i("BLE auth final response success");
                return true;
            }
            Timber.v("Final BLE Authentication Failed : %s", mBleAuthStatus);
            Timber.tag("4pass").i("BLE auth final response failed");
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.e(ex, "Four pass");
            return false;
        } finally {
            Timber.v("processFourPass End");
        }
    }

    /**
     * Affects only later authorize calls, because pass three reads key each time it runs.
     */
    @Override
    public void switchToDefaultKey() {
        Timber.v("Switching to switchToDefaultKey");
        key = defaultKey;
    }

    /**
     * Restores the constructor's starting key for the next authorize.
     */
    @Override
    public void switchToUniqueKey() {
        key = uniqueKey;
    }
}

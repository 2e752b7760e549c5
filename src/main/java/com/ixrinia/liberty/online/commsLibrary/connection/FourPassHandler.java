/*
 * Runs a four-pass challenge–response with a meter over an IConnection and reports whether the
 * meter proved it holds the same AES key. authorize stores the connection and calls BleAuth1Pass,
 * which sends 16 fresh random bytes and pulls the meter's own random bytes out of its reply. Only
 * if that pass yields something other than "-1" does BleAuth3Pass run: it encrypts the meter's
 * random with the current key and checks that the meter's encrypted answer decrypts to the app's
 * random. Both randoms pass from one step to the next through hex-string fields, so pass 1 must
 * run before pass 3 on the same instance. Every reply is read through getBLE4PassResponse, and a
 * static text field records the last outcome for logging.
 */
package com.ixrinia.liberty.online.commsLibrary.connection;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IAuthorize;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.communication.ble.Ble4PassAck;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

public class FourPassHandler implements IAuthorize {

    /**
     * Human-readable outcome of the last pass; it is static, so it is shared by every instance and
     * overwritten by whichever one ran last.
     */
    private static String mBleAuthStatus = "";
    /**
     * Created on first use by getRandomObject and then shared by all instances.
     */
    private static SecureRandom mRandomObject;
    /**
     * BleAuth1Pass returns either "-1" or the meter's random as hex; BleAuth3Pass returns either
     * "-1" or "1".
     */
    private final String mFailedResponse = "-1";
    private final String mSuccessResponse = "1";
    /**
     * The two keys that switchToUniqueKey and switchToDefaultKey choose between; key holds the one
     * the next authorize call encrypts with.
     */
    private final byte[] uniqueKey;
    private final byte[] defaultKey;
    private byte[] key;
    /**
     * Set by authorize; the pass methods and getBLE4PassResponse send and receive through it, so
     * they cannot run before authorize.
     */
    private IConnection connection;
    /**
     * Hex of the app's and the meter's 16-byte randoms, written by BleAuth1Pass and read by
     * BleAuth3Pass.
     */
    private String appToMeterRandomKeyInHex, meterToAppRandomKeyInHex;

    /**
     * key and uniqueKey hold the same array reference, so the handler starts on the unique key.
     */
    public FourPassHandler(byte[] key, byte[] defaultKey) {
        this.key = key;
        this.uniqueKey = key;
        this.defaultKey = defaultKey;
    }

    /**
     * Sends the type-1 frame and parses the meter's reply, returning the meter's random as hex or
     * "-1". An exception, such as a reply shorter than its own length byte claims, is logged and
     * the status reached so far is returned.
     */
    private String BleAuth1Pass() {

        String status = mFailedResponse;

        try {
            byte[] requestArray = new byte[20];
            byte[] appToMeterRandomKey = new byte[16];

            // The app's challenge; its hex copy is kept so BleAuth3Pass can compare the meter's
            // decrypted answer against it.
            getRandomObject().nextBytes(appToMeterRandomKey);

            //Build 1B request from App
            requestArray[0] = 1;
            // Two-byte length, high byte first: 0x00 0x10 gives 16, the size of the random that
            // follows at offset 4, which makes the frame 4 + 16 = 20 bytes.
            requestArray[1] = 0x00; // Length : 2 bytes
            requestArray[2] = 0x10;
            requestArray[3] = 0x00; // Spare

            System.arraycopy(appToMeterRandomKey, 0, requestArray, 4, 16);
            appToMeterRandomKeyInHex = HexUtils.byteArrayToHexString(appToMeterRandomKey, 16);

            //Send 1B request from App
            Timber.tag("4pass")
                    .i("BleAuth1Pass sending first req");
            // The send result only goes into the log; the reply is read whatever it is.
            boolean sendResult = connection.Send(requestArray, 0, 20);

            byte[] meterToAppResponseInBytes = null;

            // Gives header plus payload, the header alone when its length byte is not positive, or
            // null when a receive fails.
            meterToAppResponseInBytes = getBLE4PassResponse();

            //Log the meter response
            if (meterToAppResponseInBytes != null) {
                //Convert to Hex
                String meterToAppResponseInHex = HexUtils.byteArrayToHexString(meterToAppResponseInBytes, meterToAppResponseInBytes.length);
                Timber.tag("4pass").i("sent: "+sendResult+", BleAuth1Pass received first res: " + meterToAppResponseInHex);
            }

            // The text names the second pass because the meter's reply is pass two of four.
            if (meterToAppResponseInBytes == null || meterToAppResponseInBytes.length <= 0) {
                status = mFailedResponse;
                mBleAuthStatus = "Second Pass : Meter to app response failure";
            } else { //Process the meter response
                // The index is advanced by hand inside each branch, and every failure branch moves
                // it to the end to stop the loop. For a success reply of 02, ack, 0x10, spare and
                // 16 bytes, i goes 0, 1, 2, reads length 16, jumps to 4, copies bytes 4 to 19 and
                // ends at 20.
                for (int i = 0; i < meterToAppResponseInBytes.length; ) {

                    if (meterToAppResponseInBytes[i] == 2) {
                        ++i;
                        // Only an ack byte equal to SuccessAck lets the random be read.
                        if (meterToAppResponseInBytes[i] == Ble4PassAck.SuccessAck.getValue()) {
                            ++i;
                            // A signed byte, so a length above 127 is negative and makes the
                            // allocation below throw, which the catch turns into a "-1" result.
                            byte randomKeyLength = meterToAppResponseInBytes[i];
                            i += 2;//One for spare byte and 1 since we are at next index

                            byte[] meterToAppRandomKey = new byte[randomKeyLength];

                            //Get meter to app random key from response
                            System.arraycopy(meterToAppResponseInBytes, i, meterToAppRandomKey, 0, randomKeyLength);
                            i = i + randomKeyLength;

                            //Convert to Hex
                            meterToAppRandomKeyInHex = HexUtils.byteArrayToHexString(meterToAppRandomKey, randomKeyLength);
                            // The same hex is kept in meterToAppRandomKeyInHex for BleAuth3Pass.
                            status = meterToAppRandomKeyInHex;
                            mBleAuthStatus = "Second Pass Success";
                        } else {
                            status = mFailedResponse;
                            mBleAuthStatus = "Second Pass : Meter to app acknowledgment failure";
                            i = meterToAppResponseInBytes.length;
                        }
                    } else if (meterToAppResponseInBytes[i] == 5) {

                        // Type 5 is an error frame whose second byte names the cause.
                        ++i;
                        if (meterToAppResponseInBytes[i] == Ble4PassAck.InvalidMessageFormat.getValue()) {
                            status = mFailedResponse;
                            mBleAuthStatus = "1st pass : App to Meter invalid message format";
                            i = meterToAppResponseInBytes.length;
                        } else {
                            status = mFailedResponse;
                            mBleAuthStatus = "Second Pass : Meter to app acknowledgment failure";
                            i = meterToAppResponseInBytes.length;
                        }
                    } else {
                        // Any other leading type byte ends parsing as a failure.
                        status = mFailedResponse;
                        mBleAuthStatus = "Second Pass : failure";
                        i = meterToAppResponseInBytes.length;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "BleAuth1Pass");
        }

        return status;
    }

    /**
     * Sends the meter's random encrypted under the given key as the type-3 frame and expects a
     * type-4 reply whose payload, decrypted under the same key, equals the app's random; returns
     * "1" on that match and "-1" otherwise. Exceptions are logged and the status reached so far is
     * returned.
     */
    private String BleAuth3Pass(byte[] key) {

        String status = mFailedResponse;
        // Cleared so that, if an exception cuts this pass short, no text from pass 1 remains.
        mBleAuthStatus = "";

        try {
            byte[] requestArray = new byte[20];
            // All-zero IV; the meter's reply below is decrypted with an all-zero IV as well.
            byte[] requestIV = new byte[16]; //IV - 16 bytes - 0’s
            // Depends on BleAuth1Pass having stored the meter's random.
            byte[] requestMessage = HexUtils.hexStringToByteArray(meterToAppRandomKeyInHex);

            //Perform AES Encryption
            byte[] encryptedRequest = CryptoUtil.aesEncrypt(key, requestIV, requestMessage, false);

            //Build 3rd pass request
            requestArray[0] = 3;
            requestArray[1] = 0x00; // Length : 2 bytes
            requestArray[2] = 0x10;
            requestArray[3] = 0x00; // Spare

            //Add Encrypted third message part
            Objects.requireNonNull(encryptedRequest);
            // The encrypted block must fit the 16 bytes after the header; a longer result would
            // run past the 20-byte frame and throw, which the catch turns into "-1".
            System.arraycopy(encryptedRequest, 0, requestArray, 4, encryptedRequest.length);

            //Send 3B request from App
            connection.Send(requestArray, 0, 20);

            byte[] meterToAppResponseInBytes = null;

            meterToAppResponseInBytes = getBLE4PassResponse();

            //If the Meter responded, process the response else update error message
            if (meterToAppResponseInBytes != null && meterToAppResponseInBytes.length > 0) { //Process the meter response
                for (int i = 0; i < meterToAppResponseInBytes.length; ) {

                    // Type 4 carries the meter's encrypted copy of the app's random and is laid
                    // out like the type-2 frame: ack, length, spare, payload.
                    if (meterToAppResponseInBytes[i] == 4) {
                        ++i;
                        if (meterToAppResponseInBytes[i] == Ble4PassAck.SuccessAck.getValue()) {
                            ++i;
                            byte encryptedMsgLength = meterToAppResponseInBytes[i];
                            i += 2;//One for spare byte and 1 since we are at next index

                            byte[] encryptedMsgByteArray = new byte[encryptedMsgLength];
                            System.arraycopy(meterToAppResponseInBytes, i, encryptedMsgByteArray, 0, encryptedMsgByteArray.length);
                            i = i + encryptedMsgLength;

                            // The zero IV is sized to the payload length.
                            byte[] decryptedMessage = CryptoUtil.aesDecrypt(key, new byte[encryptedMsgLength], encryptedMsgByteArray);

                            // A match shows the meter encrypted the app's challenge with the same
                            // key, which completes the mutual check.
                            if (Arrays.equals(HexUtils.hexStringToByteArray(appToMeterRandomKeyInHex), decryptedMessage)) {
                                status = mSuccessResponse;
                                mBleAuthStatus = "Four pass authentication success";
                            } else {
                                status = mFailedResponse;
                                mBleAuthStatus = "Fourth Pass : Key sent by meter does not match";
                            }
                        } else {
                            status = mFailedResponse;
                            mBleAuthStatus = "Fourth Pass : Meter to app acknowledgment failure";
                            i = meterToAppResponseInBytes.length;
                        }
                    } else if (meterToAppResponseInBytes[i] == 5) {

                        ++i;
                        // In this pass a type-5 frame can also carry KeyMismatch, which gets its
                        // own text.
                        if (meterToAppResponseInBytes[i] == Ble4PassAck.InvalidMessageFormat.getValue()) {
                            status = mFailedResponse;
                            mBleAuthStatus = "Third pass : App to Meter invalid message format";
                            i = meterToAppResponseInBytes.length;
                        } else if (meterToAppResponseInBytes[i] == Ble4PassAck.KeyMismatch.getValue()) {
                            status = mFailedResponse;
                            mBleAuthStatus = "Third Pass : App and meter key mismatch";
                            i = meterToAppResponseInBytes.length;
                        } else {
                            status = mFailedResponse;
                            mBleAuthStatus = "Fourth Pass : Meter to app acknowledgment failure";
                            i = meterToAppResponseInBytes.length;
                        }
                    } else {
                        status = mFailedResponse;
                        mBleAuthStatus = "Fourth Pass : failure";
                        i = meterToAppResponseInBytes.length;
                    }
                }
            } else {
                status = mFailedResponse;
                mBleAuthStatus = "Fourth Pass : Meter to app response send failure";
            }
        } catch (Exception e) {
            Timber.e(e, "BleAuth3Pass");
        }

        return status;
    }

    /**
     * Reads one frame in two receives: the 4-byte header, then as many payload bytes as header[2]
     * gives. header[2] is a signed byte, so only values 1 to 127 trigger the second read; zero or
     * a byte of 0x80 or more returns the header alone.
     */
    private byte[] getBLE4PassResponse() {
        byte header[] =new byte[4];
        //Receive the header
        if (connection.Receive(header, 0, header.length)) {
            //Try to read the received message length

            int len = header[2];
            if (len > 0) {

                byte data[] = new byte[len];
                //Now try to Receive the data and
                if (connection.Receive(data, 0, len)) {

                    // Header and payload are joined so callers find type, ack, length and spare at
                    // offsets 0 to 3 and the data from offset 4.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
                    outputStream.write(header, 0, header.length);
                    outputStream.write(data, 0, data.length);
                    return outputStream.toByteArray();

                }
                return null;
            }
            return header;
        }
        return null;
    }

    /**
     * Creates one SecureRandom on first call and keeps it in the static field for later calls.
     */
    private SecureRandom getRandomObject() {
        if (mRandomObject == null) {
            mRandomObject = new SecureRandom();
        }

        return mRandomObject;
    }

    /**
     * Returns true only when pass 1 yields a meter random and pass 3 returns "1"; any other
     * outcome, including an exception, gives false. It encrypts with whichever key the last switch
     * call chose, the unique key by default.
     */
    @Override
    public boolean authorize(IConnection connection) {

        this.connection = connection;

        boolean status = false;

        Timber.v("processFourPass Start");

        try {
            String meterAuthStatus = mFailedResponse;

            //First Authentication pass for BLE interface - getting meter random key
            mBleAuthStatus = "";
            meterAuthStatus = BleAuth1Pass();

            // Any value other than "-1" is the meter's random as hex, so pass 3 runs only after a
            // usable pass-1 reply.
            if (!Objects.equals(meterAuthStatus, mFailedResponse)) {

                Timber.v("Ble Auth Initial Response : %s", mBleAuthStatus);
                Timber.i("BLE auth initial response success");
                //Final Authentication Pass for BLE interface - sending meter random key encrypted with the key
                meterAuthStatus = BleAuth3Pass(key);
                if (!Objects.equals(meterAuthStatus, mSuccessResponse)) {
                    status = false;
                    Timber.v("Final BLE Authentication Failed : %s", mBleAuthStatus);
                    Timber.tag("4pass").i("BLE auth final response failed");
                }else {
                    status = true;
                    Timber.v("Ble Auth Final Response : %s", mBleAuthStatus);
                    Timber.i("BLE auth final response success");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            status = false;
            Timber.e(e, "Four pass");
        } finally {
            Timber.v("processFourPass End");
        }
        return status;
    }

    /**
     * Only changes the key field, so it takes effect on the next authorize call.
     */
    @Override
    public void switchToDefaultKey() {
        Timber.v("Switching to switchToDefaultKey");
        key = defaultKey;
    }

    /**
     * Restores the constructor's key for later authorize calls.
     */
    @Override
    public void switchToUniqueKey() {
        key = uniqueKey;
    }
}

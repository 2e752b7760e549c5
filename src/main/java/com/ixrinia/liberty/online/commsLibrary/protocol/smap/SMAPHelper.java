/*
 * Builds SMAP request messages for a meter and decodes the meter's binary replies into response
 * objects. ParseResponse is the entry point and dispatches on the object id and command id. A FAV
 * session payload is decoded section by section into device information, a current snapshot and
 * historical snapshots. The time-drift check may then send clock-setting messages over the same
 * Smap connection and rewrite encrypted unsynced history rows in the local database. A send-token
 * reply is decoded and then immediately followed by a FAV session request, and both results are
 * returned together. The parsers share one convention: each takes the offset where its data starts
 * and returns the offset just after the last byte it consumed.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import android.util.Pair;

import com.google.gson.Gson;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapRetainCreditTokenResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapSendTokenResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.BufferUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

/**
 * <h1>SmapHelper</h1>
 * SmapHelper is a helper class that builds SMAP messages and parses
 * message byte arrays received from the meter.
 */

public class SMAPHelper {


    /**
     * check time drift and try to correct if drift in bearable limit.
     *
     * @param response   contain information regarding fav session i.e. payload of
     *                   FAV session returned by the meter.
     * @param connection connection instance of smap object
     */
    private static void CheckTimeDrift(FavSessionResponse response, Smap connection) {
        // timeDrift ends up true only when a drift of at least 5 seconds was seen and no sync
        // attempt got a Success acknowledgement; it decides whether histories are marked below.
        boolean timeDrift = false;
        Date dt = new Date();
        // A positive value means the meter clock is behind the phone clock. Integer division
        // truncates toward zero, so a gap of 4.9 seconds counts as 4.
        long diffInSec = (dt.getTime() - response.currentSnapshot.dateTime.getTime()) / 1000;
        // Drifts under 5 seconds are ignored, and the 5-second tolerance is taken off the value
        // that is kept: 47 becomes 42 and -8 becomes -3. This reduced value is logged, used as the
        // first sync step and stored on the histories.
        if (Math.abs(diffInSec) >= 5) {
            diffInSec = diffInSec > 0 ? diffInSec - 5 : diffInSec + 5;
            timeDrift = true;
            Timber.i("Drift of " + diffInSec + " seconds found in meter: " + response.deviceInformation.deviceSerialNumber);

            // Only an adjusted drift of at most 50 seconds (a raw drift of up to 55) is corrected;
            // a larger drift is only logged and then marked on the histories.
            if (Math.abs(diffInSec) <= 50) {
                try {
                    // Each attempt sends the meter's last reported time plus syncSec seconds, so
                    // the correction is relative to the snapshot reading, not to the phone's
                    // current time.
                    Date meterTime = CommonFunctions.javaTimeToMeterTime(response.currentSnapshot.dateTime);
                    int syncSec = 0;
                    boolean isSynchSucceed = false;
                    syncSec = (int) diffInSec;
                    do {
                        SmapMessage msg;
                        // The target is whole seconds narrowed to an int. Its four bytes are
                        // reversed after conversion, so they go out in the opposite order to what
                        // intToFourBytes returns.
                        byte[] timeBytes = CommonFunctions.intToFourBytes((int) (meterTime.getTime() / 1000 + syncSec));
                        ArrayUtils.reverse(timeBytes);
                        // Object 32768 with command 12 is not the send-token pair, so
                        // SetPayloadBytes passes the four time bytes through unwrapped.
                        msg = CreateSmapMessage(timeBytes, 32768, 12);
                        Timber.i("Attempting time sync of " + syncSec + " seconds");
                        // Each attempt is one send followed by one read on the same connection; if
                        // either throws, the catch below ends all remaining attempts and timeDrift
                        // stays true.
                        connection.SendSmapMessage(msg);
                        SmapMessage returnMsg = connection.ReadSmapMessage();
                        Timber.v("%s: %s", "Time sync response", CommonMethod.bytesToHex(returnMsg.getPayload()));
                        // Only the first payload byte is read as the acknowledgement; an empty
                        // payload throws here and also ends the loop through the catch.
                        CommonEnum.MeterAck status = CommonEnum.MeterAck.valueOf(returnMsg.getPayload()[0]);
                        if (status == CommonEnum.MeterAck.Success) {
                            isSynchSucceed = true;
                            // a successful sync means the histories need no drift marking
                            timeDrift = false;
                        } else {
                            Timber.i("Time sync fails with reason: %s", status.toString());
                            // After a rejection the step shrinks and keeps its sign: above 30 it
                            // becomes 30, above 12 it becomes 12, otherwise 10. A start of 42
                            // tries 42, 30 and 12, then stops at 10. A start of 20 tries 20 and
                            // 12. A start of 8 tries only 8, because the next step of 10 is below
                            // 12.
                            if ((Math.abs(syncSec)) > 30) {
                                syncSec = syncSec > 0 ? 30 : -30;
                            } else if (Math.abs(syncSec) > 12) {
                                syncSec = syncSec > 0 ? 12 : -12;
                            } else {
                                syncSec = syncSec > 0 ? 10 : -10;
                            }
                        }
                    } while (!isSynchSucceed && Math.abs(syncSec) >= 12); // Try until success or
                    // the sync step drops below 12 seconds

                } catch (Exception ex) {
                    Timber.e(ex);
                }
            } else {
                Timber.i("Drift: " + diffInSec + " seconds is outside max sync limit");
            }
        }
        // Histories are marked with diffInSec, the adjusted drift measured before syncing, not
        // with any step that was tried.
        if (timeDrift) {
            //Update time drift in histroical snapshot read from meter
            Timber.i("Updating histories read from meter about time drift");
            if (null != response.historicalSnapshots && response.historicalSnapshots.length > 0) {
                for (int i = 0; i < response.historicalSnapshots.length; i++) {
                    HistoricalSnapshot hs = response.historicalSnapshots[i];
                    hs.isTimeDrift = true;
                    hs.timeDrfitInSeconds = (int) diffInSec;
                    hs.timeDriftObservationDate = dt;
                }
            }
        }
        // Also update timedrift information in unsynced history data present in local db
        List<GasMeterHistoryTable> unsyncedGasMeterBillingHistoryTable = AppController.GetUnsyncedGasMeterBillingHistory();
        // This local database pass runs whether or not drift was found. It touches only rows whose
        // meter serial equals the serial parsed from this session, so deviceInformation must have
        // been filled.
        if (null != unsyncedGasMeterBillingHistoryTable && unsyncedGasMeterBillingHistoryTable.size() > 0) {
            Gson gson = new Gson();
            for (GasMeterHistoryTable gasMeterHistoryTable : unsyncedGasMeterBillingHistoryTable) {
                try {
                    if (gasMeterHistoryTable.getMeterSerialNumber().equals(response.deviceInformation.deviceSerialNumber)) {
                        // Each stored row holds encrypted JSON of a HistoricalSnapshot, so it is
                        // decrypted, deserialized, changed, re-encrypted and then updated.
                        String jsonData = new Encryption().decrypt(gasMeterHistoryTable.getData());
                        HistoricalSnapshot historicalSnapshot = gson.fromJson(jsonData, HistoricalSnapshot.class);
                        if (timeDrift) {
                            historicalSnapshot.isTimeDrift = true;
                            historicalSnapshot.timeDrfitInSeconds = (int) diffInSec;
                            historicalSnapshot.timeDriftObservationDate = dt;
                            gasMeterHistoryTable.setData(new Encryption().encrypt(gson.toJson(historicalSnapshot)));
                            Timber.i("Updating history (" + historicalSnapshot.historyIndex + ") in local DB about time drift");
                            AppController.UpdateGasMeterHistory(gasMeterHistoryTable);
                        } else {
                            // Without drift the flag is cleared on the deserialized object; the
                            // row is neither re-encrypted nor passed to UpdateGasMeterHistory.
                            historicalSnapshot.isTimeDrift = false;
                        }
                    }
                } catch (Exception ex) {
                    // A failure on one row, whether in decryption, JSON parsing or the update, is
                    // logged and the loop continues with the next row.
                    Timber.e(ex);
                }
            }
        }
    }

    /**
     * create payload for sending token message.
     *
     * @param tokenBytes token bytes
     * @return returns byte Array for message payload
     */
    private static byte[] CreatePayloadForSendingToken(byte[] tokenBytes)  {
        // The payload is the token prefixed by two bytes: a fixed 3 and the token length. A
        // 20-byte token gives 22 bytes laid out as [3, 20, token...]. The length is cast to a
        // byte, so it reads as written only for tokens of up to 127 bytes.
        byte[] payload = new byte[((tokenBytes.length) + 2)];
        payload[0] = 3;
        payload[1] = (byte) tokenBytes.length;
        System.arraycopy(tokenBytes, 0, payload, 2, tokenBytes.length);
        return payload;
    }

    /**
     * create smap message to write to meter for causing some action.
     *
     * @param payload   payload for smap message
     * @param objectId  command class id
     * @param commandId command id
     * @return returns SmapMessage Object
     */
    public static SmapMessage CreateSmapMessage(byte[] payload, int objectId, int commandId) {
        // Only the object id, command id and payload vary between messages; direction, type,
        // logical device, manufacturer flag, control bytes and the zero sequence number are fixed.
        SmapMessage msg = new SmapMessage();
        msg.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        msg.setCommandControl(GetCommandControlBytes());
        // The command id is narrowed to a byte, so -16 and 240 produce the same command byte.
        msg.setCommandId((byte) commandId);
        msg.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        msg.setDisableDefaultResponse(false);
        msg.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);
        msg.setManufacturerSpecific(true);
        msg.setObjectId(objectId);
        // SetPayloadBytes reads the object and command ids back from msg, so this call must stay
        // after both setters; if it ran earlier, send-token payloads would go out without their
        // prefix.
        SetPayloadBytes(msg, payload);
        msg.setSequenceNo((byte) 0x00);
        return msg;
    }

    /**
     * get bytes info for token data
     *
     * @param token token string
     * @return return byte array for a token data.
     * @throws UnsupportedEncodingException will be thrown if encoding method is not supported
     */
    public static byte[] GetByteArrayForToken(String token) throws UnsupportedEncodingException
    {
        // Only plain spaces are removed; any other character is encoded as-is, one byte per ASCII
        // character, so "1234 5678" yields 8 bytes.
        String tok = token.replaceAll(" ", "");
        return tok.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Every message built here carries the same two control bytes, {5, 0}.
     */
    private static byte[] GetCommandControlBytes() {
        return new byte[]{5, 0};
    }

    /**
     * parse current snapshot information.
     *
     * @param response response object
     * @param meterInfo bytes for meterInfo
     * @param index     index info
     * @return updated index after adjusting with current snapshot
     */
    private static int ParseCurrentSnapshot(FavSessionResponse response, byte[] meterInfo, int index) {
        // The current snapshot is a fixed 41-byte layout starting at index. Nothing checks the
        // array length: Arrays.copyOfRange pads with zeros past the end, while the single-byte
        // reads throw ArrayIndexOutOfBoundsException.
        response.currentSnapshot.dateTime = CommonFunctions.GetTimeStampFromByteArray(Arrays.copyOfRange(meterInfo, index, index + 4));
        index += 4;
        // The scaling factor is signed, and volume is raw × 10^factor; a factor of -3 with raw
        // 123456 gives 123.456.
        response.currentSnapshot.volumeScalingFactor = CommonFunctions.getSignedIntFromSingleByte(meterInfo[index]);
        index++;
        Timber.v("Calculating cumulative volume :");
        // Volume is read as an unsigned little-endian value through BufferUtils, while the money
        // fields below go through getIntFromFourBytes.
        response.currentSnapshot.cumulativeVolume = CommonFunctions.multiplyDouble(Math.pow(10, response.currentSnapshot.volumeScalingFactor), BufferUtils.ReadUInt32_LE(Arrays.copyOfRange(meterInfo, index, index + 4), 0));
        Timber.v("Volume : %s", response.currentSnapshot.cumulativeVolume);
        index += 4;
        response.currentSnapshot.currencyCode = CommonFunctions.getIntFromTwoBytes(Arrays.copyOfRange(meterInfo, index, index + 2));
        Timber.v("Currency code : %s", response.currentSnapshot.currencyCode);
        index += 2;
        // The trailing digit is kept as a raw signed byte. Every money amount in this snapshot and
        // in the historical snapshots is raw × 10^-digit, so a digit of 2 with raw 1050 gives
        // 10.5.
        response.currentSnapshot.accountTrailingDigit = meterInfo[index];
        index += 1;
        response.currentSnapshot.meterBalance = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
        index += 4;
        response.currentSnapshot.emergencyCreditLimit = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
        index += 4;
        response.currentSnapshot.billAmountSinceLastBilling = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
        index += 4;
        int acd = CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4));
        // 0xFFFFFFFF is -1 as an int. That value leaves averageCostPerDay unset instead of scaling
        // it to, with a digit of 2, -0.01.
        if (acd != 0xFFFFFFFF) {
            response.currentSnapshot.averageCostPerDay = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), acd);
        }
        index += 4;
        // daysLeft is the raw signed byte, unscaled, so wire values above 127 read as negative.
        response.currentSnapshot.daysLeft = meterInfo[index];
        index += 1;
        response.currentSnapshot.estimatedRemainingBatteryDays = CommonFunctions.getIntFromTwoBytes(Arrays.copyOfRange(meterInfo, index, index + 2));
        index += 2;
        response.currentSnapshot.costOfPreviousDayConsumption = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
        index += 4;
        int cl7d = CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4));
        if (cl7d != 0xFFFFFFFF) {
            response.currentSnapshot.costOfLast7DayConsumption = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), cl7d);
        }
        index += 4;
        // The diagnostic flags are kept as two raw bytes; the returned index is 41 past the input
        // index.
        response.currentSnapshot.diagnosticFlags = Arrays.copyOfRange(meterInfo, index, index + 2);
        index += 2;
        return index;
    }

    /**
     * parse device information object
     *
     * @param response        response object to fill
     * @param meterInfoBinary bytes for meterInfo
     * @param index           index info
     * @return index returns index after parsing device info
     * @throws UnsupportedEncodingException exception raised by string decode is not supported
     */
    private static int ParseDeviceInfo(FavSessionResponse response, byte[] meterInfoBinary, int index) throws UnsupportedEncodingException {
        // Device information has a variable length: a 4-byte supplier id, two length-prefixed
        // UTF-8 strings and two one-byte enums, so it consumes 7 bytes plus both string lengths.
        response.deviceInformation.supplierId = CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfoBinary, index, index + 4));
        index += 4;
        // The length prefix is a signed byte; a prefix of 10 reads the next 10 bytes as the serial
        // number.
        byte len = meterInfoBinary[index];
        index += 1;
        // This serial is what CheckTimeDrift later matches against stored history rows.
        response.deviceInformation.deviceSerialNumber = new String(Arrays.copyOfRange(meterInfoBinary, index, index + len), StandardCharsets.UTF_8);
        index += len;
        len = meterInfoBinary[index];
        index += 1;
        response.deviceInformation.deviceProgramName = new String(Arrays.copyOfRange(meterInfoBinary, index, index + len), StandardCharsets.UTF_8);
        index += len;
        response.deviceInformation.commodityType = CommonEnum.CommodityType.valueOf(meterInfoBinary[index]);
        index += 1;
        response.deviceInformation.meterType = CommonEnum.MeterType.valueOf(meterInfoBinary[index]);
        index += 1;
        return index;
    }

    /**
     * parse FavSessionResponse object.
     *
     * @param rawBinary all raw binary for the message.
     * @return returns FavSession object.
     * @throws UnsupportedEncodingException return unsupported exception for encoding string.
     */
    private static FavSessionResponse ParseFavSessionResponse(byte[] rawBinary) throws UnsupportedEncodingException {
        // The whole raw payload is logged in hex at info level before decoding.
        Timber.i(HexUtils.byteArrayToHexString(rawBinary, rawBinary.length));
        FavSessionResponse response = new FavSessionResponse();
        // Byte 0 is skipped, byte 1 is the status, and byte 2 is skipped as well, so sections
        // start at offset 3.
        int index = 1;

        response.status = CommonEnum.FavSessionStatus.valueOf(rawBinary[index]);
        index += 2;
        // Sections are parsed only for a Success status; for any other status this method sets
        // nothing but status.
        if (response.status == CommonEnum.FavSessionStatus.Success) {
            // The loop stops once fewer than 18 bytes remain from index onward, so the last 17
            // bytes are never read as a section start. In a 100-byte payload, a section can begin
            // at offset 82 at the latest.
            while (index < rawBinary.length - 17) {
                // Each section starts with a one-byte type, and its parser returns the offset just
                // after the section, which becomes the next type byte.
                CommonEnum.FavSessionSectionType sectionId = CommonEnum.FavSessionSectionType.valueOf(rawBinary[index]);
                index += 1;
                switch (sectionId) {
                    case DeviceInformation:
                        index = ParseDeviceInfo(response, rawBinary, index);
                        break;
                    case CurrentSnapshot:
                        index = ParseCurrentSnapshot(response, rawBinary, index);
                        break;
                    case HistoricalSnapshot:
                        // The historical parser scales money with
                        // currentSnapshot.accountTrailingDigit, so those amounts are correct only
                        // if the CurrentSnapshot section came earlier in the payload.
                        index = ParseHistoricalSnapshot(response, rawBinary, index);
                        break;
                }
            }
        }

        Timber.tag("FavSession").i(response.toString());
        return response;

    }

    /**
     * parse history snapshot info contains in meter.
     *
     * @param response  response object
     * @param meterInfo meter info byte array
     * @param index     index of meterInfo
     * @return Index after parsing
     */
    private static int ParseHistoricalSnapshot(FavSessionResponse response, byte[] meterInfo, int index) {
        // The count is one signed byte, and each entry is a fixed 21 bytes, so 3 entries consume 1
        // + 63 = 64 bytes.
        int histcount = meterInfo[index];
        index += 1;
        response.historicalSnapshots = new HistoricalSnapshot[histcount];
        for (int i = 0; i < histcount; i++) {
            response.historicalSnapshots[i] = new HistoricalSnapshot();
            response.historicalSnapshots[i].billingDateTime = CommonFunctions.GetTimeStampFromByteArray(Arrays.copyOfRange(meterInfo, index, index + 4));
            index += 4;
            response.historicalSnapshots[i].historyIndex = CommonFunctions.getIntFromTwoBytes(Arrays.copyOfRange(meterInfo, index, index + 2));
            index += 2;
            response.historicalSnapshots[i].volumeScalingFactor = CommonFunctions.getSignedIntFromSingleByte(meterInfo[index]);
            index += 1;
            // Volume uses each entry's own scaling factor, while the money fields below use the
            // current snapshot's trailing digit.
            response.historicalSnapshots[i].cumulativeVolume = CommonFunctions.multiplyDouble(Math.pow(10, response.historicalSnapshots[i].volumeScalingFactor), BufferUtils.ReadUInt32_LE(Arrays.copyOfRange(meterInfo, index, index + 4), 0));
            index += 4;
            response.historicalSnapshots[i].billAmount = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
            index += 4;
            response.historicalSnapshots[i].standingChargesDeducted = CommonFunctions.multiplyDouble(Math.pow(10, (response.currentSnapshot.accountTrailingDigit) * -1), CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(meterInfo, index, index + 4)));
            index += 4;
            response.historicalSnapshots[i].diagnosticFlags = Arrays.copyOfRange(meterInfo, index, index + 2);
            index += 2;
        }
        return index;
    }

    /**
     * parse response for write command sent to meter
     *
     * @param message instance of SmapMessage
     * @param smap    smap connection object
     * @return object specific to each response
     */
    public static Object ParseResponse(SmapMessage message, Smap smap) {
        // A reply matching neither object and command pair returns null.
        Object result = null;
        try {
            // A FAV reply is decoded first and then drift-checked. That check may exchange further
            // messages on smap and update the database before this method returns.
            if (message.getObjectId() == 1794 && message.getCommandId() == -16) {
                result = ParseFavSessionResponse(message.getPayload());
                CheckTimeDrift((FavSessionResponse) result, smap);
            }
            // For a send-token reply, a new empty request with object 1794 and command -16 is
            // sent, and its reply is parsed by recursion. The caller then gets a Pair of the token
            // result and that second result.
            if (message.getObjectId() == 64512 && message.getCommandId() == 0) {
                result = ParseRetainCreditTokenResponse(message.getPayload());
                Timber.v("Prepare for meter reading");
                // The empty payload passes through SetPayloadBytes unchanged because 1794 is not
                // the send-token object.
                SmapMessage smapMessage = CreateSmapMessage(new byte[0], 1794, -16);
                smap.SendSmapMessage(smapMessage);
                Object othermResult = ParseResponse(smap.ReadSmapMessage(), smap);
                return new Pair<Object, Object>(result, othermResult);
            }
        } catch (Exception e) {
            // Exceptions are only printed. The method then returns whatever result holds: null, a
            // FavSessionResponse, or the token response alone if the follow-up exchange failed.
            // Callers must check the runtime type.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * parse retainCredit message
     *
     * @param message payload bytes of the response message
     * @return instance of SmapSendTokenResponse object
     */
    private static SmapSendTokenResponse ParseRetainCreditTokenResponse(byte[] message) {
        SmapSendTokenResponse smapSendTokenResponse = new SmapSendTokenResponse();
        int index = 0;

        // Byte 0 is the status and byte 1 the type. Only the RetainedCredit type reads further
        // fields; for any other type RetainCreditTokenResponse stays unset.
        smapSendTokenResponse.UtrnStatus = CommonEnum.UTRNStatus.valueOf(message[index]);
        Timber.v("UTRN Status : %s", smapSendTokenResponse.UtrnStatus.toString());
        index += 1;
        CommonEnum.UTRNType utrnType = CommonEnum.UTRNType.valueOf(message[index]);
        index += 1;
        if (utrnType == CommonEnum.UTRNType.RetainedCredit) {
            Timber.v("Retain Credit Token Response %s", HexUtils.byteArrayToHexString(message, message.length));
            SmapRetainCreditTokenResponse retainCreditTokenResponse = new SmapRetainCreditTokenResponse();
            // The retained-credit body is a 4-byte timestamp, a 1-byte device, a 2-byte currency,
            // a signed 1-byte trailing digit, two 4-byte amounts and then a length-prefixed refund
            // code.
            retainCreditTokenResponse.dateTime = CommonFunctions.GetTimeStampFromByteArray(Arrays.copyOfRange(message, index, index + 4));
            Timber.v("Date Time : %s", retainCreditTokenResponse.dateTime);
            index += 4;
            retainCreditTokenResponse.originatingDevice = CommonEnum.OriginatingDevice.valueOf(message[index]);
            Timber.v("Originating Device : %s", retainCreditTokenResponse.originatingDevice);
            index += 1;
            retainCreditTokenResponse.currencyCode = CommonFunctions.getIntFromTwoBytes(Arrays.copyOfRange(message, index, index + 2));
            Timber.v("Currency Code : %s", retainCreditTokenResponse.currencyCode);
            index += 2;
            retainCreditTokenResponse.trailingDigit = CommonFunctions.getSignedIntFromSingleByte(message[index]);
            Timber.v("Trailing Digit : %s", retainCreditTokenResponse.trailingDigit);
            index += 1;
            // refundAmount and accountBalance are stored as raw integers and are not scaled by
            // trailingDigit here, so raw 2500 with a digit of 2 stays 2500.
            retainCreditTokenResponse.refundAmount = CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(message, index, index + 4));
            Timber.v("Refund Amount : %s", retainCreditTokenResponse.refundAmount);
            index += 4;
            retainCreditTokenResponse.accountBalance = CommonFunctions.getIntFromFourBytes(Arrays.copyOfRange(message, index, index + 4));
            Timber.v("Account Balance : %s", retainCreditTokenResponse.accountBalance);
            index += 4;
            try
            {
                // Only the refund code is guarded. If its length byte is missing, the error is
                // logged and the fields read so far are still returned.
                int len = message[index];
                index += 1;
                retainCreditTokenResponse.refundCode = new String(Arrays.copyOfRange(message, index, index + len), StandardCharsets.UTF_8);
                Timber.v("Refund Code : %s", retainCreditTokenResponse.refundCode);
            } catch (Exception ex) {
                Timber.e(ex);
            }
            smapSendTokenResponse.RetainCreditTokenResponse = retainCreditTokenResponse;
        }
        return smapSendTokenResponse;
    }

    /**
     * set payload for smap message.
     *
     * @param msg      smap message object
     * @param tokenObj payload bytes; wrapped as a token payload for send-token messages
     */
    private static void SetPayloadBytes(SmapMessage msg, byte[] tokenObj)  {
        // Only object 64512 with command 0 gets the [3, length] prefix; every other message uses
        // the bytes as given, including an empty array.
        if (msg.getObjectId() == 64512 && msg.getCommandId() == 0) {
            msg.setPayload(CreatePayloadForSendingToken(tokenObj));
        } else {
            msg.setPayload(tokenObj);
        }
    }

    /**
     * convert each decimal digit of a string to one byte
     *
     * @param value digits in form of string
     * @return returns byte array with one byte per digit
     */
    private static byte[] asciiIntToByteArray(String value) {
        // Spaces are stripped and each remaining character becomes its digit value, so "12 34"
        // gives {1, 2, 3, 4}. A non-digit character makes Integer.parseInt throw
        // NumberFormatException.
        String val = value.replaceAll(" ", "");
        int size = val.length();
        byte[] tok = new byte[size];
        for (int i = 0; i < size; i++) {
            String f = String.valueOf(val.charAt(i));
            tok[i] = (byte) Integer.parseInt(f);
        }
        return tok;
    }

}

/*
 * Parses the shared hex receive buffer LegacyMeterCommunication.mQueue, which the receive loop
 * fills byte by byte, to find the reply a caller expects. getValidResponse polls every 500 ms.
 * When the first byte is above 0x7F it reads the front of the buffer as a length-prefixed frame;
 * otherwise it drops 00 bytes or whole 0D-terminated frames. It compares frames against a list of
 * PacketInfo, and a rejected-style frame makes getReasonPacket wait for a follow-up display
 * packet. Matched frames stay in the buffer, and sendMessage empties it before each command.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.ArrayList;

import timber.log.Timber;

public class ProcessMeterData {

    /**
     * Waits up to timeOut half-second passes for a 0D-terminated frame listed in displayPacket and
     * returns it without the 0D, or "" on timeout. Leading 00 bytes and unlisted frames are
     * removed; the matched frame is left in the buffer. Each pass sleeps, even right after
     * dropping a frame.
     */
    private String getReasonPacket(ArrayList<String> displayPacket, int timeOut) {
        String dPacket = "";
        while (timeOut > 0) {
            if (LegacyMeterCommunication.mQueue.startsWith(ValidIdentifier.INVALID_PACKET)) {
                LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(ValidIdentifier.INVALID_PACKET, "");
            } else if (LegacyMeterCommunication.mQueue.contains(ValidIdentifier.STRING_END_LIMITER)) {
                int index = LegacyMeterCommunication.mQueue.indexOf(ValidIdentifier.STRING_END_LIMITER);
                dPacket = LegacyMeterCommunication.mQueue.substring(0, index);
                if (displayPacket.contains(dPacket)) {
                    return dPacket;
                } else {
                    LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.substring(index + ValidIdentifier.STRING_END_LIMITER.length());
                }

            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeOut--;
        }
        return "";
    }

    public CommunicationInfo getValidResponse(PacketInfo[] packetInfo, boolean isMatchSpecificBytes) {
        // 40 passes of 500 ms give about 20 seconds of waiting.
        return getValidResponse(packetInfo, isMatchSpecificBytes, 40);
    }

    /**
     * Returns on the first matching frame, on timeout (state TIME_OUT, numberOfPacketRemaining
     * -1), or when mBrokenPipe is set (state COMMS_FAIL). state stays null on success. An empty
     * buffer just costs one pass of the countdown.
     */
    public CommunicationInfo getValidResponse(PacketInfo[] packetInfo, boolean isMatchSpecificBytes, int timeOut) {
        CommunicationInfo communicationInfo = new CommunicationInfo();
        while (timeOut > 0 && !communicationInfo.isValidResponseReceived && !LegacyMeterCommunication.mBrokenPipe) {
            try {
                // If queue is not empty, process packet
                if (!LegacyMeterCommunication.mQueue.isEmpty()) {
                    // If TLV Packet (Byte 1 > 0x7F), then validate length bytes
                    if (Utils.hexToDecimal(LegacyMeterCommunication.mQueue.substring(0, 2)) > 0x7F) {
                        // Packet length in bytes is the low nibble of byte 1, doubled to get hex chars
                        Character ch = LegacyMeterCommunication.mQueue.charAt(1);
                        // Beyond the rule above, a low nibble of 0 or B to F means a one-byte
                        // frame. Example: E5FF04020D has first byte E5, so 5 bytes and 10 hex
                        // characters, the whole frame; a first byte of C0 gives just C0.
                        Integer lengthOfLengthBytes = (ch == '0') || ((ch >= 'B') && (ch <= 'F')) ? 1 : Integer.parseInt(String.valueOf(ch), 16);
                        // Low nibble of the second byte, so a frame starting E5FF gives F, which
                        // is 15.
                        Integer packetsRemaining = Integer.parseInt(String.valueOf(LegacyMeterCommunication.mQueue.charAt(3)), 16);
                        // If the frame has not fully arrived, substring throws, the catch below
                        // swallows it, and the next pass retries with more bytes.
                        String packetPrefix = LegacyMeterCommunication.mQueue.substring(0, lengthOfLengthBytes * 2);
                        Timber.d("Packet: %s", packetPrefix);
                        // Look through list to see if this is a valid packet
                        for (PacketInfo info : packetInfo) {
                            if (isMatchSpecificBytes) {
                                if (Utils.matchSpecificBytes(info, packetPrefix)) {
                                    communicationInfo.dataFrame = packetPrefix;
                                    // A second byte FF with fourth byte 02, as in TOKEN_REJECTED
                                    // E5FF04020D, is followed by a reason packet when
                                    // displayPacket lists any. The frame is removed first so
                                    // getReasonPacket sees what comes next. It gets the current
                                    // timeOut as its own separate countdown.
                                    if (communicationInfo.dataFrame.substring(2, 4).equalsIgnoreCase("FF") && communicationInfo.dataFrame.substring(6, 8).equalsIgnoreCase("02")) {
                                        if (info.displayPacket != null && info.displayPacket.size() > 0) {
                                            LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(packetPrefix, "");
                                            communicationInfo.displayPacket = getReasonPacket(info.displayPacket, timeOut);
                                        }
                                    }
                                    communicationInfo.isValidResponseReceived = true;
                                    communicationInfo.numberOfPacketRemaining = packetsRemaining;
                                    break;
                                }
                            } else {
                                // There is no break here, so every entry is checked, but any match
                                // stores the same prefix and the outcome is the same.
                                if (packetPrefix.startsWith(info.dataFrame)) {
                                    communicationInfo.dataFrame = packetPrefix;
                                    communicationInfo.isValidResponseReceived = true;
                                    communicationInfo.numberOfPacketRemaining = packetsRemaining;
                                }
                            }
                        }
                        // Unmatched frames are dropped so the next one reaches the front.
                        // replaceFirst takes a regex, but hex digits match literally.
                        if (!communicationInfo.isValidResponseReceived) {
                            LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(packetPrefix, "");
                        }
                    } else if (LegacyMeterCommunication.mQueue.startsWith(ValidIdentifier.INVALID_PACKET)) {
                        LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(ValidIdentifier.INVALID_PACKET, "");
                    } else if (LegacyMeterCommunication.mQueue.contains(ValidIdentifier.STRING_END_LIMITER)) {
                        // The +2 keeps the 0D terminator in the removed frame.
                        int index = LegacyMeterCommunication.mQueue.indexOf(ValidIdentifier.STRING_END_LIMITER) + 2;
                        String packet = LegacyMeterCommunication.mQueue.substring(0, index);
                        LegacyMeterCommunication.mQueue = LegacyMeterCommunication.mQueue.replaceFirst(packet, "");
                    } else {
                        // A non-length-prefixed frame with no 0D yet; wait for more bytes.
                        communicationInfo.isValidResponseReceived = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    Thread.sleep(500);
                    timeOut--;
                    // The timeout state is set only when the count reaches zero here without a
                    // match.
                    if (timeOut == 0 && !communicationInfo.isValidResponseReceived) {
                        communicationInfo.state = Enums.ResultState.TIME_OUT;
                        communicationInfo.numberOfPacketRemaining = -1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked after the loop, so it overrides TIME_OUT and also applies when a response was
        // already found.
        if (LegacyMeterCommunication.mBrokenPipe) {
            communicationInfo.state = Enums.ResultState.COMMS_FAIL;
        }
        return communicationInfo;
    }
}

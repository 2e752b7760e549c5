/*
 * Builds and parses DLMS HDLC frames for the client side of a link, and carries the COSEM layer's
 * APDUs in both directions. Outgoing frames (SNRM, DISC, RR and segmented I-frames) are assembled
 * in pHdlcOutBuf and returned as fresh byte arrays for the caller to transmit. Received bytes are
 * stored through Hdlc_FillResponse, which sizes pHdlcInBuf from the chunk's length field, and are
 * decoded by InterpretCompleteInformation through Hdlc_InterpreteResponse and
 * Hdlc_InterpreteFrame. Sequence counters, frame counts, negotiated sizes and associationState are
 * shared across these calls. Each reply must be stored and interpreted before the next frame is
 * built, because building a frame empties pHdlcInBuf. With TCP and the wrapper both enabled, HDLC
 * framing is skipped and APDUs pass directly between the buffers and the Cosem instance.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Hdlc {
    // region Private Fields
    private byte[] pHdlcOutBuf;

    /**
     * Three bytes copied ahead of the APDU in the first I-frame of a message when the wrapper is
     * not used; their length is also counted in Hdlc_SendInformation's frame count and taken from
     * the first frame's information space.
     */
    private final byte[] pLLCReqHeader = {(byte)  0xE6, (byte) 0xE6, (byte) 0x00};

    private short pHdlcOutBufIndex;
    /**
     * Copy of the frame being decoded without its opening flag: indexes 0 and 1 hold the format
     * field, followed by addresses, control, HCS, information and FCS, with the closing flag
     * expected at index frameLength.
     */
    private byte[] pHdlcNeatInBuf;
    /**
     * Raw received bytes as placed by Hdlc_FillResponse; emptied to length zero whenever a frame
     * is built, so the next reply starts a new buffer.
     */
    private byte[] pHdlcInBuf;


    /**
     * Read position in pHdlcInBuf; Hdlc_InterpreteFrame resets it to zero for every frame it
     * decodes.
     */
    private short pHdlcInIndex;


    private DlmsConfiguration pDlmsConfiguration;
    // Use it when the Ua frame is received to set the max pdu sizes and
// Windows which is clubbed on tcp/ip and used while sending info to server
    int maxInfoFieldLenTx;
    /**
     * Window fields count frames per window; before sending and after UA parsing a zero window
     * becomes 1 and a zero length becomes 512.
     */
    byte maxWindowTx;
    int maxInfoFieldLenRx;
    byte maxWindowRx;

    private byte pRRR_local;
    /**
     * Local send count, 0..7, written into bits 1-3 of outgoing I-frame control fields; compared
     * with the receive count the peer reports in S-frames, and advanced modulo 8 when the peer's
     * final unsegmented I-frame arrives.
     */
    private byte pSSS_local;

    /**
     * Counts RR frames sent from the S-frame branch; a second one before a reset yields Failure.
     * UA and a final I-frame reset it to zero.
     */
    private byte pRR_count;

    /**
     * Number of I-frames the current outgoing message needs, set in Hdlc_SendInformation;
     * pPendingFrames counts down from it as frames are built and is also decremented for each
     * accepted received I-frame.
     */
    private byte pTotalFrames;
    private byte pPendingFrames;

    /**
     * Name of the last command built (SNRM, DISC, RR, NextBlock or a request type name); a UA
     * answer leaves associationState Disconnected when this is DISC and sets Connected otherwise.
     */
    private String pCommandName;

    private boolean pIsWrapperEnabled;
    /**
     * When this and pIsWrapperEnabled are both true, HDLC framing is bypassed when sending and
     * when receiving.
     */
    private boolean pIsTcpConnection;
    private DataEnums.ConnectionTypeDetailed pConnectionTypeDetailed;

    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isWrapperEnabled, boolean isReliable, boolean isTcpConnection, DataEnums.ConnectionTypeDetailed connectionTypeDetailed) {
        this(userSettings, dlmsConfiguration, isWrapperEnabled, isReliable, isTcpConnection,connectionTypeDetailed,null);
    }

    /**
     * Created only for OnDemandSerial and OnDemandTcp; the listener types get pCosemTcpListner or
     * pCosemUdpListner instead, so at most one of the three is set for each instance.
     */
    Cosem cosem;
    private Cosem pCosemTcpListner;

    /**
     * Stores the flags and allocates buffers through Initialize before creating the Cosem that
     * matches the connection type. Only the on-demand instance receives obisCode, and any other
     * connection type leaves all three Cosem fields null.
     */
    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isWrapperEnabled, boolean isReliable, boolean isTcpConnection, DataEnums.ConnectionTypeDetailed connectionTypeDetailed, Integer obisCode) {
        pDlmsConfiguration = dlmsConfiguration;
        associationState = AssociationState.Disconnected;
        this.userSettings = userSettings;
        pIsWrapperEnabled = isWrapperEnabled;
        pIsTcpConnection = isTcpConnection;
        pConnectionTypeDetailed = connectionTypeDetailed;

        Initialize();
        if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandSerial || connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp) {
            cosem = new Cosem(userSettings, pDlmsConfiguration.CipheredApduType, pDlmsConfiguration.CipheredPushApduType, pDlmsConfiguration.CosemOutBufferSize, pDlmsConfiguration.CosemOutHdrBufferSize, pDlmsConfiguration.IsOptionalDataBitPresent, pDlmsConfiguration.MaxApduSizeRecv, pDlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isReliable, isTcpConnection, connectionTypeDetailed, obisCode);
        } else if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener) {
            pCosemTcpListner = new Cosem(userSettings, pDlmsConfiguration.CipheredApduType, pDlmsConfiguration.CipheredPushApduType, pDlmsConfiguration.CosemOutBufferSize, pDlmsConfiguration.CosemOutHdrBufferSize, pDlmsConfiguration.IsOptionalDataBitPresent, pDlmsConfiguration.MaxApduSizeRecv, pDlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isReliable, isTcpConnection, connectionTypeDetailed);
        } else if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener) {
            pCosemUdpListner = new Cosem(userSettings, pDlmsConfiguration.CipheredApduType, pDlmsConfiguration.CipheredPushApduType, pDlmsConfiguration.CosemOutBufferSize, pDlmsConfiguration.CosemOutHdrBufferSize, pDlmsConfiguration.IsOptionalDataBitPresent, pDlmsConfiguration.MaxApduSizeRecv, pDlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isReliable, isTcpConnection, connectionTypeDetailed);
        }
    }

    private Cosem pCosemUdpListner;

    // endregion

    AssociationState associationState;


   /**
    * Zeroes the receive buffer and then shrinks it to length zero, so Hdlc_FillResponse grows it
    * fresh for the next reply and old bytes cannot be read again.
    */
   private void ClearHdlcInBuffer() {
        java.util.Arrays.fill(pHdlcInBuf, 0, pHdlcInBuf.length, (byte) 0);
        pHdlcInBuf = Arrays.copyOf(pHdlcInBuf,0);
        pHdlcInIndex = 0;
}

   /**
    * Only resets the write position and zeroes the content; the buffer keeps its configured size.
    */
   private void ClearHdlcOutBuffer() {
        pHdlcOutBufIndex = (short) 0;
       java.util.Arrays.fill(pHdlcOutBuf, 0, pHdlcOutBuf.length, (byte) 0);
}

   /**
    * Writes the destination (server) address and then the one-byte client address. Each value is
    * shifted left one bit, and bit 0 is set only on the last byte of an address. With AddressSize
    * 1, ServerID 1 becomes 0x03. Size 2 writes ServerID then DeviceId, each cut to 7 bits, so 1
    * and 0x10 give 0x02 0x21. Size 4 splits each value into two 7-bit halves, so ServerID 0x1234
    * gives 0x48 0x68. Any other size writes no server bytes.
    */
   private DlmsResult Hdlc_AppendAddressesToOutBuf(long requestId) {
        DlmsResult result = DlmsResult.Success;
try {

    switch (pDlmsConfiguration.AddressSize) {
        case 1:
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte)((byte) (pDlmsConfiguration.ServerID << 1) | (byte) 0x01);
            break;
        case 2:
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte) (((byte) pDlmsConfiguration.ServerID & (byte) 0x7f) << 1);
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte)((byte) (((byte) pDlmsConfiguration.DeviceId & (byte) 0x7f) << 1) | (byte) 0x01);
            // DeviceId & 0x7f
            break;

        case 4:
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte) (((pDlmsConfiguration.ServerID >> 7) & 0x7F) << 1);
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte) ((pDlmsConfiguration.ServerID & 0x7F) << 1);
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte) (((pDlmsConfiguration.DeviceId >> 7) & 0x7F) << 1);
            pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte) (((pDlmsConfiguration.DeviceId & 0x7F) << 1) | 0x01);
            break;

    }

    // Client id value 0x10, for example, is written as 0x21; an index beyond the buffer is caught
    // below and reported as Failure.
    pHdlcOutBuf[pHdlcOutBufIndex++] =  (byte)((byte) ((((byte) userSettings.getClientId().getValue()) & 0x7F) << 1) | 0x01);


} catch (RuntimeException exception) {
    result = DlmsResult.Failure;
    Timber.e("Sender -> Hdlc_AppendAddressesToOutBuf, result " + result.toString() + "Error Message %1$s | %2$s | %3$s", "hdlc_AppendAddressesToOutBuf", exception.getMessage(), CommonUserFun.GetStackTrackString(exception));

}
return result;

}

   /**
    * Number of bytes in pHdlcInBuf that lie after pHdlcInIndex and have not yet been consumed.
    */
   private int Hdlc_AvailBytes() {
        return pHdlcInBuf.length == pHdlcInIndex ? 0 : pHdlcInBuf.length - pHdlcInIndex;
}

    /// <summary>
/// InterpreteFrame: Interpret the current hdlc frame
/// </summary>
/// <param name="requestId">Unused.</param>
/// <param name="ret_iSegmentationBit">Frame has more segments</param>
/// <param name="ret_iFrameLength">Use pHdlcNeatInBuf till frame length to process the information field</param>
/// <param name="ret_iControlField">Return type of the frame.</param>
/// <param name="ret_iPollFinal">Poll/Final bit in frame</param>
/// <returns>Success if successful, else Failure. See DlmsResult for all possible return values</returns>

   private DlmsResult Hdlc_InterpreteFrame(long requestId, byte startFrame, RefObjectDLMS<Byte> ret_iSegmentationBit, RefObjectDLMS<Short> ret_iFrameLength, RefObjectDLMS<Byte> ret_iControlField, RefObjectDLMS<Byte> ret_iPollFinal) {
        // The result stays unknown_result until a check fails or the whole frame validates; an
        // early return leaves the out parameters holding whatever was decoded up to that point.
        DlmsResult result = DlmsResult.unknown_result;
        DlmsResult frameStatus = DlmsResult.unknown_result;

        ret_iSegmentationBit.argValue = 0;
        ret_iFrameLength.argValue = 0;
        ret_iControlField.argValue = 0;
        ret_iPollFinal.argValue = 0;

        // Decoding always restarts at the beginning of pHdlcInBuf with a zeroed copy buffer, so
        // each call works on the buffer as Hdlc_FillResponse last filled it.
        pHdlcInIndex = 0;
        java.util.Arrays.fill(pHdlcNeatInBuf, 0, pHdlcNeatInBuf.length, (byte) 0);

try {

            // On the first pass, bytes up to and including the opening flag are skipped. Later
            // passes (startFrame above zero) go straight to the format check, which steps over a
            // leading flag itself.
            if (startFrame == 0) {
                frameStatus = Hdlc_checkStartFrame(requestId);
            }

            if (frameStatus == DlmsResult.Success || startFrame > (byte) 0) {
                frameStatus = Hdlc_checkFrameFormat(requestId);
            }

            if (frameStatus == DlmsResult.Success) {

                // Format byte 0 holds the segmentation bit (0x08) and the upper three length bits.
                // For example, 0xA8 0x1E gives segmentation 1 and length 0x01E = 30, counted from
                // the format field through the FCS with no flags.
                ret_iSegmentationBit.argValue = (byte) ((pHdlcNeatInBuf[0] & 0x08) >> 3);
                ret_iFrameLength.argValue = (short) (0x07FF & (Extension.ByteToInteger(pHdlcNeatInBuf[0]).intValue() << 8 | Extension.ByteToInteger(pHdlcNeatInBuf[1]).intValue()));

                // Copies the rest of the frame; for length 30, indexes 2..30 of pHdlcNeatInBuf are
                // filled and index 30 should hold the closing flag.
                frameStatus = Hdlc_checkFrameData(requestId, ret_iFrameLength.argValue);

            }

            if (frameStatus == DlmsResult.Success) {

                // check for right client id
                if ((pHdlcNeatInBuf[2] & 0x01) == 0) {
                    result = DlmsResult.Invalid_Client_Address;
                    return result;
                }

                // Byte 2 is the destination address on this side. It must be a single byte with
                // bit 0 set, and its upper seven bits must equal the configured client id.
                if (((byte) (pHdlcNeatInBuf[2] >> 1)) != (byte) userSettings.getClientId().getValue())
                {
                    result = DlmsResult.Invalid_Client_Address;
                    return result;
                }


                // stays 7 when no address byte has its lowest bit set
                int address = 7;
                // The server address runs from byte 3 to the first byte with bit 0 set: one byte
                // stops at 3, two at 4, four at 6. A stop at 5, or no stop by 6, falls to the
                // switch default and is rejected.
                for (int lField = 3; lField <= 6; lField++) {
                    // get upper and lower bytes till lsb = 1 on any 1 byte
                    byte lNextBit = (byte) ((pHdlcNeatInBuf[lField] & 0x01));
                    if (lNextBit == 1) {
                        address = lField;
                        break;
                    }
                }

                switch (address) {
                    case 3:
                        // Single byte: only ServerID is checked.
                        if ((byte) (pHdlcNeatInBuf[3] >> 1) != pDlmsConfiguration.ServerID) {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }
                        break;
                    case 4:
                        // Two bytes: the upper seven bits of byte 3 must equal ServerID and those
                        // of byte 4 must equal DeviceId.
                        if ((byte) (pHdlcNeatInBuf[3] >> 1) != pDlmsConfiguration.ServerID) {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }

                        if ((byte) ((pHdlcNeatInBuf[4] & 0xFF) >> 1) != pDlmsConfiguration.DeviceId)
                        {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }
                        break;
                    case 6:
                        // check is received server Address is not invalid
                        if ((byte) (pHdlcNeatInBuf[address] & 0x01) == 0) {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }
                        // Four bytes form two 14-bit values, high half first; bytes 0x48 0x68, for
                        // example, give (0x24 << 7) | 0x34 = 0x1234 to compare with ServerID.
                        if (((((pHdlcNeatInBuf[3] & 0xFF) >> 1) << 7) | ((pHdlcNeatInBuf[4] & 0xFF) >> 1)) != pDlmsConfiguration.ServerID) {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }
                        if (((((pHdlcNeatInBuf[5] & 0xFF) >> 1) << 7) | ((pHdlcNeatInBuf[6] & 0xFF) >> 1)) != pDlmsConfiguration.DeviceId) {
                            result = DlmsResult.Invalid_Server_Address;
                            return result;
                        }
                        break;
                    default:
                        result = DlmsResult.Invalid_Server_Address;
                        return result;
                }

                // control field starts at next index after two addresses
                address = address + 1;

                // The control field follows the last address byte, and bit 4 (0x10) of it is the
                // poll/final bit.
                ret_iControlField.argValue = pHdlcNeatInBuf[address++];
                ret_iPollFinal.argValue = (byte) ((ret_iControlField.argValue & 0x10)  >> 4);

                // check hcs(hdlc control)
                int hcs_x = ((pHdlcNeatInBuf[address++]) & 0xff) |  (((pHdlcNeatInBuf[address++])&0xff)<<8);

            // The HCS is stored low byte first and covers every byte before it, starting at the
            // format field. With a one-byte server address that is bytes 0..4; the HCS sits at 5
            // and 6, and address ends at 7.
            int hcs_cal = com.ixrinia.liberty.online.commsLibrary.protocol.dlms.CRC16.CRC16_ccitt(pHdlcNeatInBuf, 0, address - 2) ^ 0xffff;
                if (hcs_x != hcs_cal) {
                    result = DlmsResult.Invalid_HCS;
                    return result;
                }

                // check fcs - (hdlc data)
                if (address == ret_iFrameLength.argValue)
                {
                    // control field is also part of information field
                    if (pHdlcNeatInBuf[address] != 0x7E) {
                        // Reached when the frame ends right after the HCS, for example length 7
                        // with a one-byte server address; the next byte must then be the closing
                        // flag, and there is no FCS to check.
                        result = DlmsResult.Invalid_Frame;
                        return result;
                    }
                }
                else
                {
                    // Otherwise an information field is present: the FCS is the last two bytes
                    // before the closing flag, low byte first, and covers bytes 0 to
                    // frameLength-3, the HCS included.
                    int fcs_x =   ((pHdlcNeatInBuf[ret_iFrameLength.argValue - 2])&0xff) | ((((pHdlcNeatInBuf[ret_iFrameLength.argValue - 1])&0xff)<<8));
                    int fcs_cal = CRC16.CRC16_ccitt(pHdlcNeatInBuf, 0, ret_iFrameLength.argValue - 2) ^ 0xffff;
                    if (fcs_x != fcs_cal) {
                        result = DlmsResult.Invalid_FCS;
                        return result;
                    }

                    // The closing flag must sit at index frameLength.
                    if (pHdlcNeatInBuf[ret_iFrameLength.argValue] != 0x7E) {
                        result = DlmsResult.Invalid_Frame;
                        return result;
                    }
                }

                result = DlmsResult.Success;

            } else {
                result = frameStatus;
            }

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_InterpreteFrame, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "Hdlc_InterpreteFrame", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
        }
        return result;
    }

   private DlmsResult Hdlc_NegotiatedUA(long requestId) {
        // Parses the UA information field from offset AddressSize + 6 (two format bytes, client
        // byte, server bytes, control, two HCS bytes): format 0x81, group 0x80, a group length,
        // then parameters in id, length, value form.
        DlmsResult result = DlmsResult.Success;
try {
    int lFieldOffset = (pDlmsConfiguration.AddressSize + 6);
    short index = (short) lFieldOffset;

    // Any other format or group id ends the parse with Invalid_Nagotiation_Parameters; the finally
    // block still applies its defaults.
    if (pHdlcNeatInBuf[index++] != (byte) 0x81) {
//log error: Format ID should be 81
        result = DlmsResult.Invalid_Nagotiation_Parameters;
        return result;
    }

    if (pHdlcNeatInBuf[index++] != (byte) 0x80) {
//log error: Group ID should be 80
        result = DlmsResult.Invalid_Nagotiation_Parameters;
        return result;
    }

    // length of the union
    byte lGroupInfoLen = pHdlcNeatInBuf[index++];
    // upperLimit is the index of the group's last byte; with AddressSize 1 the parameters start at
    // index 10, so a group length of 20 gives upperLimit 29.
    short upperLimit = (short) (index + lGroupInfoLen - 1);

    // get pdu size and windows size
    while (index <= upperLimit) {
        byte lParamId = pHdlcNeatInBuf[index++];

        byte lParamLen;
        switch (lParamId) {
            case 0x05:
                //max info field length receive
                lParamLen = pHdlcNeatInBuf[index++];
                maxInfoFieldLenRx = 0;
                for (byte i = 0; i < lParamLen; i++) {
                    // Value bytes are big-endian, so 0x00 0x80 gives 128; the smaller of the
                    // peer's value and the configured MaxInfoFieldLenRx is kept.
                    maxInfoFieldLenRx = ((maxInfoFieldLenRx << 8) | (pHdlcNeatInBuf[index++] & 0xff));
                }

                maxInfoFieldLenRx = Math.min(maxInfoFieldLenRx, pDlmsConfiguration.MaxInfoFieldLenRx);
                break;

            case 0x06:
                //max info field length transmit
                lParamLen = pHdlcNeatInBuf[index++];
                maxInfoFieldLenTx = 0;
                for (byte i = 0; i < lParamLen; i++) {
                    // The same applies on the transmit side, capped by MaxInfoFieldLenTx; an offer
                    // of 0x0400 against a configured 0x0200 keeps 512.
                    maxInfoFieldLenTx = ((maxInfoFieldLenTx << 8) | (pHdlcNeatInBuf[index++] & 0xff));
                }

                maxInfoFieldLenTx = Math.min(maxInfoFieldLenTx, pDlmsConfiguration.MaxInfoFieldLenTx);
                break;

            case 0x07:
                // max receive window
                lParamLen = pHdlcNeatInBuf[index++];
                for (byte i = 0; i < lParamLen; i++) {
                    // The shifted earlier value is masked to zero, so the window ends up as the
                    // last value byte; 00 00 00 07 gives 7, which is then capped by MaxWindowRx.
                    maxWindowRx = (byte) ((maxWindowRx << 8 & 0xff) | (pHdlcNeatInBuf[index++] & 0xff));
                }

                maxWindowRx = (byte) Math.min(maxWindowRx, pDlmsConfiguration.MaxWindowRx);
                break;

            case 0x08:
                // max transmit window
                lParamLen = pHdlcNeatInBuf[index++];
                for (byte i = 0; i < lParamLen; i++) {
                    // As with the receive window, only the last value byte survives, capped by
                    // MaxWindowTx.
                    maxWindowTx = (byte) ((maxWindowTx << 8 & 0xff) | (pHdlcNeatInBuf[index++] & 0xff));
                }

                maxWindowTx = (byte) Math.min(maxWindowTx, pDlmsConfiguration.MaxWindowTx);


                if (index > upperLimit) {
                    result = DlmsResult.Success;

                }
                break;

            // An unknown parameter id stops the parse; any values already parsed stay set.
            default:

                //log error: unknown parameter
                result = DlmsResult.Invalid_Nagotiation_Parameters;
                return result;
        }
    }
} catch (RuntimeException exception) {
    result = DlmsResult.Failure;
    Timber.e("Sender -> Hdlc_NegotiatedUA, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_NegotiatedUA", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

} finally {
    // Runs on every exit, including early returns and exceptions: a size left at zero becomes 512
    // (0x200) and a window left at zero becomes 1.
    maxInfoFieldLenRx = maxInfoFieldLenRx == 0 ? 0x200 : maxInfoFieldLenRx;
    maxInfoFieldLenTx = maxInfoFieldLenTx == 0 ? 0x200 : maxInfoFieldLenTx;
    maxWindowRx = maxWindowRx == 0 ? (byte) 1 : maxWindowRx;
    maxWindowTx = maxWindowTx == 0 ? (byte) 1 : maxWindowTx;
}

return result;
}

    /// <summary>
    /// SendInformation: Segment information over frames and send it across.
    /// </summary>
    /// <param name="requestId">Unused.</param>
    /// <param name="ret_oInfoBuffer">Reference to the user out buffer.</param>
    /// <returns>Success if successful, else Failure. See DlmsResult for all possible return values</returns>
   private DlmsResult Hdlc_SendInformation(long requestId, RefObjectDLMS<byte[]> ret_oInfoBuffer) {
        DlmsResult result = DlmsResult.Success;

        ret_oInfoBuffer.argValue = null;

        try {
            int lNoOfBytesRead = 0;
            // Counts the LLC header plus the whole APDU held by cosem, for example 3 + 1100 = 1103
            // bytes.
            int lInfoBufferLen = pLLCReqHeader.length + cosem.getOutAPDUSize();

            // set values to default min of 512 bytes if not negotiated
            maxInfoFieldLenRx = maxInfoFieldLenRx == 0 ? 0x200 : maxInfoFieldLenRx;
            maxInfoFieldLenTx = maxInfoFieldLenTx == 0 ? 0x200 : maxInfoFieldLenTx;
            maxWindowRx = maxWindowRx == 0 ? (byte) 1 : maxWindowRx;
            maxWindowTx = maxWindowTx == 0 ? (byte) 1 : maxWindowTx;

            // The number of frames is that length divided by the transmit limit, rounded up: 1103
            // / 512 is 2 remainder 79, so 3 frames; a length within one limit needs a single
            // frame.
            if (lInfoBufferLen > maxInfoFieldLenTx && maxInfoFieldLenRx > 0) {
// if someone ask for bigger buffer sizes
                pTotalFrames = (byte) (lInfoBufferLen / maxInfoFieldLenTx);

                if (lInfoBufferLen % maxInfoFieldLenTx != 0) {
                    pTotalFrames += (byte) 1;
                }

            } else {
                pTotalFrames = 1;
            }

            // pPendingFrames counts down as Hdlc_SendInformationFrames builds frames, so later
            // S-frame answers can tell whether more windows remain.
            pPendingFrames = pTotalFrames;

            // APDU reading restarts at its first byte for each new message.
            cosem.ResetOutBufReadIndex();

            // With the wrapper over TCP no HDLC framing is added: up to maxInfoFieldLenTx APDU
            // bytes go to the start of pHdlcOutBuf and are returned as they are.
            if(pIsTcpConnection && pIsWrapperEnabled) {
                ClearHdlcOutBuffer();
                ret_oInfoBuffer.argValue=null;
                lNoOfBytesRead=cosem.ReadInformation(new RefObjectDLMS<>(pHdlcOutBuf),pHdlcOutBufIndex,maxInfoFieldLenTx);
                ret_oInfoBuffer.argValue=  new byte[lNoOfBytesRead];
                System.arraycopy(pHdlcOutBuf, 0, ret_oInfoBuffer.argValue, 0, lNoOfBytesRead);
                if(ret_oInfoBuffer.argValue.length >0){
                    // next_req_available tells the caller that the returned buffer must be
                    // transmitted; an empty read leaves the result at Success.
                    result=DlmsResult.next_req_available;
                }
            }else{
                result = Hdlc_SendInformationFrames(requestId, ret_oInfoBuffer);
            }

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_SendInformation, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_SendInformation", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
        }
        Timber.v("Command Hdlc_SendInformation result %s", result.toString());

        return result;
    }

   private DlmsResult Hdlc_SendInformationFrames(long requestId, RefObjectDLMS<byte[]> ret_oInfoBuffer) {

        // Builds up to maxWindowTx consecutive I-frames into one buffer and stops earlier once no
        // frames are pending. A single opening flag precedes the first frame, and each frame ends
        // with its own 0x7e.
        DlmsResult result = DlmsResult.Success;
        ret_oInfoBuffer.argValue = null;
        try {
            ClearHdlcOutBuffer();

            // indicate start of frame
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;

            for (byte iWindow = 0; iWindow < maxWindowTx && pPendingFrames > 0; iWindow++) {
// remember the start of the frame to fill in the length
                short lStartIndex = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;

// append the addresses
                result = Hdlc_AppendAddressesToOutBuf(requestId);
                if (result != DlmsResult.Success)
                    return result;

// build the control field
                pHdlcOutBuf[pHdlcOutBufIndex] = (byte) (((pRRR_local & 0x07) << 5) | ((pSSS_local & 0x07) << 1));
                // Poll/final is set on the last slot of the window and on the first frame of the
                // message.
                if (iWindow == (maxWindowTx - 1) || pPendingFrames == pTotalFrames) {
// set the poll/final bit
                    pHdlcOutBuf[pHdlcOutBufIndex] |= 0x10;
                }
                pHdlcOutBufIndex += 1;

// save space to add HCS
                int lHcsIndex = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;

                int lMaxInfoLen = maxInfoFieldLenTx;
                // Only the first frame of a message carries the LLC header, and its information
                // space shrinks by those three bytes; a limit of 512 leaves 509 APDU bytes.
                if (pPendingFrames == pTotalFrames) {
                    if (!pIsTcpConnection || (pIsTcpConnection && !pIsWrapperEnabled)) {
                        //Copy LLC header from global variable and increment Index
                        System.arraycopy(pLLCReqHeader, 0, pHdlcOutBuf, pHdlcOutBufIndex, pLLCReqHeader.length);
                        pHdlcOutBufIndex += pLLCReqHeader.length;
                        lMaxInfoLen -= pLLCReqHeader.length;
                    }
                    // The APDU read position restarts whenever the first frame of a message is
                    // built.
                    cosem.ResetOutBufReadIndex();
                }

// fill the information
                int lNoOfBytesRead = cosem.ReadInformation(new RefObjectDLMS<byte[]>(pHdlcOutBuf), pHdlcOutBufIndex, lMaxInfoLen);

// save space to add FCS
                int lFcsIndex = pHdlcOutBufIndex + lNoOfBytesRead;
                pHdlcOutBufIndex = (short) (lFcsIndex + 2);

// calculate the frame length and fill it in
                short frameLength = (short) (pHdlcOutBufIndex - lStartIndex);
                pHdlcOutBuf[lStartIndex] = (byte) ((frameLength >>> 8) & 0x07); // upper length bits
                pHdlcOutBuf[lStartIndex + 1] = (byte) (frameLength & 0xff) ;

                // add the frame format type, binary 1010
                if (pPendingFrames == 1) {
                    // 0xA0 marks a frame with no further segments; pPendingFrames is 1 only for
                    // the last frame of the message.
                    pHdlcOutBuf[lStartIndex] = (byte) (pHdlcOutBuf[lStartIndex] | (byte) 0xA0);
                } else {
                    // more frames follow, so the segmentation bit is set as well
                    pHdlcOutBuf[lStartIndex] = (byte) (pHdlcOutBuf[lStartIndex] | (byte) 0xA8);
                }

                // calc header checksum (starts after the flag byte)
              Integer lHcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, lStartIndex, lHcsIndex - lStartIndex);
                // The HCS covers format, length, addresses and control, and the FCS below also
                // covers the HCS and the information. Both are complemented CRC-16 values stored
                // low byte first.
                pHdlcOutBuf[lHcsIndex] = (byte) lHcsCsum.shortValue();
                pHdlcOutBuf[lHcsIndex + 1] = (byte) (lHcsCsum >>> 8);

                // calc information field checksum (starts after the flag byte)
             Integer lFcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, lStartIndex, lFcsIndex - lStartIndex);
                pHdlcOutBuf[lFcsIndex] = (byte) lFcsCsum.shortValue();
                pHdlcOutBuf[lFcsIndex + 1] = (byte) (lFcsCsum >>> 8);

// CRC's over. Indicate end of frame
                pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;
                // One fewer frame remains; when pPendingFrames reaches zero the loop ends even if
                // the window still has room.
                pPendingFrames -= 1;
            }

            // copy only up to pHdlcOutBufIndex
            ret_oInfoBuffer.argValue = new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, ret_oInfoBuffer.argValue, 0, pHdlcOutBufIndex);


if(ret_oInfoBuffer.argValue.length >0){
    result=DlmsResult.next_req_available;
}
            // The receive buffer is emptied so the peer's answer to these frames starts a fresh
            // buffer.
            ClearHdlcInBuffer();
        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_SendInformationFrames, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_SendInformationFrames", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
        }
        return result;
    }

   private DlmsResult Hdlc_checkFrameData(long requestId, short frameLength) {
        DlmsResult result;

        try {
            // The rest of the frame needs frameLength-1 bytes: the length minus the two format
            // bytes already taken, plus the closing flag.
            if (Hdlc_AvailBytes() < frameLength - 1) {
                return DlmsResult.No_Data_Found;
            }
// copy the rest of the frame after the two format bytes

            System.arraycopy(pHdlcInBuf, pHdlcInIndex, pHdlcNeatInBuf, 2, frameLength-1);

            pHdlcInIndex += (short) (frameLength - 1);

            // The copy buffer was sized in Hdlc_checkFrameFormat to one byte less than pHdlcInBuf,
            // so its last byte is the last received byte, and that byte must be a flag.
            if (pHdlcNeatInBuf[pHdlcNeatInBuf.length - 1] != 0x7e) {
                return DlmsResult.Junk_Data_Found;
            }

            result = DlmsResult.Success;
        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_checkFrameData, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_checkFrameData", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
        }
        return result;
    }

   private DlmsResult Hdlc_checkFrameFormat(long requestId) {
        DlmsResult result = DlmsResult.Success;

        try {
            // An exhausted buffer means more bytes must be received.
            if (pHdlcInBuf.length == pHdlcInIndex) {
                return DlmsResult.No_Data_Found;
            }

            // The upper nibble of the first format byte must be 0xA (frame format type 1010).
            if ((pHdlcInBuf[pHdlcInIndex] & 0xf0) != 0xa0) {

                // A byte that is neither a format byte nor a flag is consumed and reported as
                // Junk_Data_Found without scanning further.
                if (pHdlcInBuf[pHdlcInIndex] != 0x7e) {
                    pHdlcInIndex += 1;
                    return DlmsResult.Junk_Data_Found;
                }
                pHdlcInIndex += 1;

                // A flag is stepped over and the check repeats, so runs of flags between frames
                // are tolerated.
                return Hdlc_checkFrameFormat(requestId);
            }

            if (Hdlc_AvailBytes() < 2) {
                return DlmsResult.No_Data_Found;
            }
            // The copy buffer is resized to the received length minus one, which is enough for the
            // frame without its opening flag.
            pHdlcNeatInBuf = Arrays.copyOf(pHdlcNeatInBuf,pHdlcInBuf.length -1);
            pHdlcNeatInBuf[0] = pHdlcInBuf[pHdlcInIndex++];
            pHdlcNeatInBuf[1] = pHdlcInBuf[pHdlcInIndex++];

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_checkFrameFormat, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_checkFrameFormat", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

        }
        return result;
    }

   private DlmsResult Hdlc_checkStartFrame(long requestId) {
        DlmsResult result = DlmsResult.No_Data_Found;

        try {
            if (pHdlcInBuf.length == pHdlcInIndex) {
                return DlmsResult.No_Data_Found;
            }

            // Scans forward to the first 0x7e, stopping at the last byte so the index never runs
            // past the end of the buffer.
            while (pHdlcInBuf[pHdlcInIndex] != 0x7e && pHdlcInIndex < (pHdlcInBuf.length - 1)) {
                pHdlcInIndex++;
            }

            // The flag is consumed so the format check starts at the next byte; if no flag is
            // found the result is No_Data_Found.
            if (pHdlcInBuf[pHdlcInIndex] == 0x7e) {
                pHdlcInIndex++;
                return DlmsResult.Success;
            } else {
                return DlmsResult.No_Data_Found;
            }

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> Hdlc_checkStartFrame, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_checkStartFrame", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

        }
        return result;
    }

    /**
     * Allocates the outgoing buffer at the configured size, empties both receive buffers, zeroes
     * sequence and frame counts, and presets sizes and windows to the configured limits, so a link
     * without negotiation still has them.
     */
    private void Initialize() {

        pHdlcOutBufIndex = 0;
        pHdlcOutBuf = new byte[pDlmsConfiguration.HdlcOutBufferSize];
        java.util.Arrays.fill(pHdlcOutBuf, 0, pHdlcOutBuf.length, (byte) 0);
        pHdlcInIndex = 0;
        pHdlcInBuf = new byte[0];
        pHdlcNeatInBuf = new byte[0];

        pTotalFrames = 0;
        pPendingFrames = 0;
        pRRR_local = 0;
        pSSS_local = 0;

        // preset the max pdu sizes and Windows which is clubbed in
        // tcp/ip and used while sending info to server
        maxInfoFieldLenRx = pDlmsConfiguration.MaxInfoFieldLenRx;
        maxInfoFieldLenTx = pDlmsConfiguration.MaxInfoFieldLenTx;
        maxWindowRx = pDlmsConfiguration.MaxWindowRx;
        maxWindowTx = pDlmsConfiguration.MaxWindowTx;
    }

   /**
    * Passes the request id on to Hdlc_SendInformation and returns its result and buffer unchanged.
    */
   private DlmsResult SendCompleteInformation(DlmsIn dlmsIn, RefObjectDLMS<byte[]> ret_oInfoBuffer) {
        DlmsResult result;
        ret_oInfoBuffer.argValue = null;
        try {
            result = Hdlc_SendInformation(dlmsIn.getRequestId(), ret_oInfoBuffer);
        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> SendCompleteInformation, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "sendCompleteInformation", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

        }

        return result;
    }

    /**
     * Stores one received chunk in pHdlcInBuf, sized from the chunk's own length field. For TCP
     * connections it also hands the wrapper payload to the active Cosem; Hdlc_InterpreteResponse
     * or InterpretCompleteInformation reads it afterwards.
     */
    public final DlmsResult Hdlc_FillResponse(byte[] responseInfo) {
        DlmsResult result;
        short frameLength;
        // The condition is true exactly when TCP and the wrapper are both in use. Bytes 6 and 7 of
        // the 8-byte header then give the payload length big-endian; 0x00 0x2A, for example, makes
        // a buffer of 42 + 8 = 50 bytes.
        if(pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled))
        {
                if (responseInfo.length < 8) {
                    return DlmsResult.Failure;
                }

                frameLength = (short) (Extension.ByteToInteger(responseInfo[6]).intValue() << 8 | Extension.ByteToInteger(responseInfo[7]).intValue());
                // A 16-bit value of 0x8000 or more turns negative as a short and is refused, as is
                // one too large to add the header to.
                if (frameLength < 0 || frameLength > Short.MAX_VALUE - 8) {
                    return DlmsResult.Failure;
                }
                pHdlcInBuf=Arrays.copyOf(pHdlcInBuf, (short) (frameLength + 8));
        }
        else {
                  if (responseInfo.length < 3) {
                      return DlmsResult.Failure;
                  }

                   // Otherwise byte 0 is the opening flag and bytes 1-2 are the format field. The
                   // low 11 bits give the frame length, and two more bytes hold both flags, so 7E
                   // A0 1E gives 30 + 2 = 32.
                   frameLength = (short) (Extension.ByteToInteger(responseInfo[1]).intValue() << 8 | Extension.ByteToInteger(responseInfo[2]).intValue());
                  frameLength = (short) (frameLength & 0x7ff);
                  pHdlcInBuf= Arrays.copyOf(pHdlcInBuf, (short) (frameLength + 2));
                }

        // A chunk longer than the announced frame is refused before anything is copied.
        if (responseInfo.length > pHdlcInBuf.length) {
            return DlmsResult.Failure;
        }

        System.arraycopy(responseInfo, 0, pHdlcInBuf, 0, responseInfo.length);
        pHdlcInIndex += (short) responseInfo.length;

        // With the wrapper, a zero payload length fails; without it the expression is frameLength
        // - 1, so only an HDLC length of 1 fails here.
        if (((pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled)) ? frameLength : (frameLength + (short) 2 - (short) 3)) == 0) {
            return DlmsResult.Failure;
        } else {
            if (pIsTcpConnection) {
// fill the data in hdlc info buf for processing


                if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp && pIsWrapperEnabled) {
                    cosem. ResetInBuf();
                    cosem. setInBufSize(frameLength);
                    cosem.CopyToInBuf(pHdlcInBuf,8,frameLength);
                }else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener) {
                    pCosemTcpListner.ResetInBuf();
                    pCosemTcpListner. setInBufSize(frameLength);
                    pCosemTcpListner.CopyToInBuf(pHdlcInBuf,8,frameLength);

                }else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener) {
                    pCosemUdpListner.ResetInBuf();
                    pCosemUdpListner. setInBufSize(frameLength);
                    pCosemUdpListner.CopyToInBuf(pHdlcInBuf,8,frameLength);
                }

            }
            result = DlmsResult.Success;
        }

        Timber.v("Command -> Hdlc_FillResponse : %s", result.toString());

        return result;
    }


    /**
     * Decodes frames from pHdlcInBuf and acts on each control field: U frames (UI, UA), S frames
     * (RR, RNR, DM) and I-frames, whose information goes into cosem's input buffer. Only a
     * segmented I-frame without poll/final keeps the loop going. A frame that fails decoding sets
     * associationState to Disconnected and ends the loop.
     */
    public final DlmsResult Hdlc_InterpreteResponse(long requestId, RefObjectDLMS<byte[]> ret_oResponseBuffer) {
        DlmsResult result = DlmsResult.unknown_result;

        ret_oResponseBuffer.argValue = null;
        RefObjectDLMS<Byte> segmentationBit = new RefObjectDLMS<>((byte) 0x00);
        RefObjectDLMS<Short> frameLength = new RefObjectDLMS<>(null);
        RefObjectDLMS<Byte> returnType = new RefObjectDLMS<>((byte) 0x00);
        RefObjectDLMS<Byte> pollFinal = new RefObjectDLMS<>((byte) 0x00);
        Boolean loop = true;
        byte tryCount = 0;

        try {
            while (loop) {
                // tryCount is zero only on the first pass, so later passes skip the search for the
                // opening flag.
                result = Hdlc_InterpreteFrame(requestId, tryCount, segmentationBit, frameLength, returnType, pollFinal);

                if (result != DlmsResult.Success) {
                    associationState = AssociationState.Disconnected;
                    loop = false;
                } else {
// get receive and send ready counts
                    byte lRRR_rx = (byte) ((returnType.argValue >> 1) & 0x07);
                    byte lSSS_rx = (byte) ((returnType.argValue >> 5) & 0x07);

                    // Bit 0 set means an S or U frame, and bit 0 clear means an I-frame. The low
                    // nibble then picks the type: 3 for U frames, 1 for RR, 5 for RNR, 15 for DM,
                    // and anything else gives Failure.
                    if ((returnType.argValue & 0x01) == 1) {
// perform operations as per frame type
                        switch (returnType.argValue & 0xF) {
                            case 3: {
// U frame
                                byte mstate = (byte) ((returnType.argValue & 0xE0) >> 5);
                                switch (mstate) {
                                    case 0:
                                        // UI Frame
                                        result = DlmsResult.UI_Frame;

                                        loop = false;
                                        return (result);
                                    case 3:
// UA frame
                                        pRRR_local = 0;
                                        pSSS_local = 0;
                                        pRR_count = 0;

                                        // A frame longer than the bare header of AddressSize + 6
                                        // bytes carries negotiation parameters; if they fail to
                                        // parse, the result is unknown_frame.
                                        if (frameLength.argValue > pDlmsConfiguration.AddressSize + 6 && (Hdlc_NegotiatedUA(requestId) != DlmsResult.Success)) {
                                            result = DlmsResult.unknown_frame;
                                            loop = false;
                                            return result;
                                        }

                                        result = DlmsResult.Success;
                                        associationState = "DISC".equals(pCommandName) ? AssociationState.Disconnected : AssociationState.Connected;

                                        loop = false;
                                        return result;

                                    default:
                                        result = DlmsResult.unknown_frame;
                                        loop = false;

                                        break;
                                }

                                break;
                            }
                            case 1: {
                                //  S frame type
                                if (lSSS_rx == pSSS_local) {
                                    if (pPendingFrames > 0) {
                                        result = Hdlc_SendInformationFrames(requestId, ret_oResponseBuffer);
                                        if (result != DlmsResult.Success) {
                                            loop = false;
                                            return result;
                                        }
                                    }
                                } else {
                                    // Otherwise the current contents of pHdlcOutBuf, the last
                                    // frames built, are returned with next_req_available to be
                                    // sent again.
                                    ret_oResponseBuffer.argValue = new byte[pHdlcOutBufIndex];
                                    System.arraycopy(pHdlcOutBuf,0,ret_oResponseBuffer.argValue,0,pHdlcOutBufIndex);
                                    result = DlmsResult.next_req_available;
                                    loop = false;
                                    break;
                                }

                                // SEND RR
                                DlmsResult rrResult;
                                // At most one RR is sent before a reset. Hdlc_SendRR normally
                                // returns next_req_available with the frame in
                                // ret_oResponseBuffer, and that result is returned as it is.
                                if (pRR_count < 1) {
                                    rrResult = Hdlc_SendRR(requestId, ret_oResponseBuffer);
                                    pRR_count++;
                                } else {
                                    rrResult = DlmsResult.Failure;
                                }

                                if (rrResult != DlmsResult.Success) {
                                    loop = false;
                                    return rrResult;
                                }

                                loop = false;
                                return result;
                            }
                            case 5:
//// RNR
                                result = DlmsResult.hdlc_rnr;

                                loop = false;
                                break;

                            case 15:
// DM frame
                                result = DlmsResult.hdlc_dm;

                                loop = false;
                                break;

                            default:
                                result = DlmsResult.Failure;
                                loop = false;
                                break;
                        }
                    } else {
                        // I-Frame
                        if (lRRR_rx != pRRR_local) {
                            // bad sequence number
                            result = DlmsResult.bad_seq_number;
                            loop = false;
                        } else {
                            //good sequence number
                            pPendingFrames--;
                            // An accepted I-frame advances the local receive count modulo 8, so 7
                            // wraps to 0.
                            pRRR_local++;

                            if (pRRR_local > 7) {
                                pRRR_local = 0;
                            }

                            // information field length: frame length minus the address and non address bytes
                            short lNoOfBytesToCopy = (short) (frameLength.argValue - 8 - pDlmsConfiguration.AddressSize);
                            // The information length is the frame length minus the header
                            // (AddressSize + 6) and the FCS (2); a 30-byte frame with AddressSize
                            // 1 carries 21 bytes starting at index 7.
                            cosem. setInBufSize(lNoOfBytesToCopy);
// 6 is the number of non address bytes before the information field

                            int lFieSegOffset = 6 + pDlmsConfiguration.AddressSize;

                            cosem.CopyToInBuf(pHdlcNeatInBuf, lFieSegOffset, lNoOfBytesToCopy);

                            // The segmentation and poll/final bits decide the next step. Segmented
                            // without poll reads the next frame from the buffer, and segmented
                            // with poll answers with RR to ask for more. Unsegmented with poll
                            // ends the message and advances the send count. With neither bit set,
                            // the loop ends with the decode result.
                            if (segmentationBit.argValue != (byte) 0 && pollFinal.argValue == (byte) 0) {
                                // more segments follow, read the next frame
                                result = DlmsResult.hdlc_i;
                            } else if (segmentationBit.argValue != (byte) 0 && pollFinal.argValue != (byte) 0) {
                                // send RR
                                result = Hdlc_SendRR(requestId, ret_oResponseBuffer);
                                // Hdlc_SendRR normally returns next_req_available, so this hands
                                // the RR frame to the caller for sending.
                                if (result != DlmsResult.Success) {
                                    loop = false;
                                    return result;
                                }

                                loop = false;
                            } else if (segmentationBit.argValue == (byte) 0 && pollFinal.argValue != (byte) 0) {
// last frame number then reset the pSSS_local
                                pSSS_local++;// increment send counter, s
                                if (pSSS_local == 8) {
// modulo 8
                                    pSSS_local = 0;
                                }

                                pRR_count = 0;

                                result = DlmsResult.hdlc_i;
                                loop = false;
                            } else if ((segmentationBit.argValue == (byte) 0) && (pollFinal.argValue == (byte) 0)) {
                                loop = false;
                            }

                            tryCount++;

                        }
                    }
                }
            }

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> Hdlc_InterpreteResponse, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_InterpreteResponse", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

        }
        Timber.v("Command -> Hdlc_InterpreteResponse : %s", result.toString());
        return result;
    }

    /**
     * Supplies the client id used for addressing, and the client and authentication levels that
     * decide association state.
     */
    UserSettings userSettings;

    //region Communication Specific Commands
    /// <summary>
/// SendRR : Receive Ready frame
/// </summary>
/// <param name="requestId">Unused.</param>
/// <param name="ret_oDataToSend">Reference to the user out buffer.</param>
/// <returns>Success if successful, else Failure. See DlmsResult for all possible return values</returns>
   public final DlmsResult Hdlc_SendRR(long requestId, RefObjectDLMS<byte[]> ret_oDataToSend) {
        // Builds a supervisory RR frame with the poll bit and the local receive count, used after
        // received I-frames to acknowledge them or to ask the peer for its next segment.
        DlmsResult result = DlmsResult.Success;

        int lHcsIndex = 0;
        ret_oDataToSend.argValue = null;

try {
    pCommandName = "RR";
    ClearHdlcOutBuffer();

    // indicate start of frame
    pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;

    // remember the start of the frame to fill in the length
    short lStartIndex = pHdlcOutBufIndex;
    pHdlcOutBufIndex += 2;

    // append the addresses
    result = Hdlc_AppendAddressesToOutBuf(requestId);
    if (result != DlmsResult.Success)
        return result;

    // build the control field
    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (0x11 | ((pRRR_local & 0x07) << 5));

    // save space to add HCS
    lHcsIndex = pHdlcOutBufIndex;
    pHdlcOutBufIndex += 2;

    // calculate the frame length and fill it in
    short frameLength = (short) (pHdlcOutBufIndex - lStartIndex);


        // The length is 7 with AddressSize 1 (2 format, 2 address, 1 control, 2 HCS). The flag
        // occupies index 0, so the format field sits at fixed indexes 1 and 2.
        pHdlcOutBuf[1] = (byte) ((frameLength >>> 8) | 0xA0);
        pHdlcOutBuf[2] = (byte) frameLength;

    // calc header checksum (starts after the flag byte)
    Integer lHcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, 1, lHcsIndex - 1);
    // With no information field the frame has only an HCS, computed over bytes 1 to lHcsIndex-1.
    pHdlcOutBuf[lHcsIndex] = (byte) lHcsCsum.shortValue();
    pHdlcOutBuf[lHcsIndex + 1] = (byte) (lHcsCsum >>> 8);

    // CRC's over. Indicate end of frame
    pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;

    ret_oDataToSend.argValue=new byte[pHdlcOutBufIndex];
    System.arraycopy(pHdlcOutBuf, 0, ret_oDataToSend.argValue, 0, pHdlcOutBufIndex);
    if(ret_oDataToSend.argValue.length >0){
        result=DlmsResult.next_req_available;
    }
    // Emptied so the reply to this RR starts a new receive buffer.
    ClearHdlcInBuffer();
} catch (RuntimeException exception) {
    result = DlmsResult.Failure;

    Timber.e("Sender -> Hdlc_SendRR, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "hdlc_SendRR", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));

}
return result;
}

    /**
     * Turns a reply already stored by Hdlc_FillResponse into COSEM results and updates
     * associationState. If a frame must go out before the reply is complete (an RR, the next
     * window or a resend), it returns next_req_available with that frame in ret_oDataToSend, and
     * the call is repeated after the next reply.
     */
    public final DlmsResult InterpretCompleteInformation(DataEnums.CosemRequestType typeOfRequest, DlmsIn dlmsRequestInfo, DlmsOut dlmsResponseInfo, RefObjectDLMS<byte[]> ret_oDataToSend, RefObjectDLMS<byte[]> responseInfo) {
        DlmsResult result = DlmsResult.Success;
        ret_oDataToSend.argValue = null;
        responseInfo.argValue = null;

        try {
            // With TCP and the wrapper there is no HDLC decoding, because the payload is already
            // in the Cosem. An AARQ or RLRQ marks the link Connected before processing.
            if (pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled)) {

                if (typeOfRequest == DataEnums.CosemRequestType.Aarq || typeOfRequest == DataEnums.CosemRequestType.Rlrq) {
                    associationState = AssociationState.Connected;
                }

            } else {
                result = Hdlc_InterpreteResponse(dlmsRequestInfo.getRequestId(), ret_oDataToSend);
            }


if(result==DlmsResult.next_req_available){
    return result;
}

            // A decoded I-frame (hdlc_i) or plain Success goes to the Cosem for this connection
            // type. Any other result, such as UI_Frame, hdlc_rnr or hdlc_dm, is returned without
            // COSEM processing.
            if (result == DlmsResult.hdlc_i || result == DlmsResult.Success) {
                // A Fourth_Level client is treated as Associated before its response is processed.
                if (userSettings.getClientId() == DataEnums.ClientId.Fourth_Level) {
                    associationState = AssociationState.Associated;
                }
                if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandSerial || pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp) {
                    result = cosem.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);
                    } else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener) {
                    result = pCosemTcpListner.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);
                }   else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener) {
                    result = pCosemUdpListner.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);
                }

            if(result==DlmsResult.next_tcp_req_available) {
                return result;
            }
                // get next block(s) as long as the further pkts are coming
                while (result == DlmsResult.waiting_block) {
                    // While the Cosem reports waiting_block, the next block request is framed with
                    // Hdlc_SendInformation. Its non-Success result, normally next_req_available
                    // with the frame in ret_oDataToSend, is returned to the caller.
                    pCommandName = "NextBlock";

                    result = Hdlc_SendInformation(dlmsRequestInfo.getRequestId(), ret_oDataToSend);

                    if (result != DlmsResult.Success) {
                        return result;
                    }

                    if (result != DlmsResult.hdlc_i) {
                        return result;
                    }

                    if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandSerial ||
                            pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp) {
                        result = cosem.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);

                    } else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener) {

                        result = pCosemTcpListner.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);

                    } else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener) {
                        result = pCosemUdpListner.ProcessResponse(typeOfRequest, associationState, dlmsRequestInfo, dlmsResponseInfo, responseInfo);

                    }
            }
            }

            // A successful AARQ with Lowest_Level or Low_Level authentication becomes Associated
            // at once; otherwise, a successful Action while Connected completes the association.
            if (typeOfRequest == DataEnums.CosemRequestType.Aarq && result == DlmsResult.Success) {
                if (userSettings.getAuthMechId() == DataEnums.AuthMechId.Lowest_Level || userSettings.getAuthMechId() == DataEnums.AuthMechId.Low_Level) {
                    associationState = AssociationState.Associated;
                }

            } else if (associationState == AssociationState.Connected && typeOfRequest == DataEnums.CosemRequestType.Action && result == DlmsResult.Success) {
                associationState = AssociationState.Associated;

            }

        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;

            Timber.v("Sender -> InterpretCompleteInformation, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "sendCompleteInformation", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
            Timber.v("InterpretCompleteInformation result  %s", result.toString());

        }

        return result;
    }

    //region Communication Specific Commands


    /// <summary>
/// SendSNRM : SNRM frame for connection
/// </summary>
/// <param name="requestId">Unused.</param>
/// <param name="ret_oDataToSend">Reference to the user out buffer.</param>
/// <returns>Success if successful, else Failure. See DlmsResult for all possible return values</returns>

public final DlmsResult SendSNRM(long requestId, RefObjectDLMS<byte[]> ret_oDataToSend) {
        // Builds an SNRM frame, with HDLC parameter negotiation when NegoParams is set, and
        // empties the receive buffer for the UA answer.
        ret_oDataToSend.argValue=null;
        DlmsResult result;
try {


            short lSnrmInfoOffset=0;
            int lHCSIndex = 0, lFCSIndex = 0;
            pCommandName = "SNRM";

            ClearHdlcOutBuffer();

            //To indicate the Start of the frame 0x7E (7E) is added at start and ends it 0x7E(7E)
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;

// reserve the frame format and length bytes
            pHdlcOutBufIndex += 2;

// append the addresses
//Format Type ||Frame Length||Dest & Src Address||Control ||Hcs||DLMS Info Field || ResultServer || FCS||Flag
            result = Hdlc_AppendAddressesToOutBuf(requestId);
            if (result != DlmsResult.Success)
                return result;

// build the control field
//Control Field to identify SNRM Frame type(0x93=9-01,0-0,1-1,11-3 For SNRM)and 2 bytes are reserved to store Hdlc Control
            pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x93; // polling bit is set

            // The two bytes after the control field are reserved for the HCS.
            lSnrmInfoOffset = pHdlcOutBufIndex;
            pHdlcOutBufIndex += 2;

            // A group length of 0x14 = 20 covers the four parameters: two of 4 bytes (id, length,
            // 2 value bytes) and two of 6 bytes (id, length, 4 value bytes).
            if (pDlmsConfiguration.NegoParams) {
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x81; // Format ID
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x80; // Group ID
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x14; // Group Length. 20 chars

                // Parameter 0x05 carries the configured MaxInfoFieldLenTx and 0x06 carries
                // MaxInfoFieldLenRx, each as two big-endian bytes; below, 0x07 takes MaxWindowTx
                // and 0x08 takes MaxWindowRx.
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x05; // Max Information Field Length Rx.
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x02; // Max Information Field Length len (per 5.3.2 its always 2)
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxInfoFieldLenTx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) pDlmsConfiguration.MaxInfoFieldLenTx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x06; // Max Information Field Length Tx
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x02; // Max Information Field Length len (per 5.3.2 its always 2)
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxInfoFieldLenRx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) pDlmsConfiguration.MaxInfoFieldLenRx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x07; // Max Window Size Rx per 5.3.2, its always 4
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x04; // Max Window Size len
                // Each window value is written as four bytes, most significant first.
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowTx >> 24);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowTx >> 16);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowTx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = pDlmsConfiguration.MaxWindowTx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x08; // Max Window Size Tx per 5.3.2, its always 4
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x04; // Max Window Size len
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowRx >> 24);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowRx >> 16);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) (pDlmsConfiguration.MaxWindowRx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = pDlmsConfiguration.MaxWindowRx;

                // The FCS follows the parameter group, and its two bytes are reserved here.
                lFCSIndex = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;
            }

// calculate the frame length and fill it in
//Frame Length: length is always the length of the total frame from start to end
            short frameLength = (short) (pHdlcOutBufIndex - 1);
//Assign Frame Length to length(0x0b) at 1 index in Array+ control field info

            pHdlcOutBuf[1] = (byte) ((frameLength >>> 8) | 0xA0);
            pHdlcOutBuf[2] = (byte) frameLength;

            // Set lHCSIndex to next of control,
            lHCSIndex = lSnrmInfoOffset;

            // calc header checksum (starts after the flag byte)
            Integer lHcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, 1, lHCSIndex - 1);
            // The HCS covers bytes 1 through the control field; the FCS, when present, covers
            // bytes 1 through the end of the parameter group.
            pHdlcOutBuf[lHCSIndex] = (byte) lHcsCsum.shortValue();
            pHdlcOutBuf[lHCSIndex + 1] = (byte) (lHcsCsum >>> 8);

            if (pDlmsConfiguration.NegoParams) {
                // calculate CRC
                Integer lFcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, 1, lFCSIndex - 1);
                pHdlcOutBuf[lFCSIndex] = (byte) lFcsCsum.shortValue();
                pHdlcOutBuf[lFCSIndex + 1] = (byte) (lFcsCsum >>> 8);
            }

            // CRC's over. Indicate end of frame
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;

            ret_oDataToSend.argValue=new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, ret_oDataToSend.argValue, 0, pHdlcOutBufIndex);

            // Emptied so the UA reply is read into a fresh buffer.
            ClearHdlcInBuffer();

            if (result == DlmsResult.hdlc_ua || result == DlmsResult.hdlc_dm) {
                associationState = AssociationState.Connected;
                result = DlmsResult.Success;
            }
        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SendSNRM, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "SendSNRM", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
            Timber.v("Command SendSNRM result : %s", result.toString());
        }
return result;
        }
/// <summary>
/// SendDISC : DISC frame for disconnection
/// </summary>
public final DlmsResult SendDISC(long requestId, RefObjectDLMS<byte[]> ret_oDataToSend) {
        // Builds a DISC frame with the poll bit (control 0x53) and marks the association
        // Disconnected once the frame is built. The UA answer also leaves it Disconnected, because
        // pCommandName is DISC.
        DlmsResult result;
        ret_oDataToSend.argValue=null;

try {
        pCommandName = "DISC";
        ClearHdlcOutBuffer();

        // indicate start of frame
        pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;

        // remember the start of the frame to fill in the length
        short lStartIndex = pHdlcOutBufIndex;
        pHdlcOutBufIndex += 2;

        // append the addresses
        result = Hdlc_AppendAddressesToOutBuf(requestId);
        if (result != DlmsResult.Success)
        return result;

        // build the control field
        pHdlcOutBuf[pHdlcOutBufIndex++] = (byte) 0x53;

        // save space to add HCS
        int lHcsIndex = pHdlcOutBufIndex;
        pHdlcOutBufIndex += 2;

        // calculate the frame length and fill it in
        short frameLength = (short) (pHdlcOutBufIndex - lStartIndex);

        // Format and length sit at fixed indexes 1 and 2, right after the flag; with AddressSize 1
        // the length is 7.
        pHdlcOutBuf[1] = (byte) ((frameLength >>> 8) | 0xA0);
        pHdlcOutBuf[2] = (byte) frameLength;

        // calc header checksum (starts after the flag byte)
        Integer lHcsCsum = ~CRC16.CRC16_ccitt(pHdlcOutBuf, 1, lHcsIndex - 1);
        pHdlcOutBuf[lHcsIndex] = (byte) lHcsCsum.shortValue();
        pHdlcOutBuf[lHcsIndex + 1] =(byte)(lHcsCsum >>> 8);

        // CRC's over. Indicate end of frame
        pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7e;

            ret_oDataToSend.argValue=new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, ret_oDataToSend.argValue, 0, pHdlcOutBufIndex);

        ClearHdlcInBuffer();
        if (result == DlmsResult.Success) {
        associationState = AssociationState.Disconnected;
        result = DlmsResult.Success;
        }

        } catch (RuntimeException exception) {
        result = DlmsResult.Failure;
        Timber.e("Sender -> SendDISC, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s", "SendDISC", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
        Timber.v("Command -> SendDISC, result %s", result.toString());
        }
        return result;
        }

    /**
     * Entry point for a COSEM request. The Cosem encodes the request for the current
     * associationState, then Hdlc_SendInformation frames it, or passes it on unframed with the
     * wrapper over TCP. The bytes come back in oInfoBuffer, normally with next_req_available.
     */
    public final DlmsResult PerformCosemOperation(DataEnums.CosemRequestType requestName, DlmsIn dlmsRequest, RefObjectDLMS<byte[]> oInfoBuffer) {
        oInfoBuffer.argValue = null;
        DlmsResult result;
        try {
            pCommandName = requestName.toString();
            // With the wrapper, an AARQ is loaded while associationState is already Connected.
            if (requestName == DataEnums.CosemRequestType.Aarq && pIsWrapperEnabled) {
                associationState = AssociationState.Connected;
            }
            result = cosem.LoadRequestInformation(requestName, dlmsRequest, associationState);
            if (result == DlmsResult.Success) {
                result = SendCompleteInformation(dlmsRequest, oInfoBuffer);
            }

            return result;
        } catch (RuntimeException exception) {
            result = DlmsResult.Failure;
            Timber.v("Sender -> PerformCosemOperation, result " + result.toString() + String.format("Error Message %1$s | %2$s | %3$s | %4$s", "PerformCosemOperation", requestName, exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
            return result;
        }
    }


}

/*
 * Frames DLMS/COSEM APDUs in HDLC for one meter link, parses the peer's replies, and tracks the
 * association state across calls. On the send path, PerformCosemOperation loads a request into a
 * Cosem instance. Hdlc_SendInformation then either copies the APDU raw for wrapped TCP, or cuts it
 * into I-frames, each with addresses, a control byte, HCS and FCS. On the receive path,
 * Hdlc_FillResponse copies a received buffer into pHdlcInBuf, and InterpretCompleteInformation
 * validates it with Hdlc_InterpreteResponse before handing the payload to Cosem.ProcessResponse.
 * SendSNRM, SendDISC and Hdlc_SendRR build fixed control frames. All of these share the out
 * buffer, the in buffers, the modulo-8 sequence counters and the negotiated sizes held in the
 * fields.
 */
package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AuthMechId;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.ClientId;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.ConnectionTypeDetailed;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.CosemRequestType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Every build and parse method writes the same buffers, cursors and counters held in this
 * instance, so one instance carries the framing state of one link and its calls are made one after
 * another.
 */
public class Hdlc {

/**
 * Three bytes copied in front of the info field of the first I-frame of a message on serial or
 * unwrapped TCP links; their length is always counted into the size used to work out the frame
 * count.
 */
private final byte[] pLLCReqHeader = new byte[] { (byte)0xE6, (byte)0xE6, (byte)0x00 };
    /**
     * Last command issued ("RR", "DISC", "SNRM", "NextBlock" or a request type name); it is read
     * only when a UA arrives, where "DISC" means the link is now Disconnected and anything else
     * means Connected.
     */
    private String pCommandName;
    /**
     * Outgoing frame bytes, sized once from HdlcOutBufferSize; pHdlcOutBufIndex is the next write
     * position, and after a build it equals the number of bytes to send.
     */
    private byte[] pHdlcOutBuf;
    /**
     * Kept after a build, so an RR with a wrong sequence number can resend the last frame bytes
     * unchanged; as a short it limits a build to 32767 bytes.
     */
    private short pHdlcOutBufIndex;


    /**
     * Received bytes, resized by Hdlc_FillResponse to exactly one frame plus its two flags;
     * ClearHdlcInBuffer shrinks it to length zero.
     */
    private byte[] pHdlcInBuf;
    /**
     * Read cursor into pHdlcInBuf; Hdlc_InterpreteFrame resets it to 0 before each parse, and the
     * check methods advance it.
     */
    private short pHdlcInIndex;
    /**
     * One frame without its opening flag: bytes 0-1 are the format field, then the addresses,
     * control, HCS, info, FCS, and the closing flag at index equal to the frame length.
     */
    private byte[] pHdlcNeatInBuf;

    /**
     * Number of I-frames the current outgoing message needs, set by Hdlc_SendInformation.
     */
    private byte pTotalFrames;
    /**
     * Decremented once per I-frame built and once per in-sequence I-frame received; a positive
     * value on an acknowledging RR means more frames are still to be sent.
     */
    private byte pPendingFrames;

    /**
     * Expected send sequence number of the peer's next I-frame (0-7); it goes into bits 5-7 of
     * every outgoing I-frame and RR.
     */
    private byte pRRR_local;
    /**
     * Local send sequence number (0-7) placed in bits 1-3 of outgoing I-frames; it advances only
     * when the final frame of a response arrives.
     */
    private byte pSSS_local;
    /**
     * RRs sent in answer to acknowledging RRs; a second one in a row turns into Failure.
     */
    private byte pRR_count;

    /**
     * *   Device Hardware Capabilities/Negotiated parameters
     */
    int maxInfoFieldLenRx;
    /**
     * With maxInfoFieldLenRx above, starts at the configured maximum in Initialize, may be lowered
     * by a UA's negotiation block, and falls back to 512 whenever it is zero.
     */
    int maxInfoFieldLenTx;
    /**
     * The window sizes start at the configured maxima and fall back to 1 when zero; maxWindowTx
     * caps how many I-frames one Hdlc_SendInformationFrames call builds.
     */
    byte maxWindowRx;
    byte maxWindowTx;
    /**
     * Supplies the address layout (AddressSize, ServerID, DeviceId), buffer sizes, negotiation
     * limits and the flag that adds negotiation parameters to SNRM.
     */
    private DlmsConfiguration pDlmsConfiguration;

    /* Association State */
    AssociationState    associationState;
    /**
     * Moves from Disconnected to Connected on a UA (unless the last command was DISC) or on a
     * wrapped AARQ or RLRQ, and to Associated after a successful low-level AARQ, a successful
     * Action while Connected, or any good reply for a Fourth_Level client; parse errors and
     * SendDISC set it back to Disconnected.
     */
    UserSettings userSettings;
    /**
     * When both this and pIsTcpConnection are true, HDLC framing is skipped entirely: APDUs are
     * sent raw, and replies go straight into Cosem from offset 8.
     */
    private boolean pIsWrapperEnabled;
    private boolean pIsTcpConnection;
    /**
     * Chooses which of the three Cosem fields is built and used; the other two stay null.
     */
    private ConnectionTypeDetailed pConnectionTypeDetailed;


    //region COSEM
    private Cosem pCosemTcpListner;
    /**
     * Only one of pCosemTcpListner, pCosemUdpListner and cosem is created per connection type; the
     * send path and Hdlc_InterpreteResponse always use cosem.
     */
    private Cosem pCosemUdpListner;
    Cosem cosem;
    //endregion

    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isWrapperEnabled, boolean isServermode, boolean isTcpConnection, ConnectionTypeDetailed connType)
    {
        // Same as the full constructor with no burst delay (null).
        this(userSettings, dlmsConfiguration, isWrapperEnabled, isServermode, isTcpConnection, connType, null);
    }
    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isWrapperEnabled, boolean isServermode, boolean isTcpConnection, ConnectionTypeDetailed connType, Integer onDemandBurstDataDelay)
    {
        // The configuration is assigned before Initialize runs, because Initialize reads buffer
        // sizes and limits from it.
        this.pDlmsConfiguration = dlmsConfiguration;
        this.associationState = AssociationState.Disconnected;
        this.userSettings = userSettings;
        this.pIsWrapperEnabled = isWrapperEnabled;
        this.pIsTcpConnection = isTcpConnection;
        this.pConnectionTypeDetailed = connType;

        Initialize();

        // Only the on-demand types get the burst delay argument; a connection type other than the
        // four listed creates no Cosem at all.
        if (connType == ConnectionTypeDetailed.OnDemandSerial || connType == ConnectionTypeDetailed.OnDemandTcp)
        {
            cosem = new Cosem(userSettings, dlmsConfiguration.CipheredApduType, dlmsConfiguration.CipheredPushApduType, dlmsConfiguration.CosemOutBufferSize, dlmsConfiguration.CosemOutHdrBufferSize, dlmsConfiguration.IsOptionalDataBitPresent, dlmsConfiguration.MaxApduSizeRecv, dlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isServermode, isTcpConnection, connType, onDemandBurstDataDelay);
        }
        else if (connType == ConnectionTypeDetailed.TcpListener)
        {
            pCosemTcpListner = new Cosem(userSettings, dlmsConfiguration.CipheredApduType, dlmsConfiguration.CipheredPushApduType, dlmsConfiguration.CosemOutBufferSize, dlmsConfiguration.CosemOutHdrBufferSize, dlmsConfiguration.IsOptionalDataBitPresent, dlmsConfiguration.MaxApduSizeRecv, dlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isServermode, isTcpConnection, connType);
        }
        else if (connType == ConnectionTypeDetailed.UdpListener)
        {
            pCosemUdpListner = new Cosem(userSettings, dlmsConfiguration.CipheredApduType, dlmsConfiguration.CipheredPushApduType, dlmsConfiguration.CosemOutBufferSize, dlmsConfiguration.CosemOutHdrBufferSize, dlmsConfiguration.IsOptionalDataBitPresent, dlmsConfiguration.MaxApduSizeRecv, dlmsConfiguration.ServerSystemTitle, isWrapperEnabled, isServermode, isTcpConnection, connType);
        }
    }

    /**
     * Zeroes the old bytes, then replaces the array with an empty one and resets the cursor, so
     * Hdlc_AvailBytes returns 0 until Hdlc_FillResponse supplies new data.
     */
    private void ClearHdlcInBuffer()
    {
        Arrays.fill(pHdlcInBuf, 0, pHdlcInBuf.length, (byte) 0);
        RefObjectDLMS hdlcInBuffRef = new RefObjectDLMS(pHdlcInBuf);
        hdlcInBuffRef.argValue = Arrays.copyOf((byte[]) hdlcInBuffRef.argValue, 0);
        pHdlcInBuf = (byte[]) hdlcInBuffRef.argValue;
        pHdlcInIndex = 0;
    }

    /**
     * Rewinds the write position and zeroes the whole buffer, so each build starts at index 0 with
     * no bytes left over from the previous frame.
     */
    private void ClearHdlcOutBuffer()
    {
        pHdlcOutBufIndex = 0;
        Arrays.fill(pHdlcOutBuf, 0, pHdlcOutBuf.length, (byte) 0);
    }

    /**
     * Writes the server address in the AddressSize layout and then the one-byte client address;
     * each byte holds 7 address bits shifted left by one, with bit 0 set only on the final byte of
     * an address.
     */
    private DlmsResult Hdlc_AppendAddressesToOutBuf(long requestId)
    {
        DlmsResult retValue = DlmsResult.Success;
        try
        {
            switch (pDlmsConfiguration.AddressSize)
            {
                case 1:
                    // One-byte form, for example ServerID 1 gives (1<<1)|1 = 0x03.
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)((pDlmsConfiguration.ServerID << 1) | 0x01);
                    break;

                case 2:
                    // Two-byte form: upper byte from ServerID with bit 0 clear, lower byte from
                    // DeviceId with bit 0 set; ServerID 1 and DeviceId 0x10 give 0x02, 0x21.
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)((pDlmsConfiguration.ServerID & 0x7F) << 1);
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(((pDlmsConfiguration.DeviceId & 0x7F) << 1) | 0x01);
                    break;

                case 4:
                    // Four-byte form splits each 14-bit value into its high and low 7 bits;
                    // DeviceId 300 gives 300>>7 = 2 to 0x04 and 300 & 0x7F = 44 to (44<<1)|1 =
                    // 0x59.
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)((((pDlmsConfiguration.ServerID >> 7) & 0x7F) << 1));
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(((pDlmsConfiguration.ServerID & 0x7F) << 1));
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)((((pDlmsConfiguration.DeviceId >> 7) & 0x7F) << 1));
                    pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(((pDlmsConfiguration.DeviceId & 0x7F) << 1) | 0x01);
                    break;

                // Any other AddressSize writes no server bytes, and the method still returns
                // Success after the client byte.
                default:
                    //we should never reach here...
                    break;
            }

            // The client id is narrowed to a byte before masking, then placed as a one-byte final
            // address; a value of 0x20 gives 0x41.
            pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(((((byte) userSettings.getClientId().getValue()) & 0x7F) << 1) | 0x01);
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> Hdlc_AppendAddressesToOutBuf, result " + retValue.toString() +  "Error Message %1$s | %2$s | %3$s", "hdlc_AppendAddressesToOutBuf", ex.getMessage(), CommonUserFun.GetStackTrackString(ex));
        }
        return retValue;
    }

    /// <summary>
    /// To get the number of bytes available in HdlcInBuf
    /// </summary>
    /// <returns>number of bytes available in HdlcInBuf</returns>
    private int Hdlc_AvailBytes()
    {
        int retValue = 0;
        // Equal cursor and length means every byte has been consumed; otherwise the count is
        // length minus cursor.
        if (pHdlcInBuf.length == pHdlcInIndex)
        {
            retValue = 0;
        }
        else
        {
            retValue = (pHdlcInBuf.length -pHdlcInIndex);
        }
        return retValue;
    }

    /**
     * Parses one frame from pHdlcInBuf into pHdlcNeatInBuf and reports its segmentation bit,
     * length, control byte and poll bit; it checks the client and server addresses against the
     * configuration, then the HCS and FCS, and returns the first failing check.
     */
    private DlmsResult Hdlc_InterpreteFrame(long requestId, byte frame, RefObjectDLMS<Byte> Segmented, RefObjectDLMS<Short> receivedFrameLength, RefObjectDLMS<Byte> controlByte, RefObjectDLMS<Byte> poll)
    {
        // The four outputs are zeroed first, so a failed parse leaves them all at 0.
        DlmsResult retValue = DlmsResult.unknown_result;
        Segmented.argValue = 0;
        receivedFrameLength.argValue = 0;
        controlByte.argValue = 0;
        poll.argValue = 0;

        // Parsing always restarts at offset 0 of pHdlcInBuf, and the neat copy is cleared so no
        // bytes from an earlier frame remain.
        pHdlcInIndex = 0;
        Arrays.fill(pHdlcNeatInBuf, 0, pHdlcNeatInBuf.length, (byte) 0x0);
        try
        {
            if (frame == 0)
            {
                retValue = Hdlc_checkStartFrame(requestId);
            }
            // For frame 0 the start-flag scan has to succeed; for later segments the scan is
            // skipped and the format check runs directly, stepping over any 0x7E bytes itself.
            if (retValue == DlmsResult.Success || frame > 0)
            {
                retValue = Hdlc_checkFrameFormat(requestId);
            }

            if (retValue == DlmsResult.Success)
            {
                //16bit for format type field
                Segmented.argValue = (byte)((pHdlcNeatInBuf[0] & 0x08) >> 3);
                // Bit 3 of the first format byte is the segmentation bit, and the low 11 bits of
                // the two bytes are the frame length; A8 82 gives segmented 1 and length 0x082 =
                // 130, A0 1E gives 0 and 30.
                int val = (Extension.ByteToInteger(pHdlcNeatInBuf[0]) << 8 | Extension.ByteToInteger(pHdlcNeatInBuf[1]));
                receivedFrameLength.argValue = (short) val;
                receivedFrameLength.argValue = (short)(receivedFrameLength.argValue & 0x07FF);

                // The length counts the format field through the FCS, without flags, so the data
                // check copies length - 1 more bytes: the rest of the frame plus the closing flag.
                retValue = Hdlc_checkFrameData(requestId, receivedFrameLength.argValue);
            }
            if (retValue == DlmsResult.Success)
            {


                //This field: LSBit of the lower byte of the target address field is '1'.
                if ((pHdlcNeatInBuf[2] & 0x01) == 0x00)
                {
                    return DlmsResult.Invalid_Client_Address;
                }

                // The destination of a reply is the client address, which must be a single byte
                // with bit 0 set and a value, shifted right by one, equal to the configured client
                // id.
                if (pHdlcNeatInBuf[2] >> 1 != (byte)userSettings.getClientId().getValue())
                {
                    return DlmsResult.Invalid_Client_Address;
                }

                // The server address starts at index 3 and ends at the first byte with bit 0 set,
                // searched up to index 6; pos 3, 4 and 6 mean one-, two- and four-byte forms, and
                // 5 or an unterminated address (pos 7) fall to the default rejection.
                int pos = 3,temp=0;
                while (pos <= 6 && (pHdlcNeatInBuf[pos] & 0x01) != 0x01)
                {
                    pos += 1;
                }

                //Logical Device Addr:-
                //Server Lower and Upper

                //Physical Address (L) and (U)
                switch (pos)
                {
                    case 3:
                        temp = pHdlcNeatInBuf[3] >> 1;
                        if (temp != pDlmsConfiguration.ServerID)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }
                        break;
                    case 4:
                        // Two-byte form mirrors the sender: upper byte against ServerID, lower
                        // byte against DeviceId.
                        temp = pHdlcNeatInBuf[3] >> 1;
                        if (temp != pDlmsConfiguration.ServerID)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }

                        temp = pHdlcNeatInBuf[4] >> 1;
                        if (temp != pDlmsConfiguration.DeviceId)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }
                        break;
                    case 6:
                        if ((pHdlcNeatInBuf[pos] & 0x01) == 0x00)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }

                        // Rebuilds each 14-bit value from two 7-bit halves; bytes 0x04, 0x59 give
                        // (2<<7) | 44 = 300, the inverse of the four-byte encoding in
                        // Hdlc_AppendAddressesToOutBuf.
                        int val1 = (pHdlcNeatInBuf[3] & 0xFF) >> 1;
                        temp = (val1 << 7) | ((pHdlcNeatInBuf[4] & 0xFF) >> 1);
                        if (temp != pDlmsConfiguration.ServerID)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }


                        val1 = (pHdlcNeatInBuf[5] & 0xFF) >> 1;
                        temp = (val1 << 7) | ((pHdlcNeatInBuf[6] & 0xFF) >> 1);

                        if (temp != pDlmsConfiguration.DeviceId)
                        {
                            return DlmsResult.Invalid_Server_Address;
                        }
                        break;

                    default:
                        return DlmsResult.Invalid_Server_Address;
                }


                // The control byte directly follows the last server address byte; bit 4 (0x10) is
                // the poll/final bit.
                int pEnd = pos;
                pEnd += 1;

                controlByte.argValue = pHdlcNeatInBuf[pEnd++];
                poll.argValue = (byte)((controlByte.argValue & 0x10) >> 4);

                //Calculate HCS
                temp = pHdlcNeatInBuf[pEnd++] & 0x00FF;
                // The check bytes are stored low byte first, so 0x34 then 0x12 reads as 0x1234;
                // the CRC covers indexes 0 up to the HCS and is complemented with 0xFFFF before
                // comparing.
                int temp2 = (pHdlcNeatInBuf[pEnd++] & 0x00FF);
                temp2 = (temp2 << 8);
                int RemoteHCS = (temp | temp2);

                temp = CRC16.CRC16_ccitt(pHdlcNeatInBuf, 0, pEnd - 2);
                int HCS = (0x0000FFFF ^ temp);
                if (HCS != RemoteHCS)
                {
                    return DlmsResult.Invalid_HCS;
                }

                // When the header alone fills the frame length, there is no info field, and the
                // two bytes just checked as HCS are the FCS; with one-byte addresses that is 2 + 1
                // + 1 + 1 + 2 = 7, so index 7 must be the closing flag.
                if (pEnd == receivedFrameLength.argValue)
                {
                    if (pHdlcNeatInBuf[pEnd] != 0x7E)
                    {
                        return DlmsResult.Invalid_Frame;
                    }
                }
                else
                {
                    //FCS
                    temp = (pHdlcNeatInBuf[receivedFrameLength.argValue - 2] & 0x00FF);
                    // With an info field, the FCS is the last two bytes of the frame, low byte
                    // first, computed over everything before it; the closing flag must then sit at
                    // index length.
                    temp2 = (pHdlcNeatInBuf[receivedFrameLength.argValue - 1] & 0x00FF);
                    temp2 = (temp2 << 8);
                    int RemoteFCS = (temp | temp2);

                    temp = CRC16.CRC16_ccitt(pHdlcNeatInBuf, 0, (receivedFrameLength.argValue -  2));
                    int FCS =  0x0000FFFF ^ temp;
                    if (FCS != RemoteFCS)
                    {
                        return DlmsResult.Invalid_FCS;
                    }
                    if (pHdlcNeatInBuf[receivedFrameLength.argValue] != 0x7E)
                    {
                        return DlmsResult.Invalid_Frame;
                    }
                }
            }
        }
        catch (RuntimeException ex)
        {
            // Index errors from a frame shorter than its length field claims end up here as
            // Failure.
            retValue = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_InterpreteFrame, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "Hdlc_InterpreteFrame", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retValue;
    }

    /**
     * * Parse the UA frame for the negotiated parameters and
     * save in HDLC variable
     */
    private DlmsResult Hdlc_NegotiatedUA(long requestId)
    {
        // Reads the negotiation block of a UA info field: format id 0x81, group id 0x80, a group
        // length, then id/length/value parameters with big-endian values, each capped at the
        // configured maximum; the finally block replaces any zero result with 512 or 1.
        DlmsResult retValue = DlmsResult.Success;
        try
        {
            int len;
            short negoCursor, end;

            // The info field starts after format (2), client (1), server (AddressSize), control
            // (1) and HCS (2), that is at index AddressSize + 6; AddressSize 1 gives 10 + 1 - 3 -
            // 1 = 7. The reply is read as if its server address had the configured size.
            negoCursor = (short)(10 + pDlmsConfiguration.AddressSize - 3 - 1);
            if (pHdlcNeatInBuf[negoCursor++] != (byte)0x81) //FormatID
            {
                return DlmsResult.Invalid_Nagotiation_Parameters;
            }
            if (pHdlcNeatInBuf[negoCursor++] != (byte)0x80) //GroupID
            {
                return DlmsResult.Invalid_Nagotiation_Parameters;
            }
            // end is the index of the last byte in the group; a group length of 20 read at cursor
            // 10 makes end 29.
            len = pHdlcNeatInBuf[negoCursor++]; //Grouplength
            end = (short)(negoCursor + len - 1);
            while (negoCursor <= end) //now we have ParamID
            {
                switch ((byte)pHdlcNeatInBuf[negoCursor++]) //ParamID
                {
                    case 0x05:
                        // The value under id 0x05 is stored as the receive limit, matching SNRM,
                        // which sends the local transmit limit under that id; bytes 0x00, 0x80
                        // give 128 before the cap.
                        len = pHdlcNeatInBuf[negoCursor++]; //Len is 2 and doesn't have any ContentLength;
                        maxInfoFieldLenRx = 0;
                        int i = 0;
                        while (i < len)
                        {
                            // Bytes are shifted into the field value, which is cleared
                            // first. The result is capped at the configured maximum.
                            maxInfoFieldLenRx = (maxInfoFieldLenRx << 8);
                            maxInfoFieldLenRx = (maxInfoFieldLenRx | (pHdlcNeatInBuf[negoCursor++] & 0x00FF));
                            i++;
                        }
                        maxInfoFieldLenRx = (int)Math.min(maxInfoFieldLenRx, (int)pDlmsConfiguration.MaxInfoFieldLenRx);
                        break;

                    case 0x06 :
                        // Id 0x06 is accumulated the same way into the transmit limit and capped
                        // at the configured transmit maximum.
                        len = pHdlcNeatInBuf[negoCursor++]; //Len is 2 and doesn't have any ContentLength;
                        i = 0;
                        while (i < len)
                        {
                            maxInfoFieldLenTx = (maxInfoFieldLenTx << 8);
                            maxInfoFieldLenTx = (maxInfoFieldLenTx | (pHdlcNeatInBuf[negoCursor++] & 0x00FF));
                            i++;
                        }
                        maxInfoFieldLenTx = (int)Math.min((int)maxInfoFieldLenTx, (int)pDlmsConfiguration.MaxInfoFieldLenTx);
                        break;

                    case 0x07:
                        // The window values are four bytes long but are accumulated in a byte, and
                        // a byte shifted by 8 and cast back is 0, so only the last value byte
                        // survives; 00 00 00 07 gives 7.
                        len = pHdlcNeatInBuf[negoCursor++]; //Len is 4 and doesn't have any ContentLength;
                        int k = 0;
                        while (k < len)
                        {
                            maxWindowRx = (byte)(maxWindowRx << 8);
                            maxWindowRx = (byte)(maxWindowRx | (pHdlcNeatInBuf[negoCursor++] & 0x00FF));
                            k++;
                        }
                        maxWindowRx = (byte)Math.min((byte)maxWindowRx, pDlmsConfiguration.MaxWindowRx);
                        break;

                    case 0x08:
                        len = pHdlcNeatInBuf[negoCursor++]; //Len is 4 and doesn't have any ContentLength;
                        int l = 0;
                        while (l < len)
                        {
                            maxWindowTx = (byte)(maxWindowTx << 8);
                            maxWindowTx = (byte)(maxWindowTx | (pHdlcNeatInBuf[negoCursor++] & 0x00FF));
                            l++;
                        }
                        maxWindowTx = (byte)Math.min((byte)maxWindowTx, pDlmsConfiguration.MaxWindowTx);
                        break;

                    default:
                        return DlmsResult.Invalid_Nagotiation_Parameters;
                }
                // Parsing stops with Success as soon as the cursor passes the end of the group, so
                // any bytes after it are ignored.
                if (negoCursor > end)
                {
                    return retValue;
                }
            }
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> Hdlc_NegotiatedUA, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_NegotiatedUA", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        finally
        {
            // Runs on every exit, including early returns: a zero limit, from a missing parameter
            // or a value of 0, falls back to 512-byte info fields and a window of 1.
            if (maxInfoFieldLenRx == 0) maxInfoFieldLenRx = 512;
            if (maxInfoFieldLenTx == 0) maxInfoFieldLenTx = 512;
            if (maxWindowRx == 0) maxWindowRx = 1;
            if (maxWindowTx == 0) maxWindowTx = 1;
        }
        return retValue;
    }

    /**
     * Sizes the outgoing APDU into frames and fills response with the bytes to transmit;
     * next_req_available means bytes are ready, and Success means nothing was produced.
     */
    private DlmsResult Hdlc_SendInformation(long requestId, RefObjectDLMS<byte[]> response)
    {
        DlmsResult retValue = DlmsResult.Success;
        response.argValue = null;
        try
        {
            int sizeLLCHeader = 0;
            int outAPDUSize = cosem.getOutAPDUSize();

            // The three LLC bytes are counted even for wrapped TCP, where they are never written.
            int totalSizeToBeSent = sizeLLCHeader + outAPDUSize + pLLCReqHeader.length;

            if (maxInfoFieldLenRx == 0) maxInfoFieldLenRx = 512;
            if (maxInfoFieldLenTx == 0) maxInfoFieldLenTx = 512;
            if (maxWindowRx == 0) maxWindowRx = 1;
            if (maxWindowTx == 0) maxWindowTx = 1;

            // Frame count is a ceiling division: 1200 APDU bytes + 3 = 1203 with a limit of 512
            // gives 1203 / 512 = 2, plus 1 for the remainder 179, so 3 frames.
            if (totalSizeToBeSent > maxInfoFieldLenTx && maxInfoFieldLenRx > 0)
            {
                pTotalFrames = (byte)(totalSizeToBeSent / maxInfoFieldLenTx);
                if ((totalSizeToBeSent % maxInfoFieldLenTx) != 0)
                {
                    pTotalFrames += 1;
                }
            }
            else
            {
                pTotalFrames = 1;
            }
            pPendingFrames = pTotalFrames;
            // Rewinds Cosem's read position so the first frame starts at the beginning of the
            // APDU.
            cosem.ResetOutBufReadIndex();

            if (pIsTcpConnection && pIsWrapperEnabled)
            {
                ClearHdlcOutBuffer();
                response.argValue = null;
                RefObjectDLMS data = new RefObjectDLMS(pHdlcOutBuf);
                // Wrapped TCP sends the payload unframed: one read of up to maxInfoFieldLenTx
                // bytes at offset 0, and the returned count becomes the response length.
                int len = cosem.ReadInformation(data, pHdlcOutBufIndex, (int)maxInfoFieldLenTx);
                response.argValue = new byte[len];
                System.arraycopy(pHdlcOutBuf, 0, response.argValue, 0, len);
                if (response.argValue.length > 0)
                {
                    retValue = DlmsResult.next_req_available;
                }
            }
            else retValue = Hdlc_SendInformationFrames(requestId, response);
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_SendInformation, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_SendInformation", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        Timber.v(  "Command Hdlc_SendInformation result %s", retValue.toString());
        return retValue;
    }

    /**
     * Builds up to maxWindowTx I-frames back to back into one buffer. There is one opening 0x7E,
     * and each frame's closing 0x7E also opens the next. pPendingFrames is lowered once
     * for each frame built.
     */
    private DlmsResult Hdlc_SendInformationFrames(long requestId, RefObjectDLMS<byte[]> nextRequest)
    {
        byte index;
        DlmsResult retValue = DlmsResult.Success;
        nextRequest.argValue = null;

        int infoFieldRead = 0;
        short pFrameSize;

        try
        {
            ClearHdlcOutBuffer();
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;
            // Stops at the window size or when no frames remain; the remaining frames are built by
            // a later call, made when the peer's RR acknowledges this window.
            for (index = 0; index < maxWindowTx && pPendingFrames > 0; index++)
            {
                // Two bytes are reserved for the format field and filled in once the frame's size
                // is known.
                short pFrameFormatTypePos = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2; //Space for Format Type--Frame Size
                retValue = Hdlc_AppendAddressesToOutBuf(requestId);
                if (retValue != DlmsResult.Success)
                {
                    return retValue;
                }

                // I-frame control byte: N(R) in bits 5-7, N(S) in bits 1-3, bit 0 clear; RRR 2 and
                // SSS 1 give (2<<5)|(1<<1) = 0x42, or 0x52 with poll.
                pHdlcOutBuf[pHdlcOutBufIndex] = (byte)(((pRRR_local & 0x07) << 5) | ((pSSS_local & 0x07) << 1)); //control byte- send poll
                // Poll is set on the frame that fills the last window slot, or on the first frame
                // of a message, when pPendingFrames still equals pTotalFrames.
                if (index == maxWindowTx - 1 || pPendingFrames == pTotalFrames) //set the poll bit (bit4)if last frame of the window
                {
                    pHdlcOutBuf[pHdlcOutBufIndex] |= 0x10;
                }
                pHdlcOutBufIndex += 1;
                short HcsPos = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;

                // Only the first frame of a message carries the LLC header, and the Cosem read
                // position is rewound again before its info field is read.
                if (pPendingFrames == pTotalFrames)
                {
                    if (!pIsTcpConnection || (pIsTcpConnection && !pIsWrapperEnabled))
                    {
                        System.arraycopy(pLLCReqHeader, 0, pHdlcOutBuf, pHdlcOutBufIndex, pLLCReqHeader.length);
                        pHdlcOutBufIndex += (short)pLLCReqHeader.length;
                    }
                    cosem.ResetOutBufReadIndex();
                }

                RefObjectDLMS data = new RefObjectDLMS(pHdlcOutBuf);
                // Cosem writes up to maxInfoFieldLenTx bytes at the current position and returns
                // the count; successive frames continue from its read position.
                infoFieldRead = cosem.ReadInformation(data, pHdlcOutBufIndex, (int)maxInfoFieldLenTx);

                pHdlcOutBufIndex += (short)infoFieldRead;

                short FcsPos = pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;

                // Frame size counts from the format field through the FCS, without flags; header 7
                // + 100 info bytes + FCS 2 gives 109 = 0x6D, and only 11 bits are kept, with the
                // upper 3 in the first byte.
                pFrameSize = (short)(pHdlcOutBufIndex - pFrameFormatTypePos);
                pHdlcOutBuf[pFrameFormatTypePos] = (byte)((pFrameSize >>> 8) & 0x07);
                pHdlcOutBuf[pFrameFormatTypePos + 1] = (byte)(pFrameSize & 0x0FF);

                // 0xA0 marks the format type; 0xA8 adds the segmentation bit, which every frame
                // but the last one carries.
                if (pPendingFrames == 1) //If its last frame, set the "Last Segment bit"
                {
                    //SEGMENTED BIT is set as 0
                    pHdlcOutBuf[pFrameFormatTypePos] |= 0xA0;
                }
                else
                {
                    pHdlcOutBuf[pFrameFormatTypePos] |= 0xA8;
                }

                //HCS
                //CRC..
                Integer pFcsValue = (CRC16.CRC16_ccitt(pHdlcOutBuf, pFrameFormatTypePos, HcsPos - pFrameFormatTypePos)) ^ 0xFFFF;
                // HCS covers the format field through the control byte; the CRC is complemented
                // and stored low byte first, so a CRC of 0x1234 becomes 0xEDCB, written as CB ED.
                pHdlcOutBuf[HcsPos] = (byte)pFcsValue.shortValue();
                pHdlcOutBuf[HcsPos + 1] = (byte)(pFcsValue >>> 8);

                //FCS
                //CRC..
                pFcsValue = (CRC16.CRC16_ccitt(pHdlcOutBuf, pFrameFormatTypePos, FcsPos - pFrameFormatTypePos)) ^ 0xFFFF;
                // FCS covers the format field through the end of the info field and is stored the
                // same way.
                pHdlcOutBuf[FcsPos] = (byte)pFcsValue.shortValue();
                pHdlcOutBuf[FcsPos + 1] = (byte)(pFcsValue >>> 8);

                // This closing flag also serves as the opening flag of the next frame in the
                // window.
                pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;
                pPendingFrames -= 1;
            }

            // The caller gets an exact-length copy; the in buffer is emptied so the reply starts
            // from a clean state.
            nextRequest.argValue = new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, nextRequest.argValue, 0, pHdlcOutBufIndex);
            if (nextRequest.argValue.length > 0)
            {
                retValue = DlmsResult.next_req_available;
            }
            ClearHdlcInBuffer(); //Clear the Hdlc-In buffer
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_SendInformationFrames, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_SendInformationFrames", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retValue;
    }

    private DlmsResult Hdlc_checkFrameData(long requestId, short receivedFrameLength)
    {
        DlmsResult retValue = DlmsResult.Success;
        try
        {
            // The cursor sits after the opening flag and the two format bytes, and length - 1 more
            // bytes are needed: the length minus the 2 format bytes, plus the closing flag. A
            // 30-byte frame needs 29.
            if (Hdlc_AvailBytes() < receivedFrameLength - 1)
            {
                retValue = DlmsResult.No_Data_Found;
            }
            else
            {
                System.arraycopy(pHdlcInBuf, pHdlcInIndex, pHdlcNeatInBuf, 2, receivedFrameLength - 1);
                pHdlcInIndex += (short)receivedFrameLength - 1;

                // pHdlcNeatInBuf is one byte shorter than pHdlcInBuf, so this tests the last
                // received byte, which must be the closing flag.
                if (pHdlcNeatInBuf[pHdlcNeatInBuf.length - 1] != 0x7E)
                {
                    retValue = DlmsResult.Junk_Data_Found;
                }
            }
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_checkFrameData, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_checkFrameData", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retValue;
    }

    private DlmsResult Hdlc_checkFrameFormat(long requestId)
    {
        DlmsResult retValue = DlmsResult.Success;
        try
        {
            if (pHdlcInBuf.length == pHdlcInIndex)
            {
                return DlmsResult.No_Data_Found;
            }

            // A first byte with high nibble 0xA is a format field; extra 0x7E flags are skipped
            // recursively, and any other byte is reported as junk after moving past it.
            if ((pHdlcInBuf[pHdlcInIndex] & 0xF0) != 0xA0)
            {
                if (pHdlcInBuf[pHdlcInIndex] == 0x7E) // Check if protocol HDLC
                {
                    pHdlcInIndex += 1;
                    retValue = Hdlc_checkFrameFormat(requestId);
                }
                else
                {
                    retValue = DlmsResult.Junk_Data_Found;
                    pHdlcInIndex += 1; //To get the next byte
                }
            }
            else
            {
                if (Hdlc_AvailBytes() < 2)
                {
                    retValue = DlmsResult.No_Data_Found;
                }
                else
                {
                    // The neat buffer is resized to the received length minus the opening flag,
                    // which leaves room for the frame and its closing flag, and the two format
                    // bytes go to indexes 0 and 1.
                    RefObjectDLMS hdlcNeatInBuffRef1 = new RefObjectDLMS(pHdlcNeatInBuf);
                    hdlcNeatInBuffRef1.argValue = Arrays.copyOf((byte[]) hdlcNeatInBuffRef1.argValue, pHdlcInBuf.length - 1);
                    pHdlcNeatInBuf = (byte[]) hdlcNeatInBuffRef1.argValue;
                    pHdlcNeatInBuf[0] = pHdlcInBuf[pHdlcInIndex++];
                    pHdlcNeatInBuf[1] = pHdlcInBuf[pHdlcInIndex++];
                }
            }
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_checkFrameFormat, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_checkFrameFormat", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retValue;
    }

    private DlmsResult Hdlc_checkStartFrame(long requestId)
    {
        DlmsResult retVal = DlmsResult.Success;
        try
        {
            if (pHdlcInBuf.length == pHdlcInIndex)
            {
                return DlmsResult.No_Data_Found;
            }

            // Scans forward to the first 0x7E and leaves the cursor just after it; without one,
            // the cursor stops on the last byte and No_Data_Found is returned.
            while (pHdlcInBuf[pHdlcInIndex] != 0x7E && pHdlcInIndex < (pHdlcInBuf.length - 1))
            {
                pHdlcInIndex += 1;
            }

            if (pHdlcInBuf[pHdlcInIndex] == 0x7E)
            {
                pHdlcInIndex += 1;
                return DlmsResult.Success;
            }
            else retVal = DlmsResult.No_Data_Found;
        }
        catch (RuntimeException ex)
        {
            retVal = DlmsResult.Failure;
            Timber.v(  "Sender -> Hdlc_checkStartFrame, result " + retVal.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_checkStartFrame", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retVal;
    }

    private void Initialize()
    {
        // Allocates the out buffer and empties the in buffers, resets frame and sequence counters,
        // and seeds the negotiated limits from the configuration, so these limits apply when no UA
        // negotiation block arrives.
        pHdlcOutBufIndex = 0;
        pHdlcOutBuf = new byte[pDlmsConfiguration.HdlcOutBufferSize];
        Arrays.fill(pHdlcOutBuf, 0, pDlmsConfiguration.HdlcOutBufferSize, (byte)0x0);

        pHdlcInIndex = 0;
        pHdlcInBuf = new byte[0];
        pHdlcNeatInBuf = new byte[0];

        pTotalFrames = 0;
        pPendingFrames = 0;
        pRRR_local = 0;
        pSSS_local = 0;

        maxInfoFieldLenRx = pDlmsConfiguration.MaxInfoFieldLenRx;
        maxInfoFieldLenTx = pDlmsConfiguration.MaxInfoFieldLenTx;

        maxWindowRx = pDlmsConfiguration.MaxWindowRx;
        maxWindowTx = pDlmsConfiguration.MaxWindowTx;
    }

    private DlmsResult SendCompleteInformation(DlmsIn dlmsInRequest, RefObjectDLMS<byte[]> dataToClient)
    {
        dataToClient.argValue = null;
        try
        {
            // Failures inside Hdlc_SendInformation are turned into results there; this catch
            // handles anything it throws.
            return Hdlc_SendInformation(dlmsInRequest.getRequestId(), dataToClient);
        }
        catch (RuntimeException ex)
        {
            DlmsResult retVal = DlmsResult.Failure;
            Timber.v(  "Sender -> SendCompleteInformation, result " + retVal.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "sendCompleteInformation", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            return retVal;
        }
    }
    //EndRegion

    //Region Public Methods
    public final DlmsResult Hdlc_FillResponse(byte[] bData)
    {
        // Sizes pHdlcInBuf from the length in the received header and copies the bytes in; on TCP
        // the payload also goes straight into the Cosem input, skipping the 8 leading bytes.
        short htFrameLength;
        // The condition reduces to TCP with the wrapper enabled: bytes 6-7 of the 8-byte wrapper
        // header give the payload length, so 00 2B sizes the buffer to 43 + 8 = 51.
        if (pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled))
        {
            htFrameLength = (short)(Extension.ByteToInteger(bData[6]) << 8 | Extension.ByteToInteger(bData[7]));
            RefObjectDLMS hdlcInBuffRef = new RefObjectDLMS(pHdlcInBuf);
            hdlcInBuffRef.argValue = Arrays.copyOf((byte[]) hdlcInBuffRef.argValue, (short)(htFrameLength + 8));
            pHdlcInBuf = (byte[]) hdlcInBuffRef.argValue;
        }
        else
        {
            // Unwrapped frames start with a flag, and bytes 1-2 hold the format field; the low 11
            // bits are the frame length, and two flags are added, so A0 1E gives 32 bytes.
            htFrameLength = (short)(Extension.ByteToInteger(bData[1]) << 8 | Extension.ByteToInteger(bData[2]));
            htFrameLength = (short)(htFrameLength & 0x07FF);
            RefObjectDLMS hdlcInBuffRef = new RefObjectDLMS(pHdlcInBuf);
            hdlcInBuffRef.argValue = Arrays.copyOf((byte[]) hdlcInBuffRef.argValue, (short)(htFrameLength + 2));
            pHdlcInBuf = (byte[]) hdlcInBuffRef.argValue;
        }
        // bData cannot be longer than the computed size; the method has no catch, so an overflow,
        // or data too short to hold the length bytes, throws to the caller.
        System.arraycopy(bData, 0, pHdlcInBuf, 0, bData.length);

        pHdlcInIndex += (short)bData.length;

        //If its not a wrapped Tcp connection, then frame length is different..
        short frameLen = (pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled)) ? htFrameLength : (short)(htFrameLength + 2 - 3);

        // For unwrapped frames the value is length - 1, so only a length field of 1, or a wrapper
        // length of 0, is rejected.
        if (frameLen == 0)
        {
            return DlmsResult.Failure;
        }

        // Only TCP copies into Cosem here, whether wrapped or not for the listeners; serial data
        // stays in pHdlcInBuf for Hdlc_InterpreteResponse.
        if (pIsTcpConnection)
        {
            if (pConnectionTypeDetailed == ConnectionTypeDetailed.OnDemandTcp)
            {
                if (pIsWrapperEnabled)
                {
                    cosem.ResetInBuf();
                    cosem.setInBufSize(htFrameLength);
                    cosem.CopyToInBuf(pHdlcInBuf, 8, htFrameLength);
                }
            }
            else
            {
                if (pConnectionTypeDetailed == ConnectionTypeDetailed.TcpListener)
                {
                    pCosemTcpListner.ResetInBuf();
                    pCosemTcpListner.setInBufSize(htFrameLength);
                    pCosemTcpListner.CopyToInBuf(pHdlcInBuf, 8, htFrameLength);
                }
                else if (pConnectionTypeDetailed == ConnectionTypeDetailed.UdpListener)
                {
                    pCosemUdpListner.ResetInBuf();
                    pCosemUdpListner.setInBufSize(htFrameLength);
                    pCosemUdpListner.CopyToInBuf(pHdlcInBuf, 8, htFrameLength);
                }
            }
        }

        DlmsResult retVal = DlmsResult.Success;

        Timber.v(  "Command -> Hdlc_FillResponse : %s",  retVal.toString());
        return retVal;
    }

    /**
     * * Interprete the received frame from the remote peer
     */
    public final DlmsResult Hdlc_InterpreteResponse(long invocationCounter, RefObjectDLMS<byte[]> newReq)
    {
        // Parses frames from pHdlcInBuf and acts on the control byte: in-sequence I-frames go into
        // Cosem, UA resets the counters and reads the negotiation block, and RR triggers further
        // I-frames or an RR. Frames to transmit come back in newReq with next_req_available.
        DlmsResult retValue = DlmsResult.unknown_result;
        // Segment counter: 0 makes the first parse search for the opening flag, and each
        // continuation increments it.
        byte frame = 0;
        boolean rerun = true;
        newReq.argValue = null;
        byte Segmented,controlByte,poll;
        short recievedFrameLength;
        try
        {
            // The loop repeats only through the continue for further segments; every other path
            // ends it at the bottom.
            while (rerun)
            {
                RefObjectDLMS SegmetedRef = new RefObjectDLMS((byte) 0);
                RefObjectDLMS recievedFrameLengthRef = new RefObjectDLMS(null);
                RefObjectDLMS controlByteRef = new RefObjectDLMS((byte) 0);
                RefObjectDLMS pollRef = new RefObjectDLMS((byte) 0);
                retValue = Hdlc_InterpreteFrame(invocationCounter, frame, SegmetedRef, recievedFrameLengthRef, controlByteRef, pollRef);
                recievedFrameLength = (short)recievedFrameLengthRef.argValue;
                Segmented = (byte)SegmetedRef.argValue;
                controlByte = (byte)controlByteRef.argValue;
                poll = (byte)pollRef.argValue;

                if (retValue == DlmsResult.Success)
                {
                    // For control 0x52, bits 1-3 give rRR = 1 (the peer's N(S)), bits 5-7 give sSS
                    // = 2 (the peer's N(R)), and bit 4 is poll.
                    byte rRR = (byte)((controlByte >> 1) & 0x07);
                    byte sSS = (byte)((controlByte >> 5) & 0x07);

                    if ((controlByte & 0x01) != 0x01) //Data frame received
                    {
                        // The frame is accepted only if its N(S) equals the sequence number
                        // expected next; the counter then wraps from 7 to 0.
                        if (rRR == pRRR_local) //In receiving state and If correct sequence no.
                        {
                            pPendingFrames -= 1; //Frame successfully received now send RR
                            pRRR_local += 1; //For the next frame info
                            if (pRRR_local > 7) pRRR_local = 0;

                            //Append the info field to Llc Response msg
                                short length = (short)(recievedFrameLength - 8 - pDlmsConfiguration.AddressSize);

                                // Info length is the frame length minus format 2, client 1, server
                                // AddressSize, control 1, HCS 2 and FCS 2; a 30-byte frame with
                                // AddressSize 1 carries 21 bytes starting at index 7.
                                cosem.setInBufSize((short)length);
                                cosem.CopyToInBuf(pHdlcNeatInBuf, 6 + pDlmsConfiguration.AddressSize, length);


                                // Segmentation and poll bits decide the next step: segmented
                                // without poll parses the next frame, segmented with poll ends the
                                // window, and poll without segmentation ends the response.
                                if (Segmented != 0x00 && poll == 0x00) //More Segments are pending here..Add the same to info and read the next segment
                                {
                                    frame += 1;

                                    continue;
                                }
                                else if (Segmented != 0x00 && poll != 0x00) //end of window send RR
                                {

                                    // Hdlc_SendRR returns next_req_available with the RR bytes in
                                    // newReq, so that result is returned for the caller to send.
                                    retValue = Hdlc_SendRR(invocationCounter, newReq);
                                    if (retValue != DlmsResult.Success)
                                    {
                                        return retValue;
                                    }
                                    rerun = false; //We received frames corresponding to window size..
                                }
                                else if (Segmented == 0x00 && poll != 0x00) //last frame of the response
                                {

                                    // The whole response has arrived, so the local send sequence
                                    // advances modulo 8, the RR limit resets, and hdlc_i tells the
                                    // caller a complete response is in Cosem.
                                    pSSS_local += 1;
                                    if (pSSS_local == 8) pSSS_local = 0;
                                    pRR_count = 0;
                                    rerun = false; //All response completed
                                    retValue = DlmsResult.hdlc_i;
                                }
                                else if (Segmented == 0x00 && poll == 0x00) //All good .. response-done.
                                {
                                    rerun = false;
                                }
                        }
                        else //Received Out of Sequence Frame..
                        {
                            // A frame with an unexpected N(S) is not copied, and the counters stay
                            // unchanged.
                            retValue = DlmsResult.bad_seq_number;
                        }
                    }
                    else //Non-information frame received
                    {
                        // The low nibble selects the frame type, with poll bit 4 masked off: 0x03
                        // is an unnumbered frame, 0x0F is DM, 0x01 is RR and 0x05 is RNR; for
                        // 0x03, bits 5-7 separate UI (0) from UA (3).
                        switch (controlByte & 0x0F)
                        {
                            case 0x03:
                                byte cntrlFormat = (byte)((controlByte & 0xE0) >> 5); //Bit5,6,7 represents the format
                                switch (cntrlFormat)
                                {
                                    case 0x00: //UI Frame received means..its a broadcast packet..
                                        return DlmsResult.UI_Frame;

                                    case 0x03: //UA Frame received
                                        // A UA restarts both sequence counters; the negotiation
                                        // block is parsed only when the frame is longer than the
                                        // bare header of 6 + AddressSize bytes, for example more
                                        // than 7 with one-byte addresses.
                                        pRRR_local = 0;
                                        pSSS_local = 0;
                                        pRR_count = 0;
                                        if (recievedFrameLength > (6 + pDlmsConfiguration.AddressSize) && Hdlc_NegotiatedUA(invocationCounter) != DlmsResult.Success)
                                        {
                                            return DlmsResult.unknown_frame;
                                        }
                                        retValue = DlmsResult.hdlc_ua;
                                        associationState = "DISC".equals(pCommandName) ? AssociationState.Disconnected : AssociationState.Connected;
                                        return DlmsResult.Success;

                                    default:
                                        retValue = DlmsResult.unknown_frame;
                                        break;
                                }
                                break;

                            case 0x0F:
                                retValue = DlmsResult.hdlc_dm;
                                break;

                            case 0x01:
                                // A matching N(R) means the peer acknowledged the last window;
                                // pending frames are built and returned at once, and otherwise one
                                // RR is sent, with a second consecutive one returning Failure.
                                if (sSS == pSSS_local) //In transmitting state and If correct sequence no.
                                {
                                    //All frames sent successfully
                                    if (pPendingFrames > 0) //packet not yet complete. Send Remaining frames
                                    {
                                        retValue = Hdlc_SendInformationFrames(invocationCounter, newReq);
                                        if (retValue != DlmsResult.Success)
                                        {
                                            return retValue;
                                        }

                                    }
                                    if (pRR_count < 1) //Frames sent...still we are receiving RR
                                    {
                                        retValue = Hdlc_SendRR(invocationCounter, newReq);
                                        pRR_count += 1;
                                    }
                                    else //Apply a restriction on the number of count
                                    {
                                        retValue = DlmsResult.Failure;
                                    }

                                    if (retValue != DlmsResult.Success)
                                    {
                                        return retValue;
                                    }

                                    return retValue;
                                }

                                else
                                {
                                    // On a sequence mismatch, the bytes still in the out buffer
                                    // from the last build are sent again.
                                    newReq.argValue = new byte[pHdlcOutBufIndex];
                                    System.arraycopy(pHdlcOutBuf, 0, newReq.argValue, 0, pHdlcOutBufIndex);
                                    retValue = DlmsResult.next_req_available;
                                    //Just retransmit to get the Frame
                                }
                                break;

                            case 0x05:
                                retValue = DlmsResult.hdlc_rnr;
                                break;

                            default:
                                retValue = DlmsResult.Failure;
                                break;
                        }
                    }
                }
                else
                {
                    // Any parse or address failure drops the association state, and the parse
                    // result is returned.
                    associationState = AssociationState.Disconnected;
                }

                rerun = false;
            }
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> Hdlc_InterpreteResponse, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_InterpreteResponse", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        Timber.v(  "Command -> Hdlc_InterpreteResponse : %s",  retValue.toString());
        return retValue;
    }

    public final DlmsResult Hdlc_SendRR(long requestId, RefObjectDLMS<byte[]> request)
    {
        // Builds an RR supervisory frame: flag, format, addresses, control and one check field,
        // then the closing flag; with no info field, the check after the control byte serves as
        // the FCS.
        request.argValue = null;

        DlmsResult retValue = DlmsResult.Success;
        pCommandName = "RR";

        short HCSPosition;
        short FrameLength = 0;

        Integer pFcsValue;

        try
        {
            ClearHdlcOutBuffer();
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;
            pHdlcOutBufIndex += 2; //Space for Format Type--Frame Size
            retValue = Hdlc_AppendAddressesToOutBuf(requestId);
            if (retValue != DlmsResult.Success)
            {
                return retValue;
            }
            // RR control byte: N(R) in bits 5-7, plus 0x11 for the poll bit and the RR type; RRR 3
            // gives 0x71.
            pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(((pRRR_local & 0x07) << 5) | 0x11); //control byte
            HCSPosition = (short)(byte)pHdlcOutBufIndex;
            pHdlcOutBufIndex += 2;

            // Length excludes the opening flag; with one-byte addresses the index is 8 after the
            // check bytes, so the length is 7 and the format field reads A0 07.
            FrameLength = (short)(pHdlcOutBufIndex - 1);
            pHdlcOutBuf[1] = (byte)0xA0;
            pHdlcOutBuf[2] = (byte)FrameLength;

            //FCS.....
            //CRC..
            pFcsValue = (CRC16.CRC16_ccitt(pHdlcOutBuf, 1, HCSPosition - 1)) ^ 0xFFFF;
            // Check covers the format field through the control byte (offset 1, HCSPosition - 1
            // bytes), complemented and stored low byte first.
            pHdlcOutBuf[HCSPosition] = (byte)pFcsValue.shortValue();
            pHdlcOutBuf[HCSPosition + 1] = (byte)(pFcsValue >>> 8);

            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;

            request.argValue = new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, request.argValue, 0, pHdlcOutBufIndex);
            if (request.argValue.length > 0)
            {
                retValue = DlmsResult.next_req_available;
            }
            // The in buffer is emptied so the next Hdlc_FillResponse starts clean.
            ClearHdlcInBuffer(); //Clear the Hdlc-In buffer
        }
        catch (RuntimeException ex)
        {
            retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> Hdlc_SendRR, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "hdlc_SendRR", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retValue;
    }
    
    public final DlmsResult InterpretCompleteInformation(CosemRequestType requestType, DlmsIn dlmsInRequest, DlmsOut dlmsOutRequest, RefObjectDLMS<byte[]> newRes, RefObjectDLMS<byte[]> dlmsResponse)
    {
        // Parses a complete reply and passes it to the Cosem instance for this connection type,
        // sends next blocks while Cosem reports waiting_block, and moves associationState on a
        // successful AARQ or Action.
        DlmsResult retVal = DlmsResult.Success;
        newRes.argValue = null;
        dlmsResponse.argValue = null;
        try
        {
            // Wrapped TCP has no HDLC layer to parse, since Hdlc_FillResponse already loaded
            // Cosem; an AARQ or RLRQ simply marks the link Connected.
            if (pIsTcpConnection && (!pIsTcpConnection || pIsWrapperEnabled))
            {
                if (requestType == CosemRequestType.Aarq || requestType == CosemRequestType.Rlrq)
                {
                    associationState = AssociationState.Connected;
                }
            }
            else
            {
                retVal = Hdlc_InterpreteResponse(dlmsInRequest.getRequestId(), newRes);
            }

            // newRes then holds an RR or further I-frames; the caller sends them and feeds the
            // next reply back through Hdlc_FillResponse and this method.
            if (retVal == DlmsResult.next_req_available) return retVal; // *Request* will be filled
            // Only a finished HDLC response (hdlc_i or Success) reaches Cosem; the block that
            // follows always runs and promotes a Fourth_Level client to Associated.
            if (retVal != DlmsResult.hdlc_i && retVal != DlmsResult.Success)  return retVal;
            {

                //HDLC-Cosem response is present here..
                if (this.userSettings.getClientId() == ClientId.Fourth_Level)
                {
                    this.associationState = AssociationState.Associated; //HLS
                }
            }

            // ProcessResponse receives the state set above, so the promotion has to happen before
            // this call.
            if (pConnectionTypeDetailed == ConnectionTypeDetailed.OnDemandSerial || pConnectionTypeDetailed == ConnectionTypeDetailed.OnDemandTcp)
            {
                retVal = cosem.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
            }
            else if (pConnectionTypeDetailed == ConnectionTypeDetailed.TcpListener)
            {
                retVal = pCosemTcpListner.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
            }
            else if (pConnectionTypeDetailed == ConnectionTypeDetailed.UdpListener)
            {
                retVal = pCosemUdpListner.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
            }

            if (retVal == DlmsResult.next_tcp_req_available) return retVal;

            // Each pass builds the next block request into newRes through Hdlc_SendInformation;
            // any result other than Success, next_req_available included, is returned at once for
            // the caller to transmit.
            while (retVal == DlmsResult.waiting_block)
            {
                pCommandName = "NextBlock";

                retVal = Hdlc_SendInformation(dlmsInRequest.getRequestId(), newRes);
                if (retVal != DlmsResult.Success)
                {
                    return retVal;
                }
                if (retVal == DlmsResult.hdlc_i)
                {
                    if (pConnectionTypeDetailed == ConnectionTypeDetailed.OnDemandSerial || pConnectionTypeDetailed == ConnectionTypeDetailed.OnDemandTcp)
                    {
                        retVal = cosem.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
                    }
                    else if (pConnectionTypeDetailed == ConnectionTypeDetailed.TcpListener)
                    {
                        retVal = pCosemTcpListner.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
                    }
                    else if (pConnectionTypeDetailed == ConnectionTypeDetailed.UdpListener)
                    {
                        retVal = pCosemUdpListner.ProcessResponse(requestType, associationState, dlmsInRequest, dlmsOutRequest, dlmsResponse);
                    }
                }
                else
                {
                    return retVal;
                }
            }
            // A successful AARQ with lowest- or low-level authentication completes the
            // association; otherwise a successful Action while Connected promotes the state to
            // Associated.
            if(requestType == CosemRequestType.Aarq && retVal == DlmsResult.Success)
            {
                if(userSettings.getAuthMechId() == AuthMechId.Lowest_Level || userSettings.getAuthMechId() == AuthMechId.Low_Level)
                    associationState          = AssociationState.Associated;
            }
            else if (associationState == AssociationState.Connected && requestType == CosemRequestType.Action && retVal == DlmsResult.Success)
            {
                associationState = AssociationState.Associated;
            }

        }
        catch (RuntimeException ex)
        {
            retVal = DlmsResult.Failure;
            Timber.v(  "Sender -> InterpretCompleteInformation, result " + retVal.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "sendCompleteInformation", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            Timber.v(  "InterpretCompleteInformation result  %s", retVal.toString());
        }
        return retVal;
    }

    public final DlmsResult PerformCosemOperation(CosemRequestType requestType, DlmsIn dlmsInRequest, RefObjectDLMS<byte[]> dataToClient)
    {
        // Loads the request APDU into cosem and, if that succeeds, builds the bytes to send into
        // dataToClient.
        dataToClient.argValue = null;
        DlmsResult retVal;
        try
        {
            // Recorded so that a later UA can tell a DISC apart from other commands.
            pCommandName = requestType.toString();

            // With the wrapper there is no SNRM/UA exchange to set Connected, so it is set here,
            // before the request is loaded with that state.
            if (requestType == CosemRequestType.Aarq && pIsWrapperEnabled)
            {
                associationState = AssociationState.Connected;
            }

            retVal = cosem.LoadRequestInformation(requestType, dlmsInRequest, associationState);
            if (retVal == DlmsResult.Success)
            {
                retVal = SendCompleteInformation(dlmsInRequest, dataToClient);
            }
        }
        catch (RuntimeException ex)
        {
            retVal = DlmsResult.Failure;
            Timber.v(  "Sender -> PerformCosemOperation, result " + retVal.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s | %4$s", "PerformCosemOperation", requestType, ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
        }
        return retVal;
    }

    public final DlmsResult SendDISC(long requestId, RefObjectDLMS<byte[]> request)
    {
        // Builds a DISC frame with no info field and marks the association Disconnected once the
        // bytes are built, before any reply arrives.
        request.argValue = null;
        pCommandName = "DISC";

        Integer pFcsValue;
        short FCSPosition;

        short FrameLength = 0;

        try
        {
            ClearHdlcOutBuffer();
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;
            pHdlcOutBufIndex += 2; //Space for Format Type--Frame Size
            DlmsResult retValue = Hdlc_AppendAddressesToOutBuf(requestId);
            if (retValue != DlmsResult.Success)
            {
                return retValue;
            }
            // 0x53 is the DISC command with the poll bit set.
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x53; //DISC
            // With no info field, the single check field after the control byte serves as the FCS;
            // it covers offset 1 through the control byte.
            FCSPosition = (short)(byte)pHdlcOutBufIndex;
            pHdlcOutBufIndex += 2;

            FrameLength = (short)(pHdlcOutBufIndex - 1);
            pHdlcOutBuf[1] = (byte)0xA0;
            pHdlcOutBuf[2] = (byte)FrameLength;

            //FCS....CRC..
            pFcsValue = CRC16.CRC16_ccitt(pHdlcOutBuf, 1, FCSPosition - 1) ^ 0xFFFF;
            pHdlcOutBuf[FCSPosition] = (byte)pFcsValue.shortValue();
            pHdlcOutBuf[FCSPosition + 1] = (byte)(pFcsValue >>> 8);

            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;

            request.argValue = new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, request.argValue, 0, pHdlcOutBufIndex);
            // The in buffer is emptied so the UA or DM reply starts clean.
            ClearHdlcInBuffer();

            if (retValue == DlmsResult.Success)
            {
                this.associationState = AssociationState.Disconnected;
                retValue = DlmsResult.Success;
            }
            return retValue;
        }
        catch (RuntimeException ex)
        {
            DlmsResult retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> SendDISC, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "SendDISC", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            Timber.v(  "Command -> SendDISC, result %s",  retValue.toString());
            return retValue;
        }
    }

    public final DlmsResult SendSNRM(long requestId, RefObjectDLMS<byte[]> request)
    {
        // Builds an SNRM frame, optionally carrying the configured limits as negotiation
        // parameters, and returns its bytes in request; the link becomes Connected only when
        // Hdlc_InterpreteResponse sees the UA.
        request.argValue = null;
        pCommandName = "SNRM";

        Integer pFcsValue;
        short HCSPosition;
        short FCSPosition = 0;

        short FrameLength = 0;

        try
        {
            DlmsResult retValue;
            ClearHdlcOutBuffer();
            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;
            pHdlcOutBufIndex += 2; //Space for Format Type--Frame Size
            retValue = Hdlc_AppendAddressesToOutBuf(requestId);
            if (retValue != DlmsResult.Success)
            {
                return retValue;
            }
            // 0x93 is the SNRM command with the poll bit set.
            pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x93; //SNRM 147
            HCSPosition = (short)(byte)pHdlcOutBufIndex;
            pHdlcOutBufIndex += 2;

            // Group length 0x14 = 20 covers four parameters: two 2-byte info field limits (4 bytes
            // each with id and length) and two 4-byte windows (6 bytes each). The local transmit
            // limit goes under 0x05 and the receive limit under 0x06, both big-endian.
            if (pDlmsConfiguration.NegoParams == true)
            {
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x81; //Format Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x80; //Group Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x14; //Group Length

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x05; //Param Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x02; //Param Len
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxInfoFieldLenTx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)pDlmsConfiguration.MaxInfoFieldLenTx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x06; //Param Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x02; //Param Len
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxInfoFieldLenRx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)pDlmsConfiguration.MaxInfoFieldLenRx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x07; //Param Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x04; //Param Len
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowTx >> 24);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowTx >> 16);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowTx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)pDlmsConfiguration.MaxWindowTx;

                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x08; //Param Id
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)0x04; //Param Len
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowRx >> 24);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowRx >> 16);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)(pDlmsConfiguration.MaxWindowRx >> 8);
                pHdlcOutBuf[pHdlcOutBufIndex++] = (byte)pDlmsConfiguration.MaxWindowRx;

                //FCS
                FCSPosition = (short)(byte)pHdlcOutBufIndex;
                pHdlcOutBufIndex += 2;
            }

            // With one-byte addresses and parameters: flag 1, format 2, addresses 2, control 1,
            // HCS 2, block 23 and FCS 2 give index 33 and length 32 (A0 20); without parameters
            // the length is 7.
            FrameLength = (short)(pHdlcOutBufIndex - 1);
            pHdlcOutBuf[1] = (byte)0xA0;
            pHdlcOutBuf[2] = (byte)FrameLength;

            //HCS..
            //CRC..
            pFcsValue = CRC16.CRC16_ccitt(pHdlcOutBuf, 1, HCSPosition - 1) ^ 0xFFFF;
            // HCS covers the format field through the control byte; without parameters these are
            // the only check bytes and serve as the FCS.
            pHdlcOutBuf[HCSPosition] = (byte)pFcsValue.shortValue();
            pHdlcOutBuf[HCSPosition + 1] = (byte)(pFcsValue >>> 8);

            if (pDlmsConfiguration.NegoParams == true)
            {
                //FCS..
                //CRC..
                pFcsValue = CRC16.CRC16_ccitt(pHdlcOutBuf, 1, FCSPosition - 1) ^ 0xFFFF;
                // FCS covers the format field through the last parameter byte, complemented and
                // stored low byte first.
                pHdlcOutBuf[FCSPosition] = (byte)pFcsValue.shortValue();
                pHdlcOutBuf[FCSPosition + 1] = (byte)(pFcsValue >>> 8);
            }

            pHdlcOutBuf[pHdlcOutBufIndex++] = 0x7E;

            request.argValue = new byte[pHdlcOutBufIndex];
            System.arraycopy(pHdlcOutBuf, 0, request.argValue, 0, pHdlcOutBufIndex);
            // The in buffer is emptied before the UA or DM reply arrives.
            ClearHdlcInBuffer();

            if (retValue == DlmsResult.hdlc_ua || retValue == DlmsResult.hdlc_dm)
            {
                this.associationState = AssociationState.Connected;
                retValue = DlmsResult.Success;
            }
            return retValue;
        }
        catch (RuntimeException ex)
        {
            DlmsResult retValue = DlmsResult.Failure;
            Timber.e(  "Sender -> SendSNRM, result " + retValue.toString() +  "Error Message " + String.format("%1$s | %2$s | %3$s", "SendSNRM", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            Timber.v(  "Command SendSNRM result : %s",  retValue.toString());
            return retValue;
        }
    }
    //EndRegion
}

/*
 * Sends and receives MLP messages over an IConnection by splitting them into CRC-checked parts.
 * SendMessage validates a message, works out how many parts follow the first, and sends them with
 * part numbers counting down to 0. After each non-final part it waits for the peer's 7-byte
 * next-part request. ReadMessage mirrors this: it reads the first part, then for each remaining
 * part sends its own next-part request and appends the part's info bytes to one buffer, checking
 * type and numbering. ProcessTask and ParameterNotification wrap one send and one read.
 */
package com.telrarex.liberty.online.commsLibrary.protocol.mlp;

import com.telrarex.liberty.online.commsLibrary.interfaces.IConnection;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.telrarex.liberty.online.utils.HexUtils;
import com.telrarex.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class MlpCore {

    private static final String MLP_SEND = "MLP Send";
    private static final String MLP_READ = "MLP Read";
    private static final char SEPARATOR = ' ';
    private IConnection connection;
    /**
     * Maximum info bytes per sent part. Validate's part count and SendPartMessage's slicing both
     * read it, so it must stay the same while a message is being sent, or the numbering and the
     * actual parts disagree. Received parts carry their own length and ignore it.
     */
    private int mMaxPartSize;

    /**
     * Uses a part size of 16 info bytes, also the minimum setMaxFrameSize allows.
     */
    public MlpCore(IConnection connection) {
        this(connection, 16);
    }

    private MlpCore(IConnection connection, int maxFrameSize) {
        mMaxPartSize = maxFrameSize;
        this.connection = connection;
    }

    /**
     * Computes the V41Crc of count bytes from offset and writes it at index, high byte first,
     * advancing index by 2. In SendPartMessage, count equals the current index, so the CRC lands
     * right after the bytes it covers.
     */
    private byte[] CalculateAndWriteCrc(byte[] buffer, int offset, int count, RefObject<Integer> index) throws ArgumentOutOfRangeException, ArgumentNullException {
        int ccitt = V41Crc.Calculate(buffer, offset, count, 0);
        return com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpCore.WriteUInt16_BE(buffer, index, ccitt);
    }

    /**
     * Sends the 7-byte next-part request. It has a zero length field (one info byte), type
     * ProtocolControl (0), part 0 and info byte 4, then the CRC of those five bytes in bytes 5 and
     * 6. ReadNextMessageRequest accepts exactly this frame. Any exception is only printed and
     * leaves sent false, so it surfaces as IllegalStateException, as does Send returning false.
     */
    private void NextPartRequest() {
        boolean sent = false;
        try {
            byte[] message = new byte[7];
            message[4] = 4;
            CalculateAndWriteCrc(message, 0, 5, new RefObject<>(5));

            sent = connection.Send(message, 0, message.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!sent) {
            throw new IllegalStateException("Next part request could not be sent");
        }
    }

    /**
     * Reads one fixed 7-byte frame and accepts it only as the frame NextPartRequest builds: type
     * ProtocolControl, part 0, info byte 4. A well-formed frame of any other kind gives false; a
     * bad length or CRC throws MlpException from ReadPartMessage2.
     */
    private boolean ReadNextMessageRequest() throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        byte[] infoBuffer = new byte[7];
        RefObject<Integer> infoIndex = new RefObject<>(0);

        RefObject<MlpMessageType> lyMessageType = new RefObject<>(null);
        RefObject<Byte> lyMessagePart = new RefObject<>((byte) 0);
        ReadPartMessage2(lyMessageType, lyMessagePart, infoBuffer, infoIndex);

        if (lyMessageType.argValue != MlpMessageType.ProtocolControl)
            return false;

        if (lyMessagePart.argValue != 0)
            return false;

        if (infoBuffer[0] != 4)
            return false;

        return true;
    }

    /**
     * Reads one part of any size: a 2-byte length header, then type, part number, info bytes and
     * CRC. It appends the info bytes to infoBuffer at infoIndex and advances the index.
     * messageType starts as ProtocolControl, so a failed read leaves that value. A missing header
     * or body throws InvalidInformationData.
     */
    private void ReadPartMessage(RefObject<MlpMessageType> messageType, RefObject<Byte> messagePart, byte[] infoBuffer, RefObject<Integer> infoIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {

        byte[] headerBuffer = new byte[2];

        messageType.argValue = MlpMessageType.ProtocolControl;


        if (connection.Receive(headerBuffer, 0, headerBuffer.length)) {

            // The length field is the info byte count minus one, with the low 5 bits in byte 0 and
            // the rest in byte 1, matching SendPartMessage. Adding 5 covers type, part, the extra
            // info byte and the 2-byte CRC. Example: header 0x0F 0x00 gives 15, so len is 20, the
            // frame is 22 bytes and it carries 16 info bytes.
            int infoLen = headerBuffer[0] & 0xFF;
            int len = infoLen + ((headerBuffer[1] & 0xFF) * 32);
            len += 5;
            String val = Integer.toString(len);
            Timber.tag("infolen").i(val);
            // Header and body are joined in one array because the CRC covers the whole frame,
            // including the length bytes.
            byte[] buffer = new byte[len + 2];

            /* Add Length and MessageNum in here to calculate CRC  */
            System.arraycopy(headerBuffer, 0, buffer, 0, 2);
            byte[] dataBuffer = new byte[len];

            if (connection.Receive(dataBuffer, 0, dataBuffer.length)) {

                // Type and part are decoded before the CRC check, so a type byte outside 0..5
                // fails in MlpMessageType.get rather than as a CRC error.
                messageType.argValue = MlpMessageType.get(dataBuffer[0]);
                messagePart.argValue = dataBuffer[1];

                System.arraycopy(dataBuffer, 0, buffer, 2, len);
                if (V41Crc.Calculate(buffer, 0, buffer.length) != 0) {
                    throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
                }

                // len - 4 is the info byte count (len minus type, part and CRC). It must fit in
                // the space left in infoBuffer, which bounds a whole multi-part message in
                // ReadMessage.
                if (len - 4 > infoBuffer.length - infoIndex.argValue) {
                    throw new MlpException(MlpErrorCode.InvalidInformationData, "Message Length Exceeds Buffer");
                }

                CommonMethod.WriteArray(infoBuffer, infoIndex, CommonMethod.ReadArray(dataBuffer, 2, len - 4));
            } else {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Message Data Not Received");
            }
        } else {
            throw new MlpException(MlpErrorCode.InvalidInformationData, "Message Header Not Received");
        }
    }

    /**
     * Reads exactly 7 bytes and decodes them as a frame with one info byte, the only size the
     * length check lets through. With the part number at index 3, 3 + 1 + msgLen + 2 must not
     * exceed 7, so msgLen must be 1 and the length field 0. Bytes are read signed, and a zero or
     * negative msgLen is rejected.
     */
    private void ReadPartMessage2(RefObject<MlpMessageType> messageType, RefObject<Byte> messagePart, byte[] infoBuffer, RefObject<Integer> infoIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {

        byte[] lyBuffer = new byte[7];
        messageType.argValue = MlpMessageType.ProtocolControl;

        connection.Receive(lyBuffer, 0, lyBuffer.length);


        if (lyBuffer.length < 4)
            return;

        int key = 0;
        int infoLen = 0, msgLen = 0, messagePartIndex = 0, messageTypeIndex = 0;

        try {
            infoLen = lyBuffer[key++];
            infoLen += lyBuffer[key++] * 32;
        } catch (Exception ignored) {
        }

        messageTypeIndex = key++;
        messagePartIndex = key++;
        msgLen = infoLen + 1;

        if (msgLen < 1 || messagePartIndex + 1 + msgLen + 2 > lyBuffer.length
                || msgLen > infoBuffer.length - infoIndex.argValue) {
            throw new MlpException(MlpErrorCode.InvalidInformationData, "Invalid Message Length");
        }

        messageType.argValue = MlpMessageType.get(lyBuffer[messageTypeIndex]);
        messagePart.argValue = lyBuffer[messagePartIndex];

        // CRC covers header, info bytes and the trailing CRC itself
        if (V41Crc.Calculate(lyBuffer, 0, (messagePartIndex + 1 + (msgLen + 2))) != 0) {
            throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
        }

        // Copies the single info byte at index 4 into infoBuffer at infoIndex.
        CommonMethod.WriteArray(infoBuffer, infoIndex, CommonMethod.ReadArray(lyBuffer, 4, msgLen));

    }

    /**
     * Sends one part of at most mMaxPartSize info bytes taken from infoBuffer at infoIndex. The
     * frame is the length field (count minus one, low 5 bits then the rest), type, part number,
     * info bytes and CRC. Example: with 40 bytes left and part size 16, it sends 16 bytes with
     * length bytes 0x0F 0x00, a 22-byte frame. The frame is built in a 1024-byte array, so a part
     * must stay within 1018 info bytes.
     */
    private void SendPartMessage(MlpMessageType aMsgType, byte aPartNum, byte[] infoBuffer, RefObject<Integer> infoIndex) throws ArgumentOutOfRangeException, ArgumentNullException {
        byte[] buffer = new byte[1024];

        Timber.v("Part Message Part no  : %s", aPartNum);
        Timber.v("Part Message info buffer : %s", HexUtils.byteArrayToHexString(infoBuffer, infoBuffer.length));
        Timber.v("Part Message buffer index : %s", infoIndex.argValue);

        int bytesToWrite = infoBuffer.length - infoIndex.argValue;
        if (bytesToWrite > mMaxPartSize) {
            bytesToWrite = mMaxPartSize;
        }

        short len = (short) (bytesToWrite - 1);
        int i = 0;
        buffer[i++] = (byte) (len & 0x1f);
        buffer[i++] = (byte) ((len >> 5) & 0xff);
        buffer[i++] = aMsgType.getValue();
        buffer[i++] = aPartNum;

        RefObject<Integer> index = new RefObject<>(i);

        byte[] writeInfoByte = CommonMethod.ReadArray(infoBuffer, infoIndex, bytesToWrite);
        CommonMethod.WriteArray(buffer, index, writeInfoByte);
        buffer = CalculateAndWriteCrc(buffer, 0, index.argValue, index);

        Timber.v("MLP_SEND : %s",Arrays.toString(CommonMethod.ReadArray(buffer, 0, 4)));
        connection.Send(buffer, 0, index.argValue);

    }

    /**
     * Checks the message and reports through aPartCount how many parts follow the first, which is
     * also the first part's number. With part size 16, 40 bytes gives 40/16 - 1 = 1, plus 1 for
     * the 8-byte remainder, so 2 (parts 2, 1, 0). 32 bytes gives 1, and 5 bytes gives -1 + 1 = 0.
     * Any error return leaves aPartCount at 0.
     */
    private MlpErrorCode Validate(MlpMessage aMsg, RefObject<Byte> aPartCount) {
        byte partCount = 0;

        aPartCount.argValue = 0;

        /* check Info Structure */
        if (null == aMsg) {
            return MlpErrorCode.InvalidInformationStructure;
        }

        /* check for info buffer */
        if (null == aMsg.Payload) {
            return MlpErrorCode.InvalidInformationData;
        }

        /* Check for application message type */
        if (false == MlpMessageType.isValidEnum(aMsg.MsgType)) {
            return MlpErrorCode.InvalidMessageType;
        }

        /* get the part count */
        Timber.v("aMsg.Payload.length : %s", aMsg.Payload.length);

        // Stored in a byte, so a count above 127 wraps negative; e.g. 2064 bytes at size 16 gives
        // 128, stored as -128.
        partCount = (byte) (((aMsg.Payload.length) / mMaxPartSize) - 1);
        Timber.v("aPartCount.argValue : %s", partCount);


        if ((aMsg.Payload.length - (((aMsg.Payload.length) / mMaxPartSize) * mMaxPartSize)) != 0) {
            partCount++;
        }
        aPartCount.argValue = partCount;

        return MlpErrorCode.None;
    }

    /**
     * On a little-endian host, writes the low 16 bits of val high byte first at index and index +
     * 1 and returns the same buffer; e.g. 31 becomes 0x00 0x1F.
     */
    public static byte[] WriteUInt16_BE(byte[] buffer, int index, int val) {
        byte[] bytesBufferNative = new byte[1];
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
        } else {
            buffer[index] = (byte) ((val >> 8) & 0xFF);
            buffer[index + 1] = (byte) (val & 0xFF);
            return buffer;
        }
        return bytesBufferNative;
    }

    /**
     * Same as the int-index overload, but it also advances index by 2, so successive calls lay
     * values out back to back.
     */
    private static byte[] WriteUInt16_BE(byte[] buffer, RefObject<Integer> index, int val) {
        byte[] bytesBufferNative = new byte[1];
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
        } else {

            buffer[index.argValue] = (byte) ((val >> 8) & 0xFF);
            buffer[index.argValue + 1] = (byte) (val & 0xFF);
            index.argValue += 2;
            return buffer;
        }
        return bytesBufferNative;
    }

    public IConnection getConnection() {
        return connection;
    }

    /**
     * Narrows through short, so the result equals mMaxPartSize only for values up to 32767.
     */
    public final int getMaxFrameSize() {
        return (short) mMaxPartSize;
    }

    /**
     * Sends a six-byte ProtocolControl payload: bytes 0x05 and 0x80, followed by 31 and 95 as
     * big-endian 16-bit values (0x00 0x1F 0x00 0x5F). It returns the peer's reply as read by
     * ReadMessage.
     */
    public final MlpMessage ParameterNotification() throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        MlpMessage parameterNotification = new MlpMessage();

        parameterNotification.MsgType = MlpMessageType.ProtocolControl;

        byte[] buffer = new byte[128];

        buffer[0] = 0x05;
        buffer[1] = (byte) 0x80;

        RefObject<Integer> index = new RefObject<>(2);

        com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpCore.WriteUInt16_BE(buffer, index, 31);

        com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpCore.WriteUInt16_BE(buffer, index, 95);

        parameterNotification.Payload = Arrays.copyOfRange(buffer, 0, index.argValue);

        SendMessage(parameterNotification);

        return ReadMessage();

    }

    /**
     * Sends parms prefixed with the command byte as an Operation message, reads one reply and
     * returns its payload without the first byte. For example, command byte C with parms {a, b}
     * sends {C, a, b}. A NoDataException is caught and turned into a one-byte zero array instead
     * of an error.
     */
    public byte[] ProcessTask(CommonEnum.OpCommand command, byte[] parms) throws MlpException, TimeoutException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {

        MlpMessage message = new MlpMessage(new byte[1]);
        byte infoCommand;

        try {
            infoCommand = command.getValue();
            message.Payload[0] = infoCommand;
            ByteBuffer byteBuffer = ByteBuffer.allocate(message.Payload.length + parms.length);
            byteBuffer.put(message.Payload);
            byteBuffer.put(parms);
            message.Payload = byteBuffer.array();
            SendMessage(message);
            MlpMessage resp = ReadMessage();

            return CommonMethod.ReadArray(resp.Payload, 1, resp.Payload.length - 1);

        } catch (NoDataException e) {
            e.printStackTrace();
            Timber.v("Return 1 byte array");
            return new byte[1];
        }


    }

    /**
     * Reads a whole message, where the first part's number says how many parts follow. For each
     * following part it sends a next-part request, reads the part and appends its info bytes after
     * the earlier ones. Each part must have the first part's type and a number exactly one below
     * the previous, e.g. a first part numbered 2 is followed by 1 and then 0. ReadPartMessage's
     * space check caps the total info bytes at 6 KB.
     */
    public final MlpMessage ReadMessage() throws IllegalArgumentException, MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        MlpMessage message = new MlpMessage();
        byte messagePartCount = 0;

        final int maxMessageSize = 6 * 1024;//6KB
        byte[] infoBuffer = new byte[maxMessageSize];


        RefObject<Byte> refMessagePart = new RefObject<>((byte) 0);
        RefObject<MlpMessageType> refMessageType = new RefObject<>(null);
        RefObject<Integer> refLength = new RefObject<>(0);

        /* Read first part */
        ReadPartMessage(refMessageType, refMessagePart, infoBuffer, refLength);
        /* get Part Count */
        messagePartCount = refMessagePart.argValue;
        MlpMessageType aMsgType = refMessageType.argValue;
        /* expected part number of the next part */
        byte expPartNo = refMessagePart.argValue;

        message.MsgType = aMsgType;

        /* Loop until all parts are received */
        while (messagePartCount > 0) {
            NextPartRequest();

            // The RefObjects are seeded fresh, but ReadPartMessage overwrites both values.
            refMessageType = new RefObject<>(aMsgType);
            refMessagePart = new RefObject<>(messagePartCount);

            ReadPartMessage(refMessageType, refMessagePart, infoBuffer, refLength);

            messagePartCount = refMessagePart.argValue;
            aMsgType = refMessageType.argValue;

            /* Check consistency */
            if (aMsgType != message.MsgType) {
                throw new MlpException(MlpErrorCode.InvalidMessageTypeReceived, "Invalid MessageType Received");
            }

            /* Check consistency */
            if (messagePartCount != --expPartNo) {
                throw new MlpException(MlpErrorCode.InvalidPartNoReceived, "Invalid Part No Received");
            }
            expPartNo = messagePartCount;


        }
        // Every part has advanced refLength, so the payload is exactly the info bytes received.
        message.Payload = Arrays.copyOfRange(infoBuffer, 0, refLength.argValue);

        /* All parts received */
        return message;

    }


    /**
     * Sends a message as one or more parts, with part numbers counting down from Validate's count.
     * After each part numbered above 0 it waits for the peer's next-part request and throws
     * InvalidNextMessageRequest on any other frame. The part numbered 0 is sent without waiting.
     * Example: 40 bytes at size 16 go out as 16 bytes (part 2), wait, 16 bytes (part 1), wait, 8
     * bytes (part 0).
     */
    public final void SendMessage(MlpMessage aMsg) throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {

        byte partCount;
        RefObject<Integer> refIndex = new RefObject<Integer>(0);
        RefObject<Byte> refPartCount = new RefObject<Byte>((byte) 0);

        Timber.v("SMAP PAYLOAD: %s", HexUtils.byteArrayToHexString(aMsg.Payload, aMsg.Payload.length));
        /* Validate the request */
        MlpErrorCode result = Validate(aMsg, refPartCount);
        partCount = refPartCount.argValue;
        Timber.v("Part No after validate: %s", partCount);

        //Exit function if validation fails
        if (result != MlpErrorCode.None)
            throw new MlpException(result, "Invalid Message Request");

        //Send messages
        while (refIndex.argValue < aMsg.Payload.length) {
            SendPartMessage(aMsg.MsgType, partCount, aMsg.Payload, refIndex); //Send a part
            if (partCount > 0) { //Check if there's a next part pending.
                boolean requestOK = ReadNextMessageRequest();
                if (!requestOK) {
                    throw new MlpException(MlpErrorCode.InvalidNextMessageRequest, "Invalid Next Message Request");
                }
                partCount--; //Decrement # parts remaining.
            }
        }
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    /**
     * Values below 16 are raised to 16, the constructor's default. The value sets the info bytes
     * per sent part and so the part count Validate computes.
     */
    public final void setMaxFrameSize(int value) {
        if (value < 16)
            value = 16;
        mMaxPartSize = value;
    }

}

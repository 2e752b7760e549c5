/*
 * Splits outgoing payloads into CRC-checked parts sent over an IConnection, and joins incoming
 * parts back into one MlpMessage. Each frame has two length bytes (part length minus one, split
 * into 5 low bits and the higher bits), a message type, a part number, the payload and a two-byte
 * CRC written high byte first. Part numbers count down to 0, so the first part tells how many
 * follow. SendMessage waits for a one-byte 0x04 next-part request after each part numbered above
 * 0. ReadMessage mirrors this by calling NextPartRequest before reading each further part.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class MlpCore {
    /**
     * Largest payload length in one part. It is 16 by default and setMaxFrameSize never sets it
     * below 16. SendPartMessage splits by it and Validate counts parts by it, so the part numbers
     * sent match the number of frames only because both read this same field.
     */
    private int mMaxPartSize;

    //region Members
    private IConnection connection;

    private static final char SEPARATOR = ' ';


    private static final String MLP_SEND = "MLP Send";
    private static final String MLP_READ = "MLP Read";


    //endregion

    //region Constructors
    public MlpCore(IConnection aConnection) {
        this(aConnection, 0x10);
    }

    private MlpCore(IConnection aConnection, int aMaxPartSize) {
        mMaxPartSize = aMaxPartSize;
        connection = aConnection;
    }


    /**
     * On a little-endian host, writes aValue as two bytes, high byte first, at aIndex and moves
     * the shared index on by 2, so calls in a row append. Example: 0x001F at index 2 puts 0x00 at
     * 2 and 0x1F at 3, and leaves the index at 4.
     */
    private static byte[] WriteUInt16_BE(byte[] aBuffer, RefObject<Integer> aIndex, int aValue) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
            return new byte[1];
        } else {
            // high byte first
            aBuffer[aIndex.argValue] = (byte) (aValue >> 8 & 0xFF);
            aBuffer[++aIndex.argValue] = (byte) (aValue & 0xFF);
            aIndex.argValue += 1;

            return aBuffer;
        }
    }

    /**
     * Same high-byte-first write as the RefObject overload, but the caller's index is not moved,
     * so the caller must add 2 itself.
     */
    public static byte[] WriteUInt16_BE(byte[] aBuffer, int aIndex, int aValue) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
            return new byte[1];
        } else {
            // high byte first
            aBuffer[aIndex] = (byte) (aValue >> 8 & 0xFF);
            aBuffer[++aIndex] = (byte) (aValue & 0xFF);
            return aBuffer;
        }
    }

    //endregion

    //region Private Methods

    private void NextPartRequest() {

        boolean sent = false;
        try {

            // Next-part request frame: two length bytes, type, part number, one payload byte and
            // two CRC bytes. The zero length bytes decode to a one-byte payload because the length
            // is sent minus one.
            byte[] message = new byte[1 + 2 + 4];
            RefObject<Integer> index = new RefObject<>(5);
            // 0x04 is the payload byte that ReadNextMessageRequest looks for on the receiving
            // side.
            message[4] = (byte) 0x04;

            CalculateAndWriteCrc(message, 0, index.argValue, index);
            sent = connection.Send(message, 0, message.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception from the send is only printed here, then reported as IllegalStateException.
        // ReadMessage therefore stops instead of waiting for a part that was never requested.
        if (!sent) {
            throw new IllegalStateException("Next part request could not be sent");
        }
    }

    /**
     * Returns true only when a 7-byte frame arrives as ProtocolControl with part number 0 and
     * payload byte 0x04. Any other well-formed frame gives false, while a bad length or CRC throws
     * from ReadPartMessage2.
     */
    private boolean ReadNextMessageRequest() throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        //Read next part request
        byte[] buffer = new byte[1 + 2 + 4];
        RefObject<Integer> index = new RefObject<>(0);

        RefObject<MlpMessageType> messageType = new RefObject<>(null);
        RefObject<Byte> partNumber = new RefObject<>((byte) 0x00);

        ReadPartMessage2(messageType, partNumber, buffer, index);

        if (messageType.argValue == MlpMessageType.ProtocolControl) {

            if (partNumber.argValue != 0) {
                return false;
            }

            if (buffer[0] != 0X04) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads one part of any length: first the two header bytes, then the rest of the frame. It
     * checks the CRC and appends the payload to aInfoBuffer at aIndex.
     */
    private void ReadPartMessage(RefObject<MlpMessageType> aMessageType, RefObject<Byte> aPartNumber, byte[] aInfoBuffer, RefObject<Integer> aIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {

        int infoLength = 0;
        aMessageType.argValue = MlpMessageType.ProtocolControl;

        byte[] temp = new byte[2];
        if (connection.Receive(temp, 0, temp.length)) {

            // Byte 0 holds the low bits and byte 1 is weighted by 32, matching the 5-bit split in
            // SendPartMessage.
            infoLength += temp[0] & 0xFF;

            infoLength += (temp[1] & 0xFF) * 32;

            // Adds back the 1 the sender took off, plus type, part number and two CRC bytes.
            // Header 0x0F 0x00 gives 15 + 5 = 20 bytes, 16 of them payload.
            infoLength += 5;

            Timber.tag("infolen").i(Integer.toString(infoLength));

            // Rejects the part before reading its body when its payload (infoLength - 4 bytes)
            // would not fit in aInfoBuffer from aIndex on.
            if (aIndex.argValue < 0 || aIndex.argValue > aInfoBuffer.length - (infoLength - 4)) {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Message length exceeds receive buffer");
            }

            byte[] byteArray = new byte[temp.length + infoLength];

            System.arraycopy(temp, 0, byteArray, 0, temp.length);

            byte[] infoBuffer = new byte[infoLength];

            if (connection.Receive(infoBuffer, 0, infoLength)) {
                aMessageType.argValue = MlpMessageType.get(infoBuffer[0]);

                aPartNumber.argValue = infoBuffer[1];

                System.arraycopy(infoBuffer, 0, byteArray, 2, infoBuffer.length);

                // The CRC runs over the header, the body and the trailing CRC bytes together, so a
                // correct frame gives 0.
                int crc = V41Crc.Calculate(byteArray, 0, byteArray.length);
                if (crc != 0) {
                    throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
                }

                // The payload starts after type and part number and leaves out the CRC, hence
                // offset 2 and length infoLength - 4.
                CommonMethod.WriteArray(aInfoBuffer, aIndex, CommonMethod.ReadArray(infoBuffer, 2, infoLength - 4));

            } else {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Message Data Not Received");
            }
        } else {
            throw new MlpException(MlpErrorCode.InvalidInformationData, "Message Header Not Received");
        }

    }

    /**
     * Fixed-size reader for 7-byte control frames such as next-part requests. It always reads
     * exactly 7 bytes, whatever the length field says.
     */
    private void ReadPartMessage2(RefObject<MlpMessageType> aMessageType, RefObject<Byte> aPartNumber, byte[] aInfoBuffer, RefObject<Integer> aIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {

        byte[] temp = new byte[1 + 2 + 4];
        aMessageType.argValue = MlpMessageType.ProtocolControl;

        //read whole message(aka 7byte)
        connection.Receive(temp, 0, temp.length);

        int count = 0;

        byte lengthLeastSignificantByte;
        byte lengthMostSignificantByte;
        //Part_Length -> Length of the data corresponding to this part.
        try {
            //get first byte
            lengthLeastSignificantByte = temp[count];
            count += 1;

        } catch (Exception e) {
            lengthLeastSignificantByte = 0;
        }
        try {
            //get second byte
            lengthMostSignificantByte = temp[count];
            count += 1;
        } catch (Exception e) {
            lengthMostSignificantByte = 0;
        }
        //get total length of payload

        // length = first_byte_value + second_byte_value * 32 + 1 (length is sent minus one)
        int sizeCount = 1 + (lengthLeastSignificantByte + lengthMostSignificantByte * 32);

        //get next byte and set value as message type
        aMessageType.argValue = MlpMessageType.get(temp[count]);
        count += 1;

        //get next byte and set value as part number
        aPartNumber.argValue = temp[count];
        count += 1;

        //get remaining to verify CRC (length + 2 byte(CRC length))
        // use count variable to screen out previous values
        // count = 4 {0,1 -> length, 2 -> messageType, 3-> partNumber}
        int leftBytes = sizeCount + count + 2;

        // Only 7 bytes were read, and leftBytes is sizeCount + 6, so the check passes only when
        // sizeCount is 1, that is when both length bytes are 0. Any longer part is rejected here.
        if (sizeCount < 1 || leftBytes > temp.length) {
            throw new MlpException(MlpErrorCode.InvalidInformationData, "Message length exceeds receive buffer");
        }

        int crc = V41Crc.Calculate(temp, 0, leftBytes);
        if (crc != 0) {
            throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
        }

        // Copies the payload from offset 4, past the two length bytes, the type and the part
        // number.
        CommonMethod.WriteArray(aInfoBuffer, aIndex, CommonMethod.ReadArray(temp, 4, sizeCount));

    }

    /**
     * Builds and sends one part of aInfoBuffer starting at aIndex. aIndex is the read position in
     * the whole payload, and SendMessage takes it back to know where the next part starts.
     */
    private void SendPartMessage(MlpMessageType aMessageTypeAsEnum, byte aPartNumber, byte[] aInfoBuffer, RefObject<Integer> aIndex) throws ArgumentOutOfRangeException, ArgumentNullException {

        byte[] infoBuffer = new byte[1024];

        Timber.v("Part Message Part no  : %s", aPartNumber);
        Timber.v("Part Message info buffer : %s", HexUtils.byteArrayToHexString(aInfoBuffer,aInfoBuffer.length));
        Timber.v("Part Message buffer index : %s", aIndex.argValue);

        int partLen = 0;

        // The bytes still unsent, capped at the part size. For example, a 40-byte payload at index
        // 32 with part size 16 leaves 8.
        partLen = aInfoBuffer.length - aIndex.argValue;

        if (partLen > mMaxPartSize) {
            partLen = mMaxPartSize;
        }

        // The length goes on the wire minus one, so a one-byte part is sent as 0.
        short partLenMlp = (short) (partLen - 1);

        // Splits the length into its 5 low bits and the rest shifted down by 5. For example, 39
        // becomes 7 and 1, which ReadPartMessage decodes as 7 + 1 * 32.
        infoBuffer[0] = (byte) (partLenMlp & 31); // low 5 bits first
        infoBuffer[1] = (byte) ((partLenMlp >> 5) & 0xff); // remaining high bits
        infoBuffer[2] = (aMessageTypeAsEnum.getValue());
        infoBuffer[3] = (aPartNumber);

        RefObject<Integer> index = new RefObject<>(4);

        // The payload goes after the 4 header bytes, and index then marks where the CRC belongs.
        byte[] byteArray = CommonMethod.WriteArray(infoBuffer, index, (CommonMethod.ReadArray(aInfoBuffer, aIndex, partLen)));

        // Appends the CRC over header and payload and moves index on by 2, so index ends as the
        // full frame length.
        byteArray = CalculateAndWriteCrc(byteArray, 0, index.argValue, index);

        Timber.v("MLP_SEND : %s", Arrays.toString(CommonMethod.ReadArray(byteArray,0,4)));

        // Only index bytes of the 1024-byte scratch frame are sent.
        connection.Send(byteArray, 0, index.argValue);
    }

    /**
     * Sets aPartCount to the number of parts after the first, which is ceil(length / part size) -
     * 1. This is also the part number of the first frame sent.
     */
    private MlpErrorCode Validate(MlpMessage aMsg, RefObject<Byte> aPartCount) {
        aPartCount.argValue = (byte) 0x00;


        if (aMsg == null) {
            return MlpErrorCode.InvalidInformationStructure;
        }

        if (aMsg.Payload == null) {
            return MlpErrorCode.InvalidInformationData;
        }

        if (!MlpMessageType.isValidEnum(aMsg.MsgType)) {
            return MlpErrorCode.InvalidMessageType;
        }

        Timber.v("aMsg.Payload.length : %s", aMsg.Payload.length);

        // Integer division minus one: for 40 bytes and size 16 this gives 2 - 1 = 1.
        aPartCount.argValue = (byte) ((aMsg.Payload.length / (mMaxPartSize) - 1));
        Timber.v("aPartCount.argValue : %s", aPartCount.argValue);

        // A remainder (8 bytes here) means a shorter last part, which raises the count to 2, so
        // parts 2, 1 and 0 are sent. An exact multiple such as 32 stays at 1. The byte cast wraps
        // past 256 parts.
        if ((aMsg.Payload.length - (aMsg.Payload.length / mMaxPartSize) * mMaxPartSize) != 0) {
            aPartCount.argValue = (byte) (aPartCount.argValue + 1);
        }


        return MlpErrorCode.None;

    }

    //endregion

    //region Methods

    //Send a parameter request and read the response.
    public final MlpMessage ParameterNotification() throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        MlpMessage message = new MlpMessage();
        message.MsgType = MlpMessageType.ProtocolControl;
        byte[] tempArray = new byte[128];

        // The payload built is 0x05 0x80, then 0x001F and 0x005F high byte first: six bytes in
        // all, sent as ProtocolControl. The reply is returned as it was read.
        tempArray[0] = (byte) 0x05;
        tempArray[1] = (byte) 0x80;

        RefObject<Integer> index = new RefObject<>(2);

        WriteUInt16_BE(tempArray, index, 0x001f);
        WriteUInt16_BE(tempArray, index, 0x005f);

        // Copies only the six bytes written, not the whole 128-byte scratch array.
        message.Payload = Arrays.copyOfRange(tempArray, 0, index.argValue);
        SendMessage(message);
        MlpMessage responseFromDC = ReadMessage();

        return responseFromDC;
    }


    /**
     * Sends aOpCmd as a leading byte followed by aPayload as one message, then returns the reply
     * payload without its first byte. A NoDataException gives a one-byte zero array instead of an
     * error.
     */
    public byte[] ProcessTask(CommonEnum.OpCommand aOpCmd, byte[] aPayload) throws MlpException, TimeoutException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        MlpMessage message = new MlpMessage(new byte[1]);
        byte[] resultBuffer;
        try {
            message.Payload[0] = aOpCmd.getValue();
            ByteBuffer buff = ByteBuffer.allocate(message.Payload.length + aPayload.length);
            buff.put(message.Payload);
            buff.put(aPayload);

            message.Payload = buff.array();

            SendMessage(message);
            MlpMessage replyFromDitMeter = ReadMessage();
            resultBuffer = replyFromDitMeter.Payload;

            // Drops reply byte 0; for example, a 5-byte reply payload returns bytes 1 to 4.
            byte[] results = CommonMethod.ReadArray(resultBuffer, 1, resultBuffer.length - 1);

            return results;

        } catch (NoDataException e) {
            e.printStackTrace();
            Timber.v("Return 1 byte array");
            return new byte[1];
        }
    }

    /**
     * Joins a multi-part message in a 6 KiB buffer. Each further part must keep the first part's
     * type and carry the previous part number minus one. The loop ends at the part numbered 0.
     */
    public final MlpMessage ReadMessage() throws IllegalArgumentException, MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        int index = 0;

        MlpMessage message = new MlpMessage();
        byte[] buffer = new byte[1024 * 6];
        RefObject<MlpMessageType> messageType = new RefObject<>(null);
        RefObject<Byte> partNumber = new RefObject<>((byte) 0x00);

        RefObject<Integer> bufferIndex = new RefObject<>(index);

        int partCount = 0;

        // The first part is read without a request; only the parts after it need NextPartRequest.
        ReadPartMessage(messageType, partNumber, buffer, bufferIndex);

        // Masking with 0xFF keeps part numbers 128 to 255 positive.
        partCount = partNumber.argValue & 0xFF;

        MlpMessageType startMessageType = messageType.argValue;
        int startPartNo = partNumber.argValue & 0xFF;


        message.MsgType = startMessageType;

        while (partCount > 0) {

            NextPartRequest();
            ReadPartMessage(messageType, partNumber, buffer, bufferIndex);

            if (messageType.argValue != startMessageType) {
                //Error
                throw new MlpException(MlpErrorCode.InvalidMessageTypeReceived, "Invalid MessageType Received");
            }

            // For example, a first part numbered 2 must be followed by 1 and then 0; a repeated or
            // skipped number throws.
            if ((partNumber.argValue & 0xFF) != startPartNo - 1) {
                //Error
                throw new MlpException(MlpErrorCode.InvalidPartNoReceived, "Invalid Part No Received");
            }

            startPartNo = partNumber.argValue & 0xFF;
            startMessageType = messageType.argValue;

            partCount = partNumber.argValue & 0xFF;

        }

        // The final bufferIndex is used as the total length of all payload bytes appended.
        message.Payload = Arrays.copyOfRange(buffer, 0, bufferIndex.argValue);

        return message;
    }

    /**
     * Validates aMessage, then sends its payload in parts numbered from Validate's count down to
     * 0. After each part numbered above 0 it blocks until the peer asks for the next part, and the
     * part numbered 0 is sent without waiting. An empty payload passes Validate and sends nothing.
     */
    public final void SendMessage(MlpMessage aMessage) throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        int partNumber = 0;
        RefObject<Byte> partCount = new RefObject<>((byte) 0);
        Timber.v("SMAP PAYLOAD: %s", HexUtils.byteArrayToHexString(aMessage.Payload,aMessage.Payload.length));

        int bufferIndex = 0;

        MlpErrorCode result;

        result = Validate(aMessage, partCount);
        partNumber = (partCount.argValue) & 0xFF;
        Timber.v("Part No after validate: %s", (byte) partNumber);

        if (result != MlpErrorCode.None) {
            throw new MlpException(result, "Invalid Message Request");
        } else {
            while (bufferIndex < aMessage.Payload.length) {

                RefObject<Integer> aBuffIndex = new RefObject<>(bufferIndex);
                SendPartMessage(aMessage.MsgType, (byte) partNumber, aMessage.Payload, aBuffIndex);

                bufferIndex = aBuffIndex.argValue;

                if (partNumber > 0) {
                    //wait for the device to request the next part.
                    if (ReadNextMessageRequest()) {
                        partNumber -= 1;
                    } else {
                        throw new MlpException(MlpErrorCode.InvalidNextMessageRequest, "Invalid Next Message Request");
                    }
                }
            }
        }
    }

    /**
     * Computes the CRC of aInputLength bytes from aOffSet with a start value of 0, then writes it
     * high byte first at aCrcIndex and moves that index on by 2.
     */
    private byte[] CalculateAndWriteCrc(byte[] aBuffer, int aOffSet, int aInputLength, RefObject<Integer> aCrcIndex) throws ArgumentOutOfRangeException, ArgumentNullException {

        int resultCrc = V41Crc.Calculate(aBuffer, aOffSet, aInputLength, 0);

        return WriteUInt16_BE(aBuffer, aCrcIndex, resultCrc);
    }

    public final int getMaxFrameSize() {
        // The cast to short means values above 32767 come back wrapped.
        return (short) mMaxPartSize;
    }

    public final void setMaxFrameSize(int value) {
        // Values below 16 are raised to 16.
        if (value < 0x10) {
            mMaxPartSize = 0x10;
        } else {
            mMaxPartSize = value;
        }

    }

    public IConnection getConnection() {
        return this.connection;
    }

    /**
     * Replaces the connection used by all later sends and receives.
     */
    public void setConnection(IConnection aValue) {
        connection = aValue;
    }
    //endregion

}

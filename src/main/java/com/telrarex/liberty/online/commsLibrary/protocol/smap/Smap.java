package com.telrarex.liberty.online.commsLibrary.protocol.smap;

import com.telrarex.liberty.online.commsLibrary.interfaces.IConnection;
import com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpException;
import com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpMessage;
import com.telrarex.liberty.online.commsLibrary.protocol.mlp.MlpMessageType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.ApplicationMessageType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.CommandDirection;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.CommandType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.FragmentType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.LogicalDevice;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapErrorCode;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapMode;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.telrarex.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

/**
 * Implementation of the SMAP protocol on top of MLP.
 * This class implements sending and receiving of SMAP messages.
 * The messages can be sent in slave mode or master mode.
 * If SendSmapMessage is called first and then the ReadSmapMessage is called,
 * the smap object is the Client and Smap object connected at the other end
 * is the server.
 * If ReadSmapMessage is called first and after the response is sent using SendSmapMessage
 * then the Smap object is the Server and Smap object at the other end is the client.
 */
public class Smap {

    /**
     * Application message type which can be SmapApplication or Thrift
     */
    private CommonEnum.ApplicationMessageType applicationMessageType;

    /**
     * MLP used by the SMAP protocol object
     */
    private final MlpCore mMlp;

    private final boolean disconnectBlePostOperation, isContinuousCall;

    /**
     * MaxSMap fragment size.
     * By default it is set to 96 bytes. Note that is the whole MLP frame size for SMAP.
     * So the Payload size will be 95 bytes.
     */
    private int mSmapMessageSize = 96;

    /**
     * Current Smap Fragment Frame Counter. Used only during SMAP fragmentation.
     */
    private int FrameCounter;

    /**
     * Mode of the current protocol.
     */
    private final CommonEnum.SmapMode mSmapMode;


    /**
     * Initializes a new instance of the <see cref="Smap"/> class.
     *
     * @param smapMode_
     *            Smap Mode to create a Smap Protocol object.
     * @param mlp
     *            The MLP.
     * @param isContinuousCall
     *            Stored inverted.
     */
    public Smap(SmapMode smapMode_, MlpCore mlp, boolean disconnectBlePostOperation, boolean isContinuousCall)
    {
        mSmapMode = smapMode_;
        mMlp = mlp;
        applicationMessageType = ApplicationMessageType.SmapApplicationMessage;
        this.disconnectBlePostOperation = disconnectBlePostOperation;
        this.isContinuousCall = !isContinuousCall;
    }

    /**
     * Loads the command control.
     *
     * @param smapMsg
     *            The smap message.
     * @param msgPayload
     *            The MSG payload.
     */
    private void LoadCommandControl(SmapMessage smapMsg, byte[] msgPayload) {
        // Bits 0 to 4 live in the low byte and the logical device bits in the high byte, so 0x200
        // is bit 1 and 0x400 is bit 2 of the second command control byte.
        final int COMMANDCONTROL_SPECIFIC_TO_CLUSTER_BIT = 0x01;//0000 0001
        final int COMMANDCONTROL_MANIFACTURER_SPECIFIC_BIT = 0x04;//0000 0100
        final int COMMANDCONTROL_COMMAND_DIRECTION_BIT = 0x08;//0000 1000
        final int COMMANDCONTROL_DISABLE_DEFAULT_RESPONSE_BIT = 0x10;//0001 0000
        final int COMMANDCONTROL_LOGICAL_DEVICE_BIT_1 = 0x200;//0000 0010 0000 0000
        final int COMMANDCONTROL_LOGICAL_DEVICE_BIT_2 = 0x400;//0000 0100 0000 0000

        // command control is two bytes, low byte first
        int commandByte2 = (msgPayload[2] & 0xFF) | ((msgPayload[3] & 0xFF) << 8);

        smapMsg.setCommandType((commandByte2 & COMMANDCONTROL_SPECIFIC_TO_CLUSTER_BIT) == 0x01 ? CommandType.SpecifictoCluster : CommandType.GeneralCommand);

        if ((commandByte2 & COMMANDCONTROL_MANIFACTURER_SPECIFIC_BIT) == COMMANDCONTROL_MANIFACTURER_SPECIFIC_BIT)
            smapMsg.setManufacturerSpecific(true);
        else
            smapMsg.setManufacturerSpecific(false);

        if ((commandByte2 & COMMANDCONTROL_COMMAND_DIRECTION_BIT) == COMMANDCONTROL_COMMAND_DIRECTION_BIT)
            smapMsg.setCommandDirection(CommandDirection.ServertoClient);
        else
            smapMsg.setCommandDirection(CommandDirection.ClienttoServer);

        if ((commandByte2 & COMMANDCONTROL_DISABLE_DEFAULT_RESPONSE_BIT) == COMMANDCONTROL_DISABLE_DEFAULT_RESPONSE_BIT)
            smapMsg.setDisableDefaultResponse(true);
        else
            smapMsg.setDisableDefaultResponse(false);


        // LogicalDevice1 is the result when neither device bit is set. The three checks below
        // overwrite each other, so the combined check must stay last or both bits would decode as
        // LogicalDevice3.
        smapMsg.setLogicalDeviceID(LogicalDevice.LogicalDevice1);

        if ((commandByte2 & COMMANDCONTROL_LOGICAL_DEVICE_BIT_1) == COMMANDCONTROL_LOGICAL_DEVICE_BIT_1)
            smapMsg.setLogicalDeviceID(LogicalDevice.LogicalDevice2);

        if ((commandByte2 & COMMANDCONTROL_LOGICAL_DEVICE_BIT_2) == COMMANDCONTROL_LOGICAL_DEVICE_BIT_2)
            smapMsg.setLogicalDeviceID(LogicalDevice.LogicalDevice3);

        if((commandByte2 & COMMANDCONTROL_LOGICAL_DEVICE_BIT_1) == COMMANDCONTROL_LOGICAL_DEVICE_BIT_1
                && ((commandByte2 & COMMANDCONTROL_LOGICAL_DEVICE_BIT_2) == COMMANDCONTROL_LOGICAL_DEVICE_BIT_2))
            smapMsg.setLogicalDeviceID(LogicalDevice.LogicalDevice4);

    }


    /**
     * Prepare command control.
     *
     * @param smapMsg
     *            The smap message.
     * @return System.byte[]
     */
    private byte[] PrepareCommandControl(SmapMessage smapMsg)
    {
        // This is the inverse of LoadCommandControl. Byte 0 starts from the command type value and
        // the flags are added to it, which equals OR-ing them only while that value leaves bits 2,
        // 3 and 4 clear.
        byte[] commandControl = new byte[2];
        commandControl[0] = smapMsg.getCommandType().getValue();
        if (smapMsg.getManufacturerSpecific())
        {
            commandControl[0] += 4;
        }
        if (smapMsg.getCommandDirection() == CommandDirection.ServertoClient)
        {
            commandControl[0] += 8;
        }
        if (smapMsg.getDisableDefaultResponse())
            commandControl[0] += 16;
        //use for logical device id
        if (smapMsg.getLogicalDeviceID() == LogicalDevice.LogicalDevice2)
        {        	
        	// Bit 1 of byte 1 is the 0x200 bit that LoadCommandControl reads back as
        	// LogicalDevice2.
        	commandControl[1] += 0x02;        	
        }
        else if (smapMsg.getLogicalDeviceID() == LogicalDevice.LogicalDevice3)
        {        	
        	commandControl[1] += 0x04;        	
        }
        else if (smapMsg.getLogicalDeviceID() == LogicalDevice.LogicalDevice4)
        {        	
        	// Setting both bits gives 0x06, which decodes as LogicalDevice4. LogicalDevice1 or a
        	// null device leaves byte 1 at zero.
        	commandControl[1] += 0x02;
        	commandControl[1] += 0x04;
        }
        return commandControl;
    }

    /**
     * Preparepayloads the specified smap message.
     *
     * @param smapMsg
     *            The smap message.
     * @return System.byte[]
     */
    private byte[] Preparepayload(SmapMessage smapMsg)
    {
        // The layout depends on applicationMessageType, which the last received fragment header
        // sets. A send therefore follows the format of the previous read, not a setting on the
        // message.
        RefObject<Integer> offset = new RefObject<>(0);
        byte[] smapframe;
        if (applicationMessageType == CommonEnum.ApplicationMessageType.SmapApplicationMessage)
        {
            // allocate buffer for payload+ object id(2)+command control(2)+sequence no(1)+command id(1)
            smapframe = new byte[smapMsg.getPayload().length + 6];
            // SMAP application layout: object id (2 bytes), command control (2), sequence number
            // (1), command id (1), then the payload. For example, a 10-byte payload gives a
            // 16-byte frame.
            CommonMethod.WriteUInt16(smapframe, offset, smapMsg.getObjectId());
            CommonMethod.WriteArray(smapframe, offset, PrepareCommandControl(smapMsg));
            smapframe[offset.argValue++] = smapMsg.getSequenceNo();
            smapframe[offset.argValue++] = smapMsg.getCommandId();
        }
        else
            smapframe = new byte[smapMsg.getPayload().length];

        CommonMethod.WriteArray(smapframe, offset, smapMsg.getPayload());//write application payload
        return smapframe;
    }


    /**
     * Reads the acknowledgement for the next request message.
     * Called only by SendSmapMessage internally.
     *
     * @param dataPayload
     *            The data payload.
     * @param FragmentType
     *            Fragment Type.
     * @param SmapFrameType
     *            The SMAP frame type.
     * @return The result of the operation {@link SmapErrorCode}
     */
    private SmapErrorCode ReadAckNextRequest(RefObject<byte[]> dataPayload, RefObject<FragmentType> FragmentType, RefObject<SmapFrameType> SmapFrameType) throws NoDataException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException, MlpException, TimeoutException {
        // The application type out value is discarded, but ReadSmapFragment still updates the
        // instance field from the header's Thrift bit.
        return ReadSmapFragment(dataPayload, FragmentType, SmapFrameType, new RefObject<ApplicationMessageType>(null));
    }


    /**
     * Reads one fragment from the MLP and returns only the payload data based on frame type.
     * The data read will be data payload, leaving out the Smap Frame Header byte.
     * Also updates the application message type of this instance from the header.
     *
     * @param dataPayload
     *            the data payload without the Frame Header byte.
     * @param FragmentType
     *            Fragment Type.
     * @param FrameType
     *            Frame Type.
     * @param applicationMessageType
     *            Application Message Type.
     * @return Smapprotocol Success Code.
     * @throws IllegalArgumentException
     *             Invalid Argument Exception.
     */
    private SmapErrorCode ReadSmapFragment(RefObject<byte[]> dataPayload, RefObject<FragmentType> FragmentType, RefObject<SmapFrameType> FrameType,
                                           RefObject<ApplicationMessageType> applicationMessageType) throws IllegalArgumentException, ArgumentOutOfRangeException, ArgumentNullException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, InterruptedException          {
        // Defaults are set before any read, so every early return leaves LastFragment, DataFrame
        // and a null payload behind. The application type out value is never changed after this
        // line; only the instance field records the Thrift bit.
        FragmentType.argValue = CommonEnum.FragmentType.LastFragment;
        FrameType.argValue = CommonEnum.SmapFrameType.DataFrame;
        applicationMessageType.argValue =  ApplicationMessageType.SmapApplicationMessage;
        dataPayload.argValue = null;

        //Read from Mlp// dataToUser reference type
        MlpMessage mlpMsg = mMlp.ReadMessage();

        if (null == mlpMsg)
            return SmapErrorCode.NullResponse;
        byte [] bytPayload = mlpMsg.Payload;
        // An empty payload is rejected here, so reading the header byte at index 0 below cannot go
        // out of range.
        if (null == bytPayload || bytPayload.length == 0)
            return SmapErrorCode.NullResponse;
        if (MlpMessageType.Application != mlpMsg.MsgType)
            return SmapErrorCode.InvalidMessageType;
        //Get the first byte from mlp payload as it contains required information
        byte bytPayloadHeader = bytPayload[0];

        //Get the Message type
        if ((bytPayloadHeader & 0x02) == 0x02)
        {
            FragmentType.argValue =CommonEnum.FragmentType.MoreFragment;
        }
        else
        {
            FragmentType.argValue = CommonEnum.FragmentType.LastFragment;
        }

        //Get thrift/smap message
        if ((bytPayloadHeader & 0x20) == 0x20)
        {
            this.applicationMessageType = CommonEnum.ApplicationMessageType.ThriftMessage;
        }
        else
        {
            this.applicationMessageType = CommonEnum.ApplicationMessageType.SmapApplicationMessage;
        }

        //Get the TerminateFrame, NextFrame, Ack or DataFrame
        byte bFrameType = (byte)((bytPayloadHeader & 0xFF)>>6);
        switch (bFrameType)
        {
            case 0:
                FrameType.argValue = CommonEnum.SmapFrameType.DataFrame;
                //Replicate collected data
                dataPayload.argValue = new byte[bytPayload.length - 1];
                System.arraycopy(bytPayload,1,dataPayload.argValue,0,bytPayload.length - 1);
                break;
            case 1:
                // Acknowledgement and NextFrame frames are header-only, so dataPayload stays null
                // for them.
                FrameType.argValue = CommonEnum.SmapFrameType.Acknowledgement;
                break;
            case 2:
                FrameType.argValue = CommonEnum.SmapFrameType.NextFrame;
                break;
            case 3:
                FrameType.argValue = CommonEnum.SmapFrameType.TerminateFrame;
                //Replicate collected data
                dataPayload.argValue = new byte[bytPayload.length - 1];
                System.arraycopy(bytPayload, 1, dataPayload.argValue, 0, bytPayload.length - 1);
                break;
            default:
                return SmapErrorCode.InvalidFrameType;
        }
        return SmapErrorCode.Success;
    }

    /**
     * Sends the acknowledgement for Fragmented Request message.
     *
     * @throws InterruptedException
     *             Interrupted exception.
     */
    private void SendNextFrameRequest() throws InterruptedException, MlpException, NoDataException, TimeoutException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException
    {
        //Convert ModeFrame bits to Byte
        byte bNextOrAck;
        // The master toggles the counter before asking for the next frame. The slave acknowledges
        // with the counter it already holds. The frame type getValue() must match the 2-bit codes
        // decoded in ReadSmapFragment.
        switch (mSmapMode)
        {
            case Master:
                SetFrameCounter();
                bNextOrAck = (byte)((CommonEnum.SmapFrameType.NextFrame.getValue() << 6) | FrameCounter);
                break;
            case Slave:
                bNextOrAck = (byte)((CommonEnum.SmapFrameType.Acknowledgement.getValue() << 6) | FrameCounter);
                break;
            default:
                // Any other mode sends a bare zero header byte, which the peer decodes as a last
                // data fragment with no data.
                bNextOrAck = 0;
                break;
        }
        SendSmapFragment(0, bNextOrAck, null);
    }

    /**
     * Sends one SMAP fragment.
     *
     * @param msgLength
     *            Unused.
     * @param frameBits
     *            The Frame bits.
     * @param payload
     *            The data to be send.
     * @throws InterruptedException
     *             Interrupted exception.
     */
    private void SendSmapFragment(int msgLength, byte frameBits, byte[] payload) throws InterruptedException, MlpException, NoDataException, TimeoutException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException              {
        byte[] smapfrag;
        //Merge the Calculated Header byte with payload
        if (applicationMessageType == ApplicationMessageType.ThriftMessage)
            frameBits += (byte)0x020;
        if (payload != null)
        {
            smapfrag = new byte[payload.length + 1];
            smapfrag[0] = frameBits;
            System.arraycopy(payload, 0, smapfrag, 1, payload.length);
        }
        else
        {
            // A null payload produces a one-byte, header-only fragment, as used for NextFrame and
            // Acknowledgement.
            smapfrag = new byte[] { frameBits };
        }

        //Construct MlpMessage to send
        MlpMessage mlpMessage = new MlpMessage();
        mlpMessage.Make(smapfrag);

        //Send MlpMessage
        mMlp.SendMessage(mlpMessage);
    }

    /**
     * Toggles the frame counter between 0 and 1.
     */
    private void SetFrameCounter()
    {
        // The counter only ever holds 0 or 1 and is placed in bit 0 of the fragment header.
        if (FrameCounter == 1)
        {
            FrameCounter = 0;
        }
        else
        {
            FrameCounter = 1;
        }
    }

    /**
     * Gets the connection.
     *
     * @return {@link com.telrarex.liberty.online.commsLibrary.interfaces.IConnection IConnection} Connection.
     */
    public IConnection GetConnection() {
        return mMlp.getConnection();
    }

    /**
     * Returns the opposite of the isContinuousCall passed to the constructor, and logs the value
     * at verbose level on every call.
     */
    public boolean IsContinuousCall() {
        Timber.v("isContinuousCall : %s",isContinuousCall);
        return isContinuousCall;
    }


    public boolean IsDisconnectBlePostOperation() {
        return disconnectBlePostOperation;
    }

    /**
     * Reads a message, collecting all its fragments.
     * Note: The call does not return until either Success or error occurs.
     *
     * @return {@link SmapMessage}
     * @throws IllegalArgumentException
     *             Invalid Argument Exception.
     * @throws InterruptedException
     *             Interrupted Exception.
     */
    public SmapMessage ReadSmapMessage() throws IllegalArgumentException,
            InterruptedException, ArgumentOutOfRangeException, ArgumentNullException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException {
        //Initialize FrameBits
        SmapMessage smapMessage = new SmapMessage();
        // The counter is reset for every message, so the first NextFrame request after a fresh
        // read carries counter 1.
        FrameCounter = 0;
        RefObject<Integer> offset = new RefObject<>(0);

        //Read first fragment
        RefObject<byte[]> outPayLoad = new RefObject<>(null);

        RefObject<FragmentType> fragmentType = new RefObject<>(null);

        RefObject<SmapFrameType> SmapFrameType = new RefObject<>(null);

        RefObject<CommonEnum.ApplicationMessageType> appType = new RefObject<>(null);

        SmapErrorCode result = ReadSmapFragment(outPayLoad, fragmentType, SmapFrameType, appType);

        if (SmapErrorCode.Success != result && SmapErrorCode.TerminateFrame != result)
            throw new SmapException(result, CommonMethod.msgFormat(
                    "Smap Protocol Error : {0}", result.toString()));

        byte[] smapPayload = outPayLoad.argValue;
        //Read multiple fragments.
        while (fragmentType.argValue != FragmentType.LastFragment
                && SmapFrameType.argValue != CommonEnum.SmapFrameType.TerminateFrame)
        {
            SendNextFrameRequest();
            result = ReadSmapFragment(outPayLoad, fragmentType, SmapFrameType, appType);
            if (SmapErrorCode.Success != result && SmapErrorCode.TerminateFrame != result)
                throw new SmapException(result, CommonMethod.msgFormat(
                        "Smap Protocol Error : {0}", result.toString()));
            // Header-only frames contribute nothing, so a message whose first frame carries no
            // data still builds up from the later data frames.
            if (outPayLoad.argValue != null)
                smapPayload = (smapPayload == null) ? outPayLoad.argValue
                        : CommonMethod.append(smapPayload, outPayLoad.argValue);
        }
        if (smapPayload == null)
            throw new SmapException(SmapErrorCode.NullResponse, CommonMethod.msgFormat(
                    "Smap Protocol Error : {0}", SmapErrorCode.NullResponse.toString()));
        // The format check uses the application type of the last fragment read. A SMAP application
        // payload needs its full 6-byte header.
        if (applicationMessageType == ApplicationMessageType.SmapApplicationMessage
                && smapPayload.length < 6)
            throw new SmapException(SmapErrorCode.InvalidFrameType, CommonMethod.msgFormat(
                    "Smap Protocol Error : {0}", SmapErrorCode.InvalidFrameType.toString()));
        if (applicationMessageType == ApplicationMessageType.SmapApplicationMessage)
        {
            smapMessage.setObjectId(CommonMethod.ReadUInt16(smapPayload, offset));//Object id
            // LoadCommandControl reads indices 2 and 3 directly, so the offset has to be advanced
            // past those two bytes by hand.
            LoadCommandControl(smapMessage, smapPayload);//Command Control
            offset.argValue += 2;
            smapMessage.setSequenceNo(smapPayload[offset.argValue++]);//sequence no
            smapMessage.setCommandId(smapPayload[offset.argValue++]);

        }
        // What is left after the header becomes the data. For example, a 10-byte SMAP payload
        // leaves 4 data bytes, and a Thrift payload is used whole.
        smapMessage.setPayload(CommonMethod.ReadArray(smapPayload, offset, smapPayload.length - offset.argValue));//data payload
        // Bytes 2 and 3 are copied whenever the payload has at least 4 bytes, even for Thrift
        // messages.
        if (smapPayload.length >= 4)
            smapMessage.setCommandControl(CommonMethod.ReadArray(smapPayload, 2, 2));
        return smapMessage;
    }


    /**
     * Sends the Smap message. Use SetSmapBufferSize for setting the
     * fragmentation limit.
     *
     * @param smapMsg
     *            The smap message.
     */
    public void SendSmapMessage(SmapMessage smapMsg) throws InterruptedException, MlpException, NoDataException, TimeoutException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException
    {
        //Initialize FrameBits
        FrameCounter = 0;
        // This read cursor is advanced by each ReadArray call, so consecutive fragments take
        // consecutive slices.
        RefObject<Integer> numofcharsRead = new RefObject<>(0);
        if (smapMsg == null || smapMsg.getPayload() == null) {
            throw new SmapException(
                    SmapErrorCode.NullRequest,
                    "SmapMessage or Payload can be null"
            );
        }

        byte[] smapframe = Preparepayload(smapMsg);
        Timber.v("SMAP APPLICATION PAYLOAD = %s",CommonMethod.bytesToHex(smapframe));
        int cntFrags = 0;
        // Each fragment carries mSmapMessageSize - 1 data bytes after its 1-byte header, rounded
        // up. Example: a 200-byte frame at size 96 makes (199 / 95) + 1 = 3 fragments of 95, 95
        // and 10 bytes. An empty Thrift frame gives (-1 / 95) + 1 = 1 fragment. Any size other
        // than 0 must be above 1, because the divisor is size minus 1.
        if (mSmapMessageSize != 0) {
            cntFrags = (smapframe.length - 1) / (mSmapMessageSize - 1) + 1;
        } else {
            // A size of 0 turns fragmentation off, and the whole frame goes out as a single
            // fragment.
            cntFrags = 1;//total number of frames to be sent
        }


        if (cntFrags == 1) {
            // A single fragment has a zero header: data frame type, no more-fragments bit and
            // counter 0.
            SendSmapFragment(cntFrags - 1, (byte) 0, smapframe);
        } else {
            while (cntFrags > 0) {
                byte bframeBits = 0;
                int msgLength = 0;
                if (cntFrags != 1) {
                    // The MoreFragment value shifted into bit 1 must match the 0x02 test in
                    // ReadSmapFragment. The counter goes in bit 0.
                    bframeBits = (byte) ((CommonEnum.FragmentType.MoreFragment.getValue() << 1) | FrameCounter);
                    msgLength = mSmapMessageSize - 1;
                } else {
                    bframeBits = (byte) FrameCounter;
                    // The last fragment carries whatever the earlier full-size fragments left
                    // over.
                    msgLength = smapframe.length - numofcharsRead.argValue;
                }
                SendSmapFragment(cntFrags - 1, bframeBits,
                        CommonMethod.ReadArray(smapframe, numofcharsRead,
                                msgLength));


                // After every fragment except the last, the peer's reply must be read before the
                // next fragment is sent. A failed read throws SmapException.
                if (cntFrags > 1) {
                    RefObject<byte[]> inPayLoad = new RefObject<>(null);
                    RefObject<CommonEnum.FragmentType> fragType = new RefObject<>(CommonEnum.FragmentType.MoreFragment);
                    RefObject<CommonEnum.SmapFrameType> frameType = new RefObject<>(CommonEnum.SmapFrameType.Acknowledgement);
                    SmapErrorCode readResult = ReadAckNextRequest(inPayLoad, fragType, frameType);
                    if (SmapErrorCode.Success != readResult)
                        throw new SmapException(readResult,
                                CommonMethod.msgFormat(
                                        "Smap Protocol Error : {0}", readResult.toString()));

                    if (frameType.argValue == CommonEnum.SmapFrameType.TerminateFrame) {
                        //Prepare the Data
                        RefObject<Integer> intOffSet = new RefObject<>(6);
                        SmapSendAck smapSendAck = new SmapSendAck();
                        smapSendAck.setFrameType(CommonEnum.SmapFrameType.TerminateFrame);
                        if (inPayLoad.argValue != null && inPayLoad.argValue.length >= intOffSet.argValue)
                            smapSendAck.setPayload(
                                    (CommonMethod.ReadArray(inPayLoad.argValue, intOffSet, inPayLoad.argValue.length - intOffSet.argValue)));
                        // the peer ended the exchange, so the rest of the message never goes out
                        throw new SmapException(SmapErrorCode.TerminateFrame,
                                CommonMethod.msgFormat(
                                        "Smap Protocol Error : {0}", SmapErrorCode.TerminateFrame.toString()));
                    } else {
                        // Toggling the counter after each acknowledged fragment makes consecutive
                        // fragments alternate bit 0.
                        SetFrameCounter();
                    }
                }
                cntFrags--;
            }
        }
        SmapSendAck smapSendAck = new SmapSendAck();
        smapSendAck.setFrameType(CommonEnum.SmapFrameType.Acknowledgement);
    }

    /**
     * Sets the size of the Smap Frame for Fragmentation.
     *
     * @param value
     *            The value.
     */
    public void SetSmapBufferSize(int value) {
        // The value is the whole fragment size including the 1-byte header. 0 disables
        // fragmentation. It applies to SendSmapMessage only.
        mSmapMessageSize = value;
    }

}

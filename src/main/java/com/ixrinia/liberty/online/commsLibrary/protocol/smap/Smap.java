/*
 * Sends and receives fragmented request/response messages over an MlpCore link. SendSmapMessage
 * builds a six-byte SMAP header plus body, or sends a Thrift body bare, and splits the result into
 * fragments that each start with one header byte. After every non-last fragment it waits for the
 * peer's reply and then toggles the one-bit FrameCounter. ReadSmapMessage reads fragments and
 * answers each non-last one with a NextFrame (master) or Acknowledgement (slave) frame, then joins
 * their bodies and decodes the SMAP header. Both reset FrameCounter, and each read stores the
 * decoded message kind in a field that later sends and decodes follow.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.CommandType.SpecifictoCluster;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.FragmentType.LastFragment;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.FragmentType.MoreFragment;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapErrorCode.NullRequest;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType.Acknowledgement;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType.DataFrame;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType.NextFrame;
import static com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType.TerminateFrame;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpException;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpMessage;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpMessageType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.ApplicationMessageType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.FragmentType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapErrorCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapFrameType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.SmapMode;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.ixrinia.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

/**
 * Header byte of every fragment as handled here: bits 6-7 hold the frame type (0 data, 1
 * acknowledgement, 2 next frame, 3 terminate), 0x20 marks a Thrift message, 0x2 marks more
 * fragments on reads, and the headers built here carry the frame counter in bit 0.
 */
public class Smap {

    /**
     * Master answers fragments with NextFrame frames and toggles the counter first; Slave answers
     * with Acknowledgement frames carrying the current counter.
     */
    private final SmapMode mSmapMode;
    private final MlpCore mMlp;
    private final boolean disconnectBlePostOperation;
    /**
     * Only stored and returned to callers; it is the inverse of the constructor's
     * firstWriteForBindingAndAuthenticationFrame flag.
     */
    private final boolean isContinuousCall;
    /**
     * Alternating bit, 0 or 1, OR-ed into the low bit of headers; reset to 0 at the start of each
     * send and read.
     */
    private int FrameCounter;
    /**
     * Largest fragment including its one header byte, so each non-last fragment carries size - 1
     * body bytes, 95 by default; 0 disables splitting.
     */
    private int mSmapMessageSize = 96;
    /**
     * Set from the 0x20 bit of every header read in ReadSmapFragment, including replies during a
     * send, and used by Preparepayload, SendSmapFragment and ReadSmapMessage, so a message's kind
     * follows the last frame received; starts as SmapApplicationMessage.
     */
    private ApplicationMessageType applicationMessageType;

    public Smap(SmapMode smapMode, MlpCore mlp, boolean disConnectBleFlag, boolean firstWriteForBindingAndAuthenticationFrame) {
        this.mSmapMode = smapMode;
        this.mMlp = mlp;
        applicationMessageType = ApplicationMessageType.SmapApplicationMessage;
        disconnectBlePostOperation = disConnectBleFlag;
        isContinuousCall = !firstWriteForBindingAndAuthenticationFrame;
    }

    /**
     * The flags come from message[2], the first command control byte after the 2-byte object id,
     * and the logical device from message[3], the second command control byte.
     * The logical device checks run in order, so a later match replaces an earlier one.
     */
    private void LoadCommandControl(SmapMessage smapMessage, byte[] message) {
        int value;
        // Bit 0x1 of the first control byte marks a cluster-specific command; 0x4, 0x8 and 0x10
        // below mark manufacturer-specific, server-to-client and disable-default-response. Every
        // flag is set in both branches, so nothing from a reused message object survives.
        int commandType = (message[2] & 0x1);
        if (commandType == 1) {
            smapMessage.setCommandType(SpecifictoCluster);
        } else {
            smapMessage.setCommandType(CommonEnum.CommandType.GeneralCommand);
        }

        int manufacturerSpecific = (message[2] & 0x4);
        if (manufacturerSpecific == 4) {
            smapMessage.setManufacturerSpecific(true);
        } else {
            smapMessage.setManufacturerSpecific(false);
        }

        int direction = (message[2] & 0x8);
        if (direction == 8) {
            smapMessage.setCommandDirection(CommonEnum.CommandDirection.ServertoClient);
        } else {
            smapMessage.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        }
        int disableResponse = (message[2] & 0x10);
        if (disableResponse == 16) {
            smapMessage.setDisableDefaultResponse(true);
        } else {
            smapMessage.setDisableDefaultResponse(false);
        }
        /*through this bit we have to find out whick logical device exchanged the
        message                                                       						  	    */
        smapMessage.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);
        value = (message[3] & 0x2);
        if (value == 2) {
            smapMessage.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice2);
        }
        value = (message[3] & 0x4);
        if (value == 4) {
            smapMessage.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice3);
        }
        // Example: message[3] = 0x06 first gives LogicalDevice2, then LogicalDevice3, and this
        // check ends on LogicalDevice4; 0x00 stays LogicalDevice1.
        value = (message[3] & 0x2);
        if (value == 2 && (value = (message[3] & 0x4)) == 4) {
            smapMessage.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice4);
        }
    }

    /**
     * Inverse of LoadCommandControl: byte 0 starts from the command type value and adds 0x4, 0x8
     * and 0x10 for the flags, so a server-to-client message with default response disabled gets
     * the type value + 0x18. The flags are added, not OR-ed, so the command type value must leave
     * those bits clear for the read side to decode them. Byte 1 gets 0x2, 0x4 or 0x06 for logical
     * devices 2, 3 and 4, and stays 0 for device 1.
     */
    private byte[] PrepareCommandControl(SmapMessage smapPayload) {
        byte[] cluster = new byte[2];
        cluster[0] = smapPayload.getCommandType().getValue();
        if (smapPayload.getManufacturerSpecific()) {
            cluster[0] = (byte) (cluster[0] + 0x4);
        }
        if (smapPayload.getCommandDirection() == CommonEnum.CommandDirection.ServertoClient) {
            cluster[0] = (byte) (cluster[0] + 0x8);
        }
        if (smapPayload.getDisableDefaultResponse()) {
            cluster[0] = (byte) (cluster[0] + 0x10);
        }
        if (smapPayload.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice2) {
            cluster[1] += 0x2;
        } else if (smapPayload.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice3) {
            cluster[1] += 0x4;
        } else if (smapPayload.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice4) {
            cluster[1] += 0x2;
            cluster[1] += 0x4;
        }
        return cluster;
    }

    /**
     * SMAP layout: two-byte object id, the two command control bytes, sequence number, command id,
     * then the body, so a 10-byte body yields 16 bytes. For Thrift messages the body alone is
     * used. The shared offset carries the write position from one step to the next.
     */
    private byte[] Preparepayload(SmapMessage smapMessage) {
        byte[] payload;
        RefObject<Integer> offset = new RefObject<>(0);
        if (applicationMessageType == ApplicationMessageType.SmapApplicationMessage) {
            payload = new byte[smapMessage.getPayload().length + 6];
            CommonMethod.WriteUInt16(payload, offset, smapMessage.getObjectId());
            CommonMethod.WriteArray(payload, offset, this.PrepareCommandControl(smapMessage));
            payload[offset.argValue++] = smapMessage.getSequenceNo();
            payload[offset.argValue++] = smapMessage.getCommandId();
        } else {
            payload = new byte[smapMessage.getPayload().length];

        }
        CommonMethod.WriteArray(payload, offset, smapMessage.getPayload());
        return payload;
    }

    /**
     * Reads the peer's reply to a sent fragment; the application-type out value is discarded, but
     * the field still updates from the reply header.
     */
    private SmapErrorCode ReadAckNextRequest(RefObject<byte[]> pdu, RefObject<FragmentType> fragmentType, RefObject<SmapFrameType> frameType) throws MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        RefObject<ApplicationMessageType> applicationMessageType = new RefObject<>(null);
        return this.ReadSmapFragment(pdu, fragmentType, frameType, applicationMessageType);
    }

    /**
     * Reads one MLP message and decodes its first byte. It returns NullResponse for a missing
     * message or an empty payload and InvalidMessageType for a non-application MLP message, and
     * otherwise Success. The applicationMessageType argument is only reset; the decoded kind goes
     * to the field of the same name.
     */
    private SmapErrorCode ReadSmapFragment(RefObject<byte[]> payload, RefObject<FragmentType> fragmentType, RefObject<SmapFrameType> frameType, RefObject<ApplicationMessageType> applicationMessageType) throws IllegalArgumentException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        int frState;
        SmapErrorCode errorCode = SmapErrorCode.Success;
        // Outputs are reset first so every early return leaves LastFragment, DataFrame and a null
        // payload.
        fragmentType.argValue = FragmentType.LastFragment;
        byte type;
        frameType.argValue = DataFrame;
        applicationMessageType.argValue = ApplicationMessageType.SmapApplicationMessage;
        payload.argValue = null;

        MlpMessage mlpMessage = this.mMlp.ReadMessage();
        if (mlpMessage == null) {
            return SmapErrorCode.NullResponse;
        }

        byte[] pdu = mlpMessage.Payload;

        if (pdu == null || pdu.length == 0) {
            return SmapErrorCode.NullResponse;
        }

        if (mlpMessage.MsgType != MlpMessageType.Application) {
            return SmapErrorCode.InvalidMessageType;
        }
        //First byte will contain frame type and last bit fragment type
        frState = pdu[0];
        int lastBitFragFlag;
        //Check If more Fragment
        lastBitFragFlag = pdu[0] & 0x2;
        if (lastBitFragFlag == 2) {
            fragmentType.argValue = FragmentType.MoreFragment;
        } else {
            fragmentType.argValue = FragmentType.LastFragment;
        }

        //Check for application message type
        lastBitFragFlag = pdu[0] & 0x20;
        if (lastBitFragFlag == 32) {
            this.applicationMessageType = ApplicationMessageType.ThriftMessage;
        } else {
            this.applicationMessageType = ApplicationMessageType.SmapApplicationMessage;
        }

        // frame type sits in the two top bits of the unsigned header byte
        type = (byte) ((frState & 0xFF) >> 6);

        switch (type) {

            // Data and terminate frames return the bytes after the header; acknowledgement and
            // next frames leave the payload null.
            case 0:
                frameType.argValue = DataFrame;
                payload.argValue = new byte[pdu.length - 1];
                System.arraycopy(pdu, 1, payload.argValue, 0, pdu.length - 1);
                break;
            case 1:
                frameType.argValue = Acknowledgement;
                break;
            case 2:
                frameType.argValue = NextFrame;
                break;
            case 3:
                frameType.argValue = TerminateFrame;
                payload.argValue = new byte[pdu.length - 1];
                System.arraycopy(pdu, 1, payload.argValue, 0, pdu.length - 1);
                break;
            default:
                errorCode = SmapErrorCode.InvalidFrameType;
                break;
        }

        return errorCode;
    }

    /**
     * Sends a one-byte frame asking for the next fragment. After ReadSmapMessage resets the
     * counter to 0, Master toggles before building each header, so its requests carry 1, 0, 1 and
     * so on. Slave never toggles, so its acknowledgements carry 0. Any other mode sends header
     * byte 0.
     */
    private void SendNextFrameRequest() throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        byte fragment;

        switch (this.mSmapMode) {
            case Master:
                //Send NextFram Message
                SetFrameCounter();
                fragment = (byte) ((SmapFrameType.NextFrame.getValue() << 6) | this.FrameCounter);
                break;
            case Slave:
                //Send Acknowledgement of first fragment
                fragment = (byte) ((Acknowledgement.getValue() << 6) | this.FrameCounter);
                break;
            default:
                fragment = 0;
                break;
        }
        this.SendSmapFragment(0, fragment, null);
    }

    /**
     * Puts the header byte in front of the body, or sends the header alone when the body is null,
     * and hands the result to MLP as one message. When the field says Thrift, 0x20 is added to the
     * header.
     */
    private void SendSmapFragment(int seqNo, byte smapType, byte[] payload) throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {

        byte smapfragment[];
        //Smap type CPN/NACK

        byte appType = smapType;
        //Application Message type  SmapApplicationMessage/TrhiftData
        if (this.applicationMessageType == ApplicationMessageType.ThriftMessage) {
            appType += 0x20;
            smapType = appType;
        }

        if (payload != null) {
            smapfragment = new byte[payload.length + 1];
            smapfragment[0] = smapType;
            System.arraycopy(payload, 0, smapfragment, 1, payload.length);
        } else {
            smapfragment = new byte[1];
            smapfragment[0] = smapType;
        }

        MlpMessage mlpSendMessage = new MlpMessage();
        mlpSendMessage.Make(smapfragment);
        this.mMlp.SendMessage(mlpSendMessage);
    }

    /**
     * Any value other than 1 becomes 1, so the counter settles into 0 and 1.
     */
    private void SetFrameCounter() {
        if (this.FrameCounter == 1) {
            this.FrameCounter = 0;
        } else {
            this.FrameCounter = 1;
        }
    }

    public IConnection GetConnection() {
        return this.mMlp.getConnection();
    }

    /**
     * Logs at verbose level on every call.
     */
    public boolean IsContinuousCall() {
        Timber.v("isContinuousCall : %s", isContinuousCall);
        return isContinuousCall;
    }

    public boolean IsDisconnectBlePostOperation() {
        return disconnectBlePostOperation;
    }

    /**
     * Reads a whole message, possibly spread over several fragments, and throws SmapException for
     * any read error or for an empty result.
     */
    public SmapMessage ReadSmapMessage() throws IllegalArgumentException, InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        SmapMessage smapMessage = new SmapMessage();
        byte[] payload = null;
        RefObject<FragmentType> fragmentType = new RefObject<>(null);
        RefObject<SmapFrameType> frameType = new RefObject<>(null);
        RefObject<ApplicationMessageType> applicationMessageType = new RefObject<>(null);
        RefObject<byte[]> pdu = new RefObject<>(null);
        this.FrameCounter = 0;

        SmapErrorCode smapErrorCode = this.ReadSmapFragment(pdu, fragmentType, frameType, applicationMessageType);
        if (smapErrorCode == SmapErrorCode.Success || smapErrorCode == SmapErrorCode.TerminateFrame) {
            payload = pdu.argValue;
        } else {
            throw new SmapException(smapErrorCode, CommonMethod.msgFormat("Smap Protocol Error : {0}", smapErrorCode.toString()));
        }

        // Stops on the last fragment or on a terminate frame. Each turn asks for the next fragment
        // and appends its body; acknowledgement or next frames received here add nothing because
        // their payload is null.
        while (fragmentType.argValue != LastFragment && frameType.argValue != TerminateFrame) {
            this.SendNextFrameRequest();
            smapErrorCode = this.ReadSmapFragment(pdu, fragmentType, frameType, applicationMessageType);
            if (smapErrorCode != SmapErrorCode.Success && smapErrorCode != SmapErrorCode.TerminateFrame) {
                throw new SmapException(smapErrorCode, CommonMethod.msgFormat("Smap Protocol Error : {0}", smapErrorCode.toString()));
            }
            if (pdu.argValue != null) {
                payload = CommonMethod.append(payload, pdu.argValue);
            }
        }

        // Reached when no frame carried a body, for example a lone acknowledgement as the first
        // frame.
        if (payload == null) {
            throw new SmapException(SmapErrorCode.NullResponse, CommonMethod.msgFormat("Smap Protocol Error : {0}", SmapErrorCode.NullResponse.toString()));
        }

        RefObject<Integer> offset = new RefObject<>(0);
        // Layout [id, id, ctl, ctl, seq, cmd, body...]. LoadCommandControl reads bytes 2-3
        // directly, so the offset is advanced past them by hand. Fewer than 6 bytes throws
        // InvalidMessageType.
        if (this.applicationMessageType == ApplicationMessageType.SmapApplicationMessage) {
            if (payload.length < 6) {
                throw new SmapException(SmapErrorCode.InvalidMessageType, CommonMethod.msgFormat("Smap Protocol Error : {0}", SmapErrorCode.InvalidMessageType.toString()));
            }
            smapMessage.setObjectId(CommonMethod.ReadUInt16(payload, offset));
            this.LoadCommandControl(smapMessage, payload);
            offset.argValue += 2;
            smapMessage.setSequenceNo(payload[offset.argValue++]);
            smapMessage.setCommandId(payload[offset.argValue++]);
        }
        smapMessage.setPayload(CommonMethod.ReadArray(payload, offset, payload.length - offset.argValue));
        // Raw bytes 2-3 are kept as command control whenever at least 4 bytes exist, also for
        // Thrift messages, where they are body bytes.
        if (payload.length >= 4) {
            smapMessage.setCommandControl(CommonMethod.ReadArray(payload, 2, 2));
        }

        return smapMessage;
    }

    /**
     * Sends one message, fragmenting it to mSmapMessageSize. A null message or payload throws
     * NullRequest, and a terminate reply or a failed reply read throws SmapException.
     */
    public void SendSmapMessage(SmapMessage smapMessage) throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        this.FrameCounter = 0;

        RefObject<Integer> offset = new RefObject<>(0);
        if (smapMessage == null || smapMessage.getPayload() == null) {
            throw new SmapException(NullRequest, "SmapMessage or Payload can be null");
        }

        byte[] applicationPayload = this.Preparepayload(smapMessage);
        Timber.v("SMAP APPLICATION PAYLOAD = %s", CommonMethod.bytesToHex(applicationPayload));
        // Example with size 96: each fragment holds 95 body bytes, so 200 bytes give (199 / 95) +
        // 1 = 3 fragments of 95, 95 and 10. A 95-byte payload gives 1 and 96 bytes give 2. An
        // empty Thrift body gives (-1 / 95) + 1 = 1 because Java division truncates toward zero.
        // The size must be 0 or at least 2, since 1 makes the divisor 0.
        int noOfFrags = this.mSmapMessageSize != 0 ? ((applicationPayload.length - 1) / (this.mSmapMessageSize - 1)) + 1 : 1;
        //For more than a fragment, each from other than the last one is little smaller than maximum size due to Fragment number was also required to be sent in that query.
        if (noOfFrags == 1) {
            // Header 0 means data frame, last fragment, counter 0, with 0x20 added for Thrift.
            SendSmapFragment(noOfFrags - 1, (byte) 0, applicationPayload);
        } else {
            //if the message is fragmented then  
            while (noOfFrags > 0) {
                byte smapHeaderFragment;
                byte[] fragmentSmapPayload;
                // Non-last fragments carry the more-fragments value shifted to bit 1 plus the
                // counter; the last fragment takes whatever remains and carries only the counter.
                if (noOfFrags != 1) {
                    smapHeaderFragment = (byte) ((MoreFragment.getValue() << 1) | this.FrameCounter);
                    fragmentSmapPayload = CommonMethod.ReadArray(applicationPayload, offset, this.mSmapMessageSize - 1);
                } else {
                    smapHeaderFragment = (byte) this.FrameCounter;
                    fragmentSmapPayload = CommonMethod.ReadArray(applicationPayload, offset, applicationPayload.length - offset.argValue);
                }
                SendSmapFragment(noOfFrags - 1, smapHeaderFragment, fragmentSmapPayload);

                // The peer's reply must arrive before the next fragment goes out, and any
                // non-terminate reply lets sending go on. The read also sets
                // applicationMessageType from the reply header, which decides the 0x20 bit of
                // later fragments.
                if (noOfFrags > 1) {
                    RefObject<byte[]> pdu = new RefObject<>(null);
                    // These starting values are overwritten at once by ReadSmapFragment.
                    RefObject<FragmentType> fragmentType = new RefObject<>(MoreFragment);
                    RefObject<SmapFrameType> frameType = new RefObject<>(Acknowledgement);
                    SmapErrorCode smapErrorCode = this.ReadAckNextRequest(pdu, fragmentType, frameType);
                    if (smapErrorCode != SmapErrorCode.Success) {
                        throw new SmapException(smapErrorCode, CommonMethod.msgFormat("Smap Protocol Error : {0}", smapErrorCode.toString()));
                    } else if (frameType.argValue == TerminateFrame) {
                        offset.argValue = 6;

                        SmapSendAck ack = new SmapSendAck();
                        ack.setFrameType(TerminateFrame);
                        if (pdu.argValue != null && pdu.argValue.length >= offset.argValue) {
                            ack.setPayload(CommonMethod.ReadArray(pdu.argValue, offset, pdu.argValue.length - offset.argValue));
                        }
                        // the peer ended the exchange, so the rest of the message never goes out
                        throw new SmapException(SmapErrorCode.TerminateFrame, CommonMethod.msgFormat("Smap Protocol Error : {0}", SmapErrorCode.TerminateFrame.toString()));
                    }
                    // Toggled only after a good reply, so fragments go out with counters 0, 1, 0
                    // and so on.
                    this.SetFrameCounter();
                }
                noOfFrags--;
            }

        }
        SmapSendAck ack = new SmapSendAck();
        ack.setFrameType(Acknowledgement);
    }

    /**
     * Takes effect on the next SendSmapMessage; the value includes the header byte, and 0 sends
     * every payload as one fragment.
     */
    public void SetSmapBufferSize(int mtuSize) {
        this.mSmapMessageSize = mtuSize;
    }
}

package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

/**
 * Contains data to be sent / read from the server. This message contains only the Smap Modbus data. Smap Protocol
 * Related fields have been abstracted from this class.
 */
public class SmapMessage {

    /**
     * The object id occupies the first two bytes of a SMAP application frame. It is neither sent
     * nor read for Thrift messages.
     */
    private int ObjectId;

    /**
     * Gets or sets the command type, general or specific to the cluster.
     */
    private CommonEnum.CommandType commandType = CommonEnum.CommandType.values()[0];

    /**
     * Gets or sets a value indicating whether the manufacturer specific.
     */
    private boolean ManufacturerSpecific;

    /**
     * Gets or sets the command direction client to server or server to client
     */
    private CommonEnum.CommandDirection CommandDirection;

    /**
     * Gets or sets a value indicating whether the disable default response.
     */
    private boolean DisableDefaultResponse;

    /**
     * Gets or sets the raw command control bytes.
     * Set when a message is read; not used when sending.
     */
    private byte[] CommandControl;

    /**
     * Gets or sets the Data array.
     */
    private byte[] Payload;


    /**
     * The sequence number is byte 4 of the SMAP application header.
     */
    private byte SequenceNo;

    /**
     * The command id is byte 5 of the SMAP application header.
     */
    private byte CommandId;

    /**
     * The logical device id is null until set. On send, null or LogicalDevice1 both leave the
     * device bits clear. Every read message gets a non-null value.
     */
    private CommonEnum.LogicalDevice LogicalDeviceID;
    
    //Getters

    public final int getObjectId() {
        return ObjectId;
    }

    public final CommonEnum.CommandType getCommandType() {
        return commandType;
    }

    public final boolean getManufacturerSpecific() {
        return ManufacturerSpecific;
    }

    /**
     * The direction is null until set. On send, any value other than ServertoClient leaves the
     * direction bit clear.
     */
    public final CommonEnum.CommandDirection getCommandDirection() {
        return CommandDirection;
    }

    public final boolean getDisableDefaultResponse() {
        return DisableDefaultResponse;
    }

    /**
     * The command control bytes are null on messages built for sending, and on read payloads
     * shorter than 4 bytes.
     */
    public final byte[] getCommandControl() {
        return CommandControl;
    }

    public final byte[] getPayload() {
        return Payload;
    }

    public final byte getSequenceNo() {
        return SequenceNo;
    }

    public final byte getCommandId() {
        return CommandId;
    }

    public final CommonEnum.LogicalDevice getLogicalDeviceID() {
        return LogicalDeviceID;
    }


    //Setters

    public final void setObjectId(int value) {
        ObjectId = value;
    }

    public final void setCommandType(CommonEnum.CommandType value) {
        commandType = value;
    }

    public final void setManufacturerSpecific(boolean value) {
        ManufacturerSpecific = value;
    }

    public final void setCommandDirection(CommonEnum.CommandDirection value) {
        CommandDirection = value;
    }

    public final void setDisableDefaultResponse(boolean value) {
        DisableDefaultResponse = value;
    }

    public final void setCommandControl(byte[] value) {
        CommandControl = value;
    }

    /**
     * SendSmapMessage throws SmapException with NullRequest when the payload is null.
     */
    public final void setPayload(byte[] value) {
        Payload = value;
    }

    public final void setSequenceNo(byte value)
    {
        SequenceNo = value;
    }

    public final void setCommandId(byte value)
    {
        CommandId = value;
    }

    public final void setLogicalDeviceID(CommonEnum.LogicalDevice value)
    {
        LogicalDeviceID = value;
    }

}

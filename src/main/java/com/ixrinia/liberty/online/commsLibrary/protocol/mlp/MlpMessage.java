/*
 * Mutable pair of a message type and payload bytes that MlpCore sends and fills on read. Each
 * constructor and method sets both fields: the no-argument form and Clear give ProtocolControl
 * with a null payload, the byte-array constructor gives Operation, and Make gives Application.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public class MlpMessage {

    public MlpMessageType MsgType;
    public byte[] Payload;

    public MlpMessage() {
        MsgType = MlpMessageType.ProtocolControl;
        Payload = null;
    }

    public MlpMessage(MlpMessageType msgType,
               byte[] payload)
    {
        MsgType = msgType;
        Payload = payload;
    }

    public MlpMessage(byte[] applicationPayload)
    {
        MsgType = MlpMessageType.Operation;
        Payload = applicationPayload;
    }

    public void Clear()
    {
        MsgType = MlpMessageType.ProtocolControl;
        Payload = null;
    }

    public void Make(byte[] buf)
    {
        MsgType = MlpMessageType.Application;
        Payload = buf;
    }
}

/*
 * Message types with the byte each carries on the wire, declared in byte order 0 to 5; toString
 * returns the stored name.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import androidx.annotation.NonNull;

public enum MlpMessageType
{

    ProtocolControl("ProtocolControl", (byte) 0),
    Operation("Operation", (byte) 1),
    Application("Application", (byte) 2),
    Zcl("Zcl", (byte) 3),
    Dlms("Dlms", (byte) 4),
    PasswordClearance("PasswordClearance", (byte) 5);

    private final String stringValue;
    private final byte intValue;

    private MlpMessageType(String toString, byte  value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * Indexes values() by the byte, which works because each constant's position equals its wire
     * byte; bytes outside 0..5, including negative ones, throw ArrayIndexOutOfBoundsException.
     */
    public static MlpMessageType get(byte byteValue) {
        return MlpMessageType.values()[byteValue];
    }

    /**
     * Returns true for every constant; a null argument throws NullPointerException at
     * value.name().
     */
    public static boolean isValidEnum(MlpMessageType value){
        for (MlpMessageType avtMsgType : values()) {
            if(avtMsgType.name().equals(value.name())){
                return true;
            }
        }
        return false;
    }

    public byte getValue() {
        return intValue;
    }

    @Override
    @NonNull
    public String toString() {
        return stringValue;
    }
}

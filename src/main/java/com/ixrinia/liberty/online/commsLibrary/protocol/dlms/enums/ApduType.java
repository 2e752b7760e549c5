/*
 * Lists six APDU ciphering and signing kinds with byte codes 0 to 5; each constructor registers
 * its constant in a lazily created map that forValue reads to turn a byte back into a constant.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import java.util.HashMap;

public enum ApduType
{
	Service_Specific_Glo_Ciphering ((byte)0),
	Service_Specific_Ded_Ciphering ((byte)1),
	General_Glo_Ciphering ((byte)2),
	General_Ded_Ciphering ((byte)3),
	General_Ciphering ((byte)4),
	General_Signing ((byte)5);

	public static final int SIZE = 8;
	private byte byteValue;

    ApduType(byte byteValue) {
        this.byteValue = byteValue;
        getMappings().put(byteValue, this);
    }

    private static HashMap<Byte, ApduType> mappings;

    private static HashMap<Byte, ApduType> getMappings() {
        if (mappings == null) {
            synchronized (ApduType.class) {
                if (mappings == null) {
                    mappings = new HashMap<Byte, ApduType>();
                }
            }
        }
        return mappings;
    }

    public static ApduType forValue(byte value) {
        // Returns null for a byte with no constant, such as 6 or -1.
        return getMappings().get(value);
    }

    public byte getValue() {
        return byteValue;
    }
}

package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

/**
 * One A-XDR value: its type tag, its length and its bytes (for arrays and structures the bytes
 * start with the tag). HexValue is the bytes as hex text.
 */
public class VarValue {
    public DataEnums.DataType Type;
    public int Length;
    public byte[] pValue;
    private String HexValue;

    public byte[] getValue() {
        return pValue;
    }

    public void setHexValue(String hexValue) {
        this.HexValue = hexValue;
    }
}

package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

/**
 * Output of one COSEM request; the subclass decides which decoded fields it carries.
 */
public class DlmsOut {
    public DataEnums.ClassId class_id;
    public byte AttributeId;
}

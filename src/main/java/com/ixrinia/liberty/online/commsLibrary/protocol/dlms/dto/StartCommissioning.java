/*
 * Start-commissioning parameters: site identifier as text and as bytes, antenna type, and
 * installation inactivity timeout.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class StartCommissioning {
    public String SiteIdentifierStr;
    public byte[] SiteIdentifier;
    public DataEnums.WANAntennaType Antenna_Type;
    public short InstallationInactivityTimeout;
}

/*
 * WAN module method call: request identifier, method length, and start or end commissioning
 * content.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class WANModuleMethod {
    public short requestIdentifier;
    public int methodLength;
    public StartCommissioning startCommissioning;
    public EndCommissioning endCommissioning;
}

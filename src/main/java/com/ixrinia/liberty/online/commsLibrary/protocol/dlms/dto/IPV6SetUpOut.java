/*
 * Output type with no fields beyond the class id and attribute id of DlmsOut.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class IPV6SetUpOut extends DlmsOut {
}

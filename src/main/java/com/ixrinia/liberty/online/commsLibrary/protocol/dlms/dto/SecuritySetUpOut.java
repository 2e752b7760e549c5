/*
 * Output type carrying only DlmsOut's class id and attribute id.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class SecuritySetUpOut extends DlmsOut {
}

/*
 * Output type adding nothing to the class id and attribute id of DlmsOut.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DataOut extends DlmsOut {
}

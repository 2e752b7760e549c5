/*
 * Switch block: version, switch status and the switch-off reason as raw undecoded bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class MeterDataSupplySwitchInformationOut extends DlmsOut {
    public Short version;
    public DataEnums.SwitchStatus switch_status;
    public byte[] switch_off_reason;
}

package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

/**
 * One counter of the meter (mode changes, parameter transactions, ...).
 */
public class CounterDetails {
    public DataEnums1.CounterType Counter_Type;
    public Integer Counter_Value;
}

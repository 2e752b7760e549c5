/*
 * One counter entry: its type and a boxed value that may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class Counter_Detail {
    public DataEnums1.CounterType Counter_Type;
    public Integer Counter_Value;
}

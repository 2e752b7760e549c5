package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * One counter of the meter (mode changes, parameter transactions, ...).
 */
public class CounterDetails {
    public Integer Counter_Type;
    public Integer Counter_Value;
}

package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * The meter's token history, newest first.
 */
public class MeterDataUtrnHistory {
    public Short version;
    public UtrnInfo[] utrn_information;
    public String timestamp;
}

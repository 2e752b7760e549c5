/*
 * Consumer profile row found in LTCTVerifyOTPResponse, with every field except the numeric
 * consumerid held as a string.
 */
package com.zalberel.webAPI.model;

public class LTCTUserInfo
{
    public int consumerid;
    public String name;
    public String metertype;
    public String consumerno;
    public String meterno;
    public String mobileno;
    public String address;
    public String email;
    public String tariffcode;
    public String connectionstatus;
    public String accountingmode;
}

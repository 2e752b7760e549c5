/*
 * Plain record of one connection's identity and meter details as public fields, all text except
 * the int consumerid.
 */
package com.zalberel.webAPI.model;

public class ConsumerConnections {
    public int consumerid;
    public String kno;
    public String name;
    public String mobile;
    public String accountingmode;
    public String meterno;
    public String metertype;
    public String isnetmeter;
    public String billingunit;
}

/*
 * One bill row of public fields. Amounts are doubles and dates stay text. Names are lowercase or
 * snake_case and map to keys as written.
 */
package com.zalberel.webAPI.model;

public class BillResponseData {
    public String consumerno;
    public int consumer_id;
    public int consumption;
    public String billnumber;
    public double amount;
    public String billmonthyear;
    public String billurl;
    public double billinstallmentamountdeducted;
    public double rebate;
    public double govtsubsidy;
    public double interestonsecurity;
    public String billtype;
}

/*
 * One customer and meter record, as Gson fills it: with no @SerializedName, each public field
 * binds to the JSON key with exactly its name, such as "consumerid". Most values, including
 * balances, amounts and date-times, are kept as strings, so callers must parse them before doing
 * any arithmetic.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class CustomerDetailsResponseData implements Serializable {
    public int consumerid;
    public String name;
    public String email;
    public String address;
    public String meterno;
    public String mobileno;
    public String sactionedload;
    public String metertype;
    public String tariffcode;
    public String isnetmeter;
    public String monthlyavg;
    public String billingunit;
    public String consumerno;
    public String highestinpart12month;
    public String connectionstatus;
    public String connectionstatusdatetime;
    /**
     * A primitive boolean, so a missing key leaves it false rather than null, just as for
     * billpaymentallowed and enableoldprocess.
     */
    public boolean debtpaymentallowed;
    public String communicationlastdatetime;
    public String currentbalance;
    public String currentbalancedate;
    public String billamount;
    public String billamountbeforeduedate;
    public String billamountafterduedate;
    public String billduedate;
    public String arrearbalance;
    public String arrearbalancedatetime;
    public String monthopeningbalance;
    public String monthopeningbalancedatetime;
    public String defermentbalance;
    public String defermentbalancedatetime;
    public String lastrechargeamount;
    public String lastrechargedatetime;
    public boolean billpaymentallowed;
    public String switchstatus;
    public String communicationstatus;
    /**
     * Primitive doubles stay 0.0 when their key is absent, unlike the amount fields above, which
     * stay null.
     */
    public double interestonsecurity;
    public String interestonsecmonth;
    public String prepayrebatemonth;
    public double rebate;
    public String govtsubsidymonth;
    public double govtsubsidyvalue;
    public boolean enableoldprocess;
    /**
     * Held as an int flag, not a boolean, so a JSON value of 1 binds while true would fail to
     * parse.
     */
    public int iscreditmeter;
}

/*
 * Holds a registration id and six fixed amount slots, set either all at once through the
 * seven-argument constructor or one at a time through setters. Amounts are strings, and nothing
 * here parses, orders or validates them.
 */
package com.zalberel.webAPI.model;

public class ConsumerQuickRechargeSettings {
    private long AppRegistrationID;
    private String Amount1;
    private String Amount2;
    private String Amount3;
    private String Amount4;
    private String Amount5;
    private String Amount6;

    public ConsumerQuickRechargeSettings(long appRegistrationID, String amount1, String amount2, String amount3, String amount4, String amount5, String amount6) {
        // The parameter names differ from the fields only in the case of the first letter, and
        // Java names are case-sensitive, so these bare assignments write the fields without
        // needing this.
        AppRegistrationID = appRegistrationID;
        Amount1 = amount1;
        Amount2 = amount2;
        Amount3 = amount3;
        Amount4 = amount4;
        Amount5 = amount5;
        Amount6 = amount6;
    }

    /**
     * The no-argument form leaves the id at 0 and all six amounts null, to be filled in through
     * the setters.
     */
    public ConsumerQuickRechargeSettings() {
    }

    public String getAmount1() {
        return Amount1;
    }

    public String getAmount2() {
        return Amount2;
    }

    public String getAmount3() {
        return Amount3;
    }

    public String getAmount4() {
        return Amount4;
    }

    public String getAmount5() {
        return Amount5;
    }

    public String getAmount6() {
        return Amount6;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAmount1(String amount1) {
        Amount1 = amount1;
    }

    public void setAmount2(String amount2) {
        Amount2 = amount2;
    }

    public void setAmount3(String amount3) {
        Amount3 = amount3;
    }

    public void setAmount4(String amount4) {
        Amount4 = amount4;
    }

    public void setAmount5(String amount5) {
        Amount5 = amount5;
    }

    public void setAmount6(String amount6) {
        Amount6 = amount6;
    }

    public void setAppRegistrationID(long appRegistrationID) {
        AppRegistrationID = appRegistrationID;
    }
}

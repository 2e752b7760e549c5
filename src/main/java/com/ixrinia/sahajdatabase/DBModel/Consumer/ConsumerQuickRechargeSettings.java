/*
 * Plain holder keyed by the registration ID, with six amount strings, each behind its own getter
 * and setter. The class never parses or checks the amounts, so any string, or null, is stored and
 * returned as given.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * The six quick recharge amounts of one registration, one row per AppRegistrationID (column _id).
 */
public class ConsumerQuickRechargeSettings {
    private long AppRegistrationID;
    /**
     * Kept as text: a value such as "100" stays a String and is never converted to a number here.
     */
    private String Amount1;
    private String Amount2;
    private String Amount3;
    private String Amount4;
    private String Amount5;
    private String Amount6;

    /**
     * Leaves the key at 0 and every amount null.
     */
    public ConsumerQuickRechargeSettings() {
    }

    /**
     * Arguments follow field order; the six amounts share one type, so swapping two of them still
     * compiles but puts the values in the wrong slots.
     */
    public ConsumerQuickRechargeSettings(long AppRegistrationID, String Amount1, String Amount2, String Amount3, String Amount4, String Amount5, String Amount6) {
        this.AppRegistrationID = AppRegistrationID;
        this.Amount1 = Amount1;
        this.Amount2 = Amount2;
        this.Amount3 = Amount3;
        this.Amount4 = Amount4;
        this.Amount5 = Amount5;
        this.Amount6 = Amount6;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    /**
     * ConsumerQuickRechargeSettingsDao also calls this after an insert to write the new row ID
     * back.
     */
    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public String getAmount1() {
        return Amount1;
    }

    public void setAmount1(String Amount1) {
        this.Amount1 = Amount1;
    }

    public String getAmount2() {
        return Amount2;
    }

    public void setAmount2(String Amount2) {
        this.Amount2 = Amount2;
    }

    public String getAmount3() {
        return Amount3;
    }

    public void setAmount3(String Amount3) {
        this.Amount3 = Amount3;
    }

    public String getAmount4() {
        return Amount4;
    }

    public void setAmount4(String Amount4) {
        this.Amount4 = Amount4;
    }

    public String getAmount5() {
        return Amount5;
    }

    public void setAmount5(String Amount5) {
        this.Amount5 = Amount5;
    }

    public String getAmount6() {
        return Amount6;
    }

    public void setAmount6(String Amount6) {
        this.Amount6 = Amount6;
    }
}

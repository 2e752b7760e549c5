/*
 * Holds one row of the token month table as a plain mutable object whose fields are set through
 * setters or the nine-argument constructor and read back through getters. Id is the only boxed
 * field and stays null until a key is set or the DAO assigns a row id on insert; with the no-arg
 * constructor the booleans start false and year and appRegistrationId start at 0.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class TokenMonthInfoTable {

    private Long Id;
    boolean isServerRequested;
    boolean hasData;
    String meterNumber;
    public void setId(Long id) {
        Id = id;
    }
    /**
     * setServerRequested and setIsServerRequested write the same field, as do setCompleteData and
     * setIsCompleteData, so either name has the same effect.
     */
    public void setServerRequested(boolean serverRequested) {
        isServerRequested = serverRequested;
    }

    public void setIsServerRequested(boolean isServerRequested) {
        this.isServerRequested = isServerRequested;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        this.appRegistrationId = appRegistrationId;
    }
    public void setIsCompleteData(boolean isCompleteData) {
        this.isCompleteData = isCompleteData;
    }

    public void setCompleteData(boolean completeData) {
        isCompleteData = completeData;
    }

    /**
     * isServerRequested and getIsServerRequested return the same field; likewise isHasData with
     * getHasData and isCompleteData with getIsCompleteData.
     */
    public boolean isServerRequested() {
        return isServerRequested;
    }

    public boolean isHasData() {
        return hasData;
    }


    public boolean isCompleteData() {
        return isCompleteData;
    }

    String key;

    public TokenMonthInfoTable(){

    }

    public String getKey() {
        return key;
    }
    String month;

    int year;

    long appRegistrationId;
    boolean isCompleteData;

    /**
     * Argument order matches the table's column order, which the DAO's readEntity relies on when
     * it passes cursor values by position.
     */
    public TokenMonthInfoTable(Long Id, boolean isServerRequested, boolean hasData, String meterNumber, String key, String month, int year, long appRegistrationId, boolean isCompleteData) {
        this.Id = Id;
        this.isServerRequested = isServerRequested;
        this.hasData = hasData;
        this.meterNumber = meterNumber;
        this.key = key;
        this.month = month;
        this.year = year;
        this.appRegistrationId = appRegistrationId;
        this.isCompleteData = isCompleteData;
    }



    public String getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public long getAppRegistrationId() {
        return appRegistrationId;
    }

    public boolean getIsCompleteData() {
        return isCompleteData;
    }




    public Long getId() {
        return Id;
    }

    public boolean getIsServerRequested() {
        return isServerRequested;
    }

    public boolean getHasData() {
        return hasData;
    }

    public String getMeterNumber() {
        return meterNumber;
    }
}

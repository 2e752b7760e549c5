/*
 * Holds one record that links a primary app registration to a secondary one, with the secondary
 * user's status code, phone number, name, a last-updated string and an AppRequestRegId. Values
 * come from the seven-argument constructor or from individual setters, and nothing is validated or
 * converted.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class SecondaryConsumerInfoTable {
    private long PrimaryAppRegistrationID;
    private long SecondaryAppRegistrationID;
    private int SecondaryUserStatus;
    /**
     * Kept as an unparsed string; no date format is enforced.
     */
    private String LastUpdatedOn;
    /**
     * Phone numbers are stored as text, so leading zeros or a plus sign survive unchanged.
     */
    private String PhoneNo;
    private String Name;
    private long AppRequestRegId;
    /**
     * All three long identifiers and the status start at zero and the three strings at null.
     */
    public SecondaryConsumerInfoTable() {
    }
    /**
     * Arguments are positional: AppRequestRegId comes last, not first. PrimaryAppRegistrationID
     * and SecondaryAppRegistrationID are adjacent longs, so swapping them compiles without error.
     */
    public SecondaryConsumerInfoTable(long PrimaryAppRegistrationID,
            long SecondaryAppRegistrationID, int SecondaryUserStatus,
            String LastUpdatedOn, String PhoneNo, String Name, long AppRequestRegId) {
        this.PrimaryAppRegistrationID = PrimaryAppRegistrationID;
        this.SecondaryAppRegistrationID = SecondaryAppRegistrationID;
        this.SecondaryUserStatus = SecondaryUserStatus;
        this.LastUpdatedOn = LastUpdatedOn;
        this.PhoneNo = PhoneNo;
        this.Name = Name;
        this.AppRequestRegId = AppRequestRegId;
    }
    public long getAppRequestRegId() {
        return this.AppRequestRegId;
    }
    public String getLastUpdatedOn() {
        return this.LastUpdatedOn;
    }
    public String getName() {
        return this.Name;
    }
    public String getPhoneNo() {
        return this.PhoneNo;
    }
    public long getPrimaryAppRegistrationID() {
        return this.PrimaryAppRegistrationID;
    }
    public long getSecondaryAppRegistrationID() {
        return this.SecondaryAppRegistrationID;
    }
    public int getSecondaryUserStatus() {
        return this.SecondaryUserStatus;
    }
    public void setAppRequestRegId(long AppRequestRegId) {
        this.AppRequestRegId = AppRequestRegId;
    }
    public void setLastUpdatedOn(String LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }
    public void setName(String Name) {
        this.Name = Name;
    }
    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }
    public void setPrimaryAppRegistrationID(long PrimaryAppRegistrationID) {
        this.PrimaryAppRegistrationID = PrimaryAppRegistrationID;
    }
    public void setSecondaryAppRegistrationID(long SecondaryAppRegistrationID) {
        this.SecondaryAppRegistrationID = SecondaryAppRegistrationID;
    }
    public void setSecondaryUserStatus(int SecondaryUserStatus) {
        this.SecondaryUserStatus = SecondaryUserStatus;
    }

}

/*
 * Plain data holder for one row of METER_EVENTS_TABLE. MeterEventsTableDao builds it with the
 * five-argument constructor or fills it through the setters when reading a cursor, and reads it
 * back through the getters when binding statements.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * The active events (alerts) of one meter, keyed by MeterNo. EventIdCsv holds the event values
 * joined by commas.
 */
public class MeterEventsTable {
    /**
     * Primary key. A null value makes the DAO's hasKey report false, and the NOT NULL column
     * rejects such a row.
     */
    private String MeterNo;
    /**
     * A primitive long, so it is never null and defaults to 0 when built with the empty
     * constructor.
     */
    private long AppRegistrationId;
    private int SequenceNumber;
    /**
     * Kept as text in a nullable column, so null is a valid stored value.
     */
    private String Timestamp;
    private String EventIdCsv;

    public MeterEventsTable() {
    }

    /**
     * The argument order matches column order 0 to 4, which the DAO's readEntity relies on.
     */
    public MeterEventsTable(String MeterNo, long AppRegistrationId, int SequenceNumber, String Timestamp, String EventIdCsv) {
        this.MeterNo = MeterNo;
        this.AppRegistrationId = AppRegistrationId;
        this.SequenceNumber = SequenceNumber;
        this.Timestamp = Timestamp;
        this.EventIdCsv = EventIdCsv;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public int getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(int SequenceNumber) {
        this.SequenceNumber = SequenceNumber;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getEventIdCsv() {
        return EventIdCsv;
    }

    public void setEventIdCsv(String EventIdCsv) {
        this.EventIdCsv = EventIdCsv;
    }
}

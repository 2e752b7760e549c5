/*
 * Plain holder for one notification: owner registration id, title, message, a Date timestamp, a
 * read flag, a meter number and a boxed Long id. The Date is stored and returned as the same
 * object, so changing it elsewhere changes the entity.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * Row of NOTIFICATION_TABLE, mapped by NotificationTableDao.
 * NotificationId is the primary key (column _id).
 */
public class NotificationTable {
    private long AppRegistrationID;
    private String Title;
    private String Message;
    private java.util.Date Timestamp;
    /**
     * Defaults to false with the no-argument constructor.
     */
    private boolean MarkAsRead;
    private String MeterNumber;
    /**
     * Boxed, so null is a possible value, unlike the primitive AppRegistrationID.
     */
    private Long NotificationId;

    public NotificationTable() {
    }

    /**
     * Takes NotificationId last even though it is an id, so callers must follow this order. Title,
     * Message and MeterNumber are all strings, so they can be swapped without a compile error.
     */
    public NotificationTable(long AppRegistrationID, String Title, String Message, java.util.Date Timestamp, boolean MarkAsRead, String MeterNumber, Long NotificationId) {
        this.AppRegistrationID = AppRegistrationID;
        this.Title = Title;
        this.Message = Message;
        this.Timestamp = Timestamp;
        this.MarkAsRead = MarkAsRead;
        this.MeterNumber = MeterNumber;
        this.NotificationId = NotificationId;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public java.util.Date getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(java.util.Date Timestamp) {
        this.Timestamp = Timestamp;
    }

    public boolean getMarkAsRead() {
        return MarkAsRead;
    }

    public void setMarkAsRead(boolean MarkAsRead) {
        this.MarkAsRead = MarkAsRead;
    }

    public String getMeterNumber() {
        return MeterNumber;
    }

    public void setMeterNumber(String MeterNumber) {
        this.MeterNumber = MeterNumber;
    }

    public Long getNotificationId() {
        return NotificationId;
    }

    public void setNotificationId(Long NotificationId) {
        this.NotificationId = NotificationId;
    }
}

/*
 * Holds the app's settings row: a notification token and whether it has been synced to the server,
 * maximum and minimum app version strings, the date of the last status check, and an integer app
 * status. The full constructor takes its arguments in the same order as the table columns, and
 * AppSettingsTableDao relies on that order when it builds an entity from a cursor row.
 */
package com.telrarex.sahajdatabase.DBModel;

import java.util.Date;

public class AppSettingsTable {

    private String NotificationToken;
    /**
     * Stored as 1 or 0 in a NOT NULL column.
     */
    private boolean IsNotificationTokenSyncedToServer;
    private String MaxAppVersion;
    private String MinAppVersion;
    /**
     * May be null. AppSettingsTableDao stores it as milliseconds since the epoch and leaves the
     * column NULL when it is null.
     */
    private Date LastCheckStatusDate;
    /**
     * Stored in a NOT NULL integer column, so it has no null state; a new object starts at 0.
     */
    private int AppStatus;

    public AppSettingsTable() {
    }

    public AppSettingsTable(String NotificationToken,
                            boolean IsNotificationTokenSyncedToServer, String MaxAppVersion,
                            String MinAppVersion, Date LastCheckStatusDate, int AppStatus) {
        this.NotificationToken = NotificationToken;
        this.IsNotificationTokenSyncedToServer = IsNotificationTokenSyncedToServer;
        this.MaxAppVersion = MaxAppVersion;
        this.MinAppVersion = MinAppVersion;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.AppStatus = AppStatus;
    }

    public int getAppStatus() {
        return this.AppStatus;
    }

    public boolean getIsNotificationTokenSyncedToServer() {
        return this.IsNotificationTokenSyncedToServer;
    }

    public Date getLastCheckStatusDate() {
        return this.LastCheckStatusDate;
    }

    public String getMaxAppVersion() {
        return this.MaxAppVersion;
    }

    public String getMinAppVersion() {
        return this.MinAppVersion;
    }

    public String getNotificationToken() {
        return this.NotificationToken;
    }

    public void setAppStatus(int AppStatus) {
        this.AppStatus = AppStatus;
    }

    public void setIsNotificationTokenSyncedToServer(
            boolean IsNotificationTokenSyncedToServer) {
        this.IsNotificationTokenSyncedToServer = IsNotificationTokenSyncedToServer;
    }

    public void setLastCheckStatusDate(Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
    }

    public void setMaxAppVersion(String MaxAppVersion) {
        this.MaxAppVersion = MaxAppVersion;
    }

    public void setMinAppVersion(String MinAppVersion) {
        this.MinAppVersion = MinAppVersion;
    }

    public void setNotificationToken(String NotificationToken) {
        this.NotificationToken = NotificationToken;
    }
}

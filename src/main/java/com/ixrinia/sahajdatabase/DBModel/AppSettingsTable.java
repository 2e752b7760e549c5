/*
 * Plain holder for one row of app settings: a notification token and whether it has been synced to
 * a server, minimum and maximum app version strings, the date of the last status check, an integer
 * app status and a flag for showing an update prompt. AppSettingsTableDao fills it through the
 * seven-argument constructor or the setters and reads it back through the getters.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

@SuppressWarnings("ConstantConditions")
public class AppSettingsTable {

    /**
     * May be null; the DAO then leaves its column NULL.
     */
    private String NotificationToken;

    private boolean IsNotificationTokenSyncedToServer;

    private String MaxAppVersion;

    private String MinAppVersion;

    /**
     * May be null; otherwise it is persisted as milliseconds from Date.getTime().
     */
    private Date LastCheckStatusDate;

    private int AppStatus;

    private boolean ShowUpdatePrompt;

    /**
     * Parameter order matches column positions 0 to 6 in the DAO's Properties, and readEntity
     * relies on that order when it calls this constructor.
     */
    public AppSettingsTable(String NotificationToken, boolean IsNotificationTokenSyncedToServer,
            String MaxAppVersion, String MinAppVersion, Date LastCheckStatusDate, int AppStatus,
            boolean ShowUpdatePrompt) {
        this.NotificationToken = NotificationToken;
        this.IsNotificationTokenSyncedToServer = IsNotificationTokenSyncedToServer;
        this.MaxAppVersion = MaxAppVersion;
        this.MinAppVersion = MinAppVersion;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.AppStatus = AppStatus;
        this.ShowUpdatePrompt = ShowUpdatePrompt;
    }

    /**
     * Leaves the strings and the date null, both flags false and AppStatus 0 until setters run.
     */
    public AppSettingsTable() {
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

    public boolean getShowUpdatePrompt() {
        return this.ShowUpdatePrompt;
    }

    public void setAppStatus(int AppStatus) {
        this.AppStatus = AppStatus;
    }

    public void setIsNotificationTokenSyncedToServer(boolean IsNotificationTokenSyncedToServer) {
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

    public void setShowUpdatePrompt(boolean ShowUpdatePrompt) {
        this.ShowUpdatePrompt = ShowUpdatePrompt;
    }
}

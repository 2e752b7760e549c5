/*
 * Records, per API path name, the last sync date as a string and a call count; ApiSyncInfoDao uses
 * the path name as primary key and reads rows through the three-argument constructor.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

public class ApiSyncInfo {
    private String apiPathName;
    private String lastSyncDate;
    /**
     * Primitive, so it defaults to 0 and maps to a NOT NULL column.
     */
    private long callCount;

    public ApiSyncInfo() {
    }

    public String getApiPathName() {
        return this.apiPathName;
    }

    public long getCallCount() {
        return callCount;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setApiPathName(String apiPathName) {
        this.apiPathName = apiPathName;
    }

    public void setCallCount(long callCount) {
        this.callCount = callCount;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public ApiSyncInfo(String apiPathName, String lastSyncDate,
            long callCount) {
        this.apiPathName = apiPathName;
        this.lastSyncDate = lastSyncDate;
        this.callCount = callCount;
    }

}

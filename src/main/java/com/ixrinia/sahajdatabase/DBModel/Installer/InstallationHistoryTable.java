/*
 * Holds one installation job record as a plain mutable object: two numeric identifiers, service
 * point and meter numbers, a supply type code, job status text with a description, date values
 * kept as strings, a force flag and a WAN status code. Callers either build it with the full
 * constructor or create it empty and fill it through setters; nothing is validated, converted or
 * derived here. Primitive fields always hold a value, whereas the string fields may be null.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

public class InstallationHistoryTable {
    private long AppRegistrationId;

    private long JobId;

    private String ServicePointNo;

    private String MeterNo;

    private int SupplyType;

    private String JobStatus;

    private String StatusDescription;

    /**
     * This date and ProcessDate are held as strings, so no format is enforced or parsed here;
     * sorting or comparing them depends on what callers store.
     */
    private String LastUpdateDate;

    private boolean IsForceNowanSuccess;

    private String ProcessDate;

    private int WanStatus;

    /**
     * Leaves every field at its Java default: both ids, SupplyType and WanStatus at 0,
     * IsForceNowanSuccess false and all strings null, so a caller filling the object through
     * setters must set whatever it needs.
     */
    public InstallationHistoryTable() {
    }

    /**
     * Arguments are assigned in the order listed; the parameters are lower camel case, so the bare
     * uppercase names on the left refer to the fields without needing this.
     */
    public InstallationHistoryTable(long appRegistrationId, long jobId, String servicePointNo, String meterNo, int supplyType, String jobStatus, String statusDescription, String lastUpdateDate, boolean isForceNowanSuccess, String processDate, int wanStatus) {
        AppRegistrationId = appRegistrationId;
        JobId = jobId;
        ServicePointNo = servicePointNo;
        MeterNo = meterNo;
        SupplyType = supplyType;
        JobStatus = jobStatus;
        StatusDescription = statusDescription;
        LastUpdateDate = lastUpdateDate;
        IsForceNowanSuccess = isForceNowanSuccess;
        ProcessDate = processDate;
        WanStatus = wanStatus;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    /**
     * The parameter has exactly the field's name, so the this prefix is what makes the assignment
     * reach the field; without it the parameter would be assigned to itself, and every setter
     * below relies on the same pattern.
     */
    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public long getJobId() {
        return this.JobId;
    }

    public void setJobId(long JobId) {
        this.JobId = JobId;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public String getJobStatus() {
        return this.JobStatus;
    }

    public void setJobStatus(String JobStatus) {
        this.JobStatus = JobStatus;
    }

    public String getStatusDescription() {
        return this.StatusDescription;
    }

    public void setStatusDescription(String StatusDescription) {
        this.StatusDescription = StatusDescription;
    }

    public String getLastUpdateDate() {
        return this.LastUpdateDate;
    }

    public void setLastUpdateDate(String LastUpdateDate) {
        this.LastUpdateDate = LastUpdateDate;
    }

    public boolean getIsForceNowanSuccess() {
        return this.IsForceNowanSuccess;
    }

    public void setIsForceNowanSuccess(boolean IsForceNowanSuccess) {
        this.IsForceNowanSuccess = IsForceNowanSuccess;
    }

    public String getProcessDate() {
        return this.ProcessDate;
    }

    public void setProcessDate(String ProcessDate) {
        this.ProcessDate = ProcessDate;
    }

    public int getWanStatus() {
        return this.WanStatus;
    }

    public void setWanStatus(int WanStatus) {
        this.WanStatus = WanStatus;
    }

}

/*
 * Flat record of a submitted complaint, all in public fields, with dates kept as strings and
 * codes, counts and ids kept as ints.
 */
package com.zalberel.webAPI.model;

public class ComplaintSubmitRes {
    public int actualCloseTime;
    public String actualClosureDate;
    public int appRolePermId;
    public String appointmentDate;
    public String bkP_ActualClosureDate;
    public String bkP_CreatedOn;
    public int complaintId;
    public String complaintNumber;
    public int complaintParentType;
    public int complaintSource;
    public int complaintStatusId;
    public int complaintType;
    public String createdOn;
    public int escalatedCount;
    public int escalationLevel;
    public String expectedClosureDate;
    public int gaacode;
    public int isautoClosed;
    public int latitude;
    public int longitude;
    public int marked_To_ffs;
    public int mbcTimeToResolve;
    public String modifiedOn;
    public int readingTaskId;
    public int remarkId;
    public int reopenCount;

    /**
     * Explicit no-argument constructor that only calls Object's constructor; every int starts at 0
     * and every string at null until a field is assigned.
     */
    public ComplaintSubmitRes() {
        super();
    }
}

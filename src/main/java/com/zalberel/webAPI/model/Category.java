/*
 * Complaint type record made of public fields: names, display sequence, closure time targets,
 * priority, visibility, SLA type and parent type. Several yes/no-style flags, such as
 * isassignedtoffs, isBeforeLogin and isApplicable, are ints, and visibleInPortal is a String.
 */
package com.zalberel.webAPI.model;

public class Category {
    public String consumerCategory;
    public String updatedOn;
    public int isassignedtoffs;
    public String expectedClosureAfterTimeUnit;
    public String extexpectedClosureAfterTimeUnit;
    public String createdBy;
    public int extexpectedClosureAfterTime;
    /**
     * Closure targets are split into an int amount and a separate unit string, and the ext fields
     * follow the same pair pattern.
     */
    public int expectedClosureAfterTime;
    public String serviceName;
    public String displayNameEnglish;
    public int complaintSource;
    public String systemMails;
    public String visibleInPortal;
    public int parentComplaintTypeId;
    public String priority;
    public int appRolepermId;
    public int consumerType;
    public int isBeforeLogin;
    public String complaintShortName;
    public int displaySequence;
    public String jobType;
    public String complaintName;
    public int slatype;
    public int complaintTypeId;
    public int isApplicable;
    public int taskCloseApprolepermId;
    public boolean rowStatus;
}

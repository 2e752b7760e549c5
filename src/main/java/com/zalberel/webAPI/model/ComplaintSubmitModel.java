/*
 * Describes one complaint type with public fields; ints default to 0 and strings to null, and
 * nothing here checks or links them.
 */
package com.zalberel.webAPI.model;

public class ComplaintSubmitModel {
    public String complaintName;
    public String complaintShortName;
    public int complaintTypeId;
    public String displayNameEnglish;
    public int isApplicableFor;
    public int parentComplaintTypeId;
    public String priority;
}

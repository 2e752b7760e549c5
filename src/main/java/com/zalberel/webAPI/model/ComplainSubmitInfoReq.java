/*
 * Complaint submission payload: the chosen ComplaintSubmitModel plus five text fields, all public,
 * with no accessors or checks.
 */
package com.zalberel.webAPI.model;

public class ComplainSubmitInfoReq {
    public ComplaintSubmitModel complainttypemodel;
    public String fileObject;
    public String knumber;
    public String message;
    public String mobileno;
    public String supportingdocpath;


}

/*
 * Two public text fields, knumber and complaintNumber, both null until they are assigned.
 */
package com.zalberel.webAPI.model;

public class ComplaintListRequest {
    public String knumber;
    public String complaintNumber;
}

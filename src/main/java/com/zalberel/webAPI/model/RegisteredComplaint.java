/*
 * Serializable record of one logged complaint, with its number, message, category, status and
 * timestamp as strings. The two Hindi category fields are typed Object, so they hold whatever a
 * mapper produces for them.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class RegisteredComplaint implements Serializable
{
    public int complaintid;
    public String complaintnumber;
    public String complaintmessage;
    public String complaintcategory;
    public Object complaintcategoryhindi;
    public String complaintsubcategory;
    public Object complaintsubcategoryhindi;
    public String complaintstatus;
    public String complaintloggedon;
    public String consumernumber;
    public String complaintimagename;
}

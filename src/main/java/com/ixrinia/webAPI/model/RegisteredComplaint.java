/*
 * Public-field record of one registered complaint. It holds the complaint's id and numbers,
 * message, image name, logging time, category, subcategory and status.
 */
package com.ixrinia.webAPI.model;

import java.io.Serializable;

public class RegisteredComplaint implements Serializable {

    public int complaintid;
    public String complaintnumber;
    public String consumernumber;
    public String complaintmessage;
    public String complaintimagename;
    public String complaintloggedon;
    public String complaintcategory;
    public String complaintsubcategory;
    public String complaintstatus;
    /**
     * Typed Object, so it takes whatever JSON shape arrives here, including null.
     */
    public Object complaintcategoryhindi;
    public Object complaintsubcategoryhindi;

}

/*
 * Holds one int, parentcomplainttypeid, which stays at 0 unless it is set.
 */
package com.zalberel.webAPI.model;

//Complaint Category
public class ComplaintCategoryDataRequest {
    public int parentcomplainttypeid;
}

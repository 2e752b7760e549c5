/*
 * Nests as data.complainttypemodel.parentcomplainttypeid, through ComplaintModel and then
 * ComplaintCategoryDataRequest.
 */
package com.zalberel.webAPI.model;

public class ComplaintCategoryRequest {
    public ComplaintModel data;
}

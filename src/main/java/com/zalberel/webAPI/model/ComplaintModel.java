/*
 * Middle layer that holds a ComplaintCategoryDataRequest under the field name complainttypemodel.
 */
package com.zalberel.webAPI.model;

public class ComplaintModel {
    public ComplaintCategoryDataRequest complainttypemodel;
}

/*
 * Category reply: an ArrayList of Category in data, plus a DataResponse that has the only getter.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class ComplaintCategoryResponse {
    public ArrayList<Category> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

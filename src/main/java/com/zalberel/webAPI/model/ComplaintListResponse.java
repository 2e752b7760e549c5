/*
 * Complaint-list reply holding RegisteredComplaint entries in data and a DataResponse returned by
 * its one getter.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class ComplaintListResponse {
    public ArrayList<RegisteredComplaint> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

/*
 * Pairs a response status block with the list of tracked complaints returned.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class TrackComplaintResponse {
    public DataResponse dataResponse;
    public ArrayList<TrackComplaint> data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

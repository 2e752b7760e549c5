/*
 * Response that pairs an ArrayList of preference records with a DataResponse status; both are
 * publicly readable.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class AddEditPreferenceResponse {
    public ArrayList<AddEditPreferenceResponseData> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

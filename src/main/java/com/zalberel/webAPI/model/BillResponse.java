/*
 * Response that pairs a list of BillResponseData rows with a DataResponse status object.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class BillResponse {
    public ArrayList<BillResponseData> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

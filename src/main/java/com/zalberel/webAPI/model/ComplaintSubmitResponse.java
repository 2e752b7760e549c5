/*
 * Submit reply: a list of ComplaintSubmitRes records under data, and a DataResponse reachable
 * through its getter.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class ComplaintSubmitResponse {
    public ArrayList<ComplaintSubmitRes> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

/*
 * Image reply pairing a ComplainImageRes with a DataResponse; only dataResponse has a getter, and
 * data is read as a field.
 */
package com.zalberel.webAPI.model;

public class ComplainImageResponse {
    public ComplainImageRes data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

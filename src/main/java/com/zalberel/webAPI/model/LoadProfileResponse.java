/*
 * Load profile reply holding a billing unit string, the DataResponse status and the list of
 * readings.
 */
package com.zalberel.webAPI.model;

import java.util.List;

public class LoadProfileResponse {


    /**
     * The field is billingUnit while its accessors are spelled getBillingunit and setBillingunit;
     * mappers that go by field names see billingUnit.
     */
    private String billingUnit;

    private DataResponse dataResponse;

    private List<LoadProfileResponseData> data;

    public String getBillingunit() {
        return billingUnit;
    }

    public List<LoadProfileResponseData> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setBillingunit(String billingUnit) {
        this.billingUnit = billingUnit;
    }

    public void setData(List<LoadProfileResponseData> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }



}

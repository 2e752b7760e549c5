/*
 * Holds a customer-details reply: a list of customer records under "data" and a status block under
 * "dataResponse", both read and replaced through plain getters and setters.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerDetailsResponse {

    @SerializedName("data")
    @Expose
    private ArrayList<CustomerDetailsResponseData> data;
    @SerializedName("dataResponse")
    @Expose
    private DataResponse dataResponse;

    public ArrayList<CustomerDetailsResponseData> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(ArrayList<CustomerDetailsResponseData> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

/*
 * Citizen-info reply that pairs a list of CitizenInfoDataResponse entries, read from the key data,
 * with the DataResponse under dataResponse.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CitizenInfoResponse implements Serializable {
    @Expose
    @SerializedName("data")
    private List<CitizenInfoDataResponse> data;
    @Expose
    @SerializedName("dataResponse")
    private DataResponse dataResponse;

    /**
     * Returns the held list itself, not a copy, so changes made through it show in this response;
     * it is null until it is set or parsed.
     */
    public List<CitizenInfoDataResponse> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(List<CitizenInfoDataResponse> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

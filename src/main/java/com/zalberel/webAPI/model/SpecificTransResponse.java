/*
 * Holds a status block and a list of transaction records, read from a reply whose JSON keys are
 * dataResponse and data.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SpecificTransResponse implements Serializable{

    @Expose
    @SerializedName("dataResponse")
    private DataResponse dataResponse;

    @Expose
    @SerializedName("data")
    private List<SpecificTransData> data;

    /**
     * Returns the stored list reference, which is null until set or filled from the data key.
     */
    public List<SpecificTransData> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(List<SpecificTransData> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

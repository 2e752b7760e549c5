/*
 * Envelope for the specific transaction reply. It maps the data key to a list of SpecificTransData
 * records and the dataResponse key to a DataResponse object.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SpecificTransResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private List<SpecificTransData> data;
    @SerializedName("dataResponse")
    @Expose
    private DataResponse dataResponse;

    /**
     * Returns the stored list directly, not a copy. It is null when the JSON had no data key.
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

/*
 * Consumption-pattern reply that maps the JSON keys data and dataResponse onto a
 * ConsumPatternResponseData and a DataResponse.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsumPatternResponse {
    @Expose
    @SerializedName("data")
    private ConsumPatternResponseData data;
    @Expose
    @SerializedName("dataResponse")
    private DataResponse dataResponse;

    /**
     * This may return null, and reaching headerData or consumptionPattern through a null result
     * throws NullPointerException.
     */
    public ConsumPatternResponseData getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(ConsumPatternResponseData data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

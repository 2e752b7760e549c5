/*
 * Envelope Gson fills for a guest recharge reply: a list of transaction records under data and a
 * DataResponse status under dataResponse.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GuestRechargeTransactionAndPaymentResponse implements Serializable {

    /**
     * Null when the JSON has no data key, and an empty list for an empty array, so callers must
     * check both before reading records.
     */
    @SerializedName("data")
    @Expose
    private List<GuestRechargeTransactionAndPaymentDataResponse> data;
    @SerializedName("dataResponse")
    @Expose
    private DataResponse dataResponse;

    public List<GuestRechargeTransactionAndPaymentDataResponse> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(List<GuestRechargeTransactionAndPaymentDataResponse> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

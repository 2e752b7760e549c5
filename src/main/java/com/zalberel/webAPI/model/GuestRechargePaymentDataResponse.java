/*
 * Guest recharge payment reply: a list of transaction entries under "data" plus the status block,
 * with getters and setters.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuestRechargePaymentDataResponse {

    /**
     * Declared as List; for this interface type Gson creates an ArrayList when deserializing.
     */
    @Expose
    @SerializedName("data")
    private List<GuestRechargeTransactionAndPaymentDataResponse> data;
    @Expose
    @SerializedName("dataResponse")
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

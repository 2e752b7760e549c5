/*
 * Envelope for the guest recharge reply. The data key carries a list of
 * GuestRechargeTransactionAndPaymentDataResponse records, and dataResponse carries a DataResponse
 * object alongside them.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GuestRechargeTransactionAndPaymentResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private List<GuestRechargeTransactionAndPaymentDataResponse> data;
    @SerializedName("dataResponse")
    @Expose
    private DataResponse dataResponse;

    /**
     * Returns the stored list itself, not a copy. It is null when the JSON had no data key, so
     * check before iterating.
     */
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

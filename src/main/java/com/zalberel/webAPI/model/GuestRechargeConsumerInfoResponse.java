/*
 * Guest recharge consumer lookup reply: a Data payload and a status block, bound from "data" and
 * "dataResponse" and open to Java serialization.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestRechargeConsumerInfoResponse implements Serializable {

    /**
     * Fixed so that serialized instances still deserialize after compatible edits to the class,
     * instead of failing with InvalidClassException.
     */
    private static final long serialVersionUID = 807808473977237165L;
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("dataResponse")
    private DataResponse dataResponse;

    public Data getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }
}

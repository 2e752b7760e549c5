/*
 * Holds a charge-calculation reply: a list of ChargeCalculationData rows, a DataResponse and a
 * separate note text.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChargeCalculationResponse {
    @Expose
    @SerializedName("data")
    private List<ChargeCalculationData> data;
    @Expose
    @SerializedName("dataResponse")
    private DataResponse dataResponse;
    private String noteMessage;


    public List<ChargeCalculationData> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public String getNoteMessage() {
        return noteMessage;
    }

    public void setData(List<ChargeCalculationData> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }

    public void setNoteMessage(String noteMessage) {
        this.noteMessage = noteMessage;
    }
}

/*
 * Serializable holder for a meter manufacturing number and a meter number, with a getter and
 * setter for each. @SerializedName fixes each JSON key, so renaming a Java field does not change
 * the wire format.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Asset implements Serializable {


    @SerializedName("meterMfgNo")
    @Expose
    private String meterMfgNo;
    public String getMeterMfgNo() {
        return meterMfgNo;
    }

    public void setMeterMfgNo(String meterMfgNo) {
        this.meterMfgNo = meterMfgNo;
    }

    @SerializedName("meterNo")
    @Expose
    private String meterNo;

    public String getMeterNo() {
        return meterNo;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

}

/*
 * Wraps a CitizenInfoDataRequest under the JSON key data, so the two ids travel as data.groupId
 * and data.refGroupId; setData stores whatever reference it is given, null included.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CitizenInfoRequest implements Serializable {
    @Expose
    @SerializedName("data")
    private CitizenInfoDataRequest data;

    public CitizenInfoDataRequest getData() {
        return data;
    }

    public void setData(CitizenInfoDataRequest data) {
        this.data = data;
    }
}

/*
 * Wraps one transaction request payload under the JSON key data, with accessors over the same
 * public field.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpecificTransRequest implements Serializable {
    @Expose
    @SerializedName("data")
    public SpecificTransRequestData data;

    public SpecificTransRequestData getData() {
        return data;
    }

    public void setData(SpecificTransRequestData data) {
        this.data = data;
    }
}

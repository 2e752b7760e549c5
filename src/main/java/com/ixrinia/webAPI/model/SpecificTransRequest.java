/*
 * Wraps SpecificTransRequestData under the data JSON key. The field is public and also has
 * accessors, so either path reads or replaces it.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpecificTransRequest {

    @SerializedName("data")
    @Expose
    public SpecificTransRequestData data;

    public SpecificTransRequestData getData() {
        return data;
    }

    public void setData(SpecificTransRequestData data) {
        this.data = data;
    }
}

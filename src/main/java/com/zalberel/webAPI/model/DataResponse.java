/*
 * Status block that replies attach under "dataResponse": a description, the server's response time
 * as text, and a return code.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataResponse implements Serializable {

    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Kept as raw text, with no date parsing, so any format the server sends is accepted.
     */
    @Expose
    @SerializedName("responseDateTime")
    private String responseDateTime;
    /**
     * Boxed Integer: null when the key is missing, so comparing it through auto-unboxing, as in
     * getReturnCode() == 0, throws NullPointerException.
     */
    @Expose
    @SerializedName("returnCode")
    private Integer returnCode;

    public String getDescription() {
        return description;
    }

    public String getResponseDateTime() {
        return responseDateTime;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResponseDateTime(String responseDateTime) {
        this.responseDateTime = responseDateTime;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }
}

/*
 * Wraps one JSON value, connectionMode, in a Serializable object.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConnectionModeInfo implements Serializable {
    @Expose
    @SerializedName("connectionMode")
    private Integer connectionMode;

    public Integer getConnectionMode() {
        // Boxed Integer: this returns null when the value was never set, and unboxing that null
        // into an int throws NullPointerException.
        return connectionMode;
    }

    public void setConnectionMode(Integer connectionMode) {
        this.connectionMode = connectionMode;
    }
}

/*
 * Envelope whose private data field, the load profile query, is reached only through its getter
 * and setter.
 */
package com.zalberel.webAPI.model;

public class LoadProfileRequest {

    private LoadProfileRequestData data;

    public LoadProfileRequestData getData() {
        return data;
    }

    public void setData(LoadProfileRequestData data) {
        this.data = data;
    }
}

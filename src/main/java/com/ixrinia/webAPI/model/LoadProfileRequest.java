/*
 * Wraps a LoadProfileRequestData payload in a single data field with plain accessors.
 */
package com.ixrinia.webAPI.model;

public class LoadProfileRequest {

    private LoadProfileRequestData data;

    public LoadProfileRequestData getData() {
        return data;
    }

    public void setData(LoadProfileRequestData data) {
        this.data = data;
    }
}

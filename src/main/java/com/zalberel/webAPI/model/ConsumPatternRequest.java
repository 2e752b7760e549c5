/*
 * Request wrapper that keeps a ConsumRequestData in a private data field with a getter and setter.
 */
package com.zalberel.webAPI.model;

public class ConsumPatternRequest {
    private ConsumRequestData data;


    public ConsumRequestData getData() {
        return data;
    }

    public void setData(ConsumRequestData data) {
        this.data = data;
    }
}

/*
 * Wraps one ConsumerData in a private data field reached through its getter and setter.
 */
package com.zalberel.webAPI.model;

public class ConsumerDataRequest {
    private ConsumerData data;




    public ConsumerData getData() {
        return data;
    }

    public void setData(ConsumerData data) {
        this.data = data;
    }
}

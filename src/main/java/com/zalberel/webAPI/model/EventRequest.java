/*
 * Request envelope that places the event query parameters under a "data" key.
 */
package com.zalberel.webAPI.model;

public class EventRequest {

    private EventRequestData data;

    public EventRequestData getData() {
        return data;
    }

    public void setData(EventRequestData data) {
        this.data = data;
    }
}

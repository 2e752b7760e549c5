/*
 * Event list reply: the events under "data" plus the shared status block.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class EventResponse {

    public ArrayList<Event> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

/*
 * Pairs a response status block with the list of matching consumer connections.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class SearchConsumerPortalResponse {
    public DataResponse dataResponse;
    public ArrayList<ConsumerConnections> data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

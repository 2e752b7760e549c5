/*
 * Search result made of an ArrayList of ConsumerConnections plus a DataResponse, both public
 * fields.
 */
package com.ixrinia.webAPI.model;

import java.util.ArrayList;

public class SearchConsumerPortalResponse {

    public ArrayList<ConsumerConnections> data;
    public DataResponse dataResponse;

}

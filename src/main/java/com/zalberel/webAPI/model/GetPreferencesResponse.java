/*
 * Preferences reply: a list of preference records under "data" plus the shared status block.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class GetPreferencesResponse {

    public ArrayList<GetPreferencesResponseData> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

/*
 * Reply envelope pairing the DataResponse status with a list of history rows; only the status has
 * a getter.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class HistoryResponse
{
    public DataResponse dataResponse;
    public ArrayList<HistoryResponseData> data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

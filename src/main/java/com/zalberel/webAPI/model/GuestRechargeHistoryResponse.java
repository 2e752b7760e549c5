/*
 * Guest recharge history reply: a list of payment records under "data" plus the shared status
 * block.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class GuestRechargeHistoryResponse {

    public ArrayList<GuestRechargeHistoryResponseData> data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

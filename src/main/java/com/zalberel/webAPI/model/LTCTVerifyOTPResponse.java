/*
 * Reply envelope holding the DataResponse status and a list of LTCTUserInfo records; only the
 * status has a getter.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class LTCTVerifyOTPResponse
{
    public DataResponse dataResponse;
    public ArrayList<LTCTUserInfo> data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

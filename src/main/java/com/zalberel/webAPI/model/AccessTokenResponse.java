/*
 * Token response holding the payload and a DataResponse status in public fields.
 */
package com.zalberel.webAPI.model;

public class AccessTokenResponse {
    public AccessTokenResponseData data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

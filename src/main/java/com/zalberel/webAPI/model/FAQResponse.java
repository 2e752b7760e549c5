/*
 * FAQ reply: a single FAQ payload object plus the shared status block.
 */
package com.zalberel.webAPI.model;

public class FAQResponse {
    public FAQResponseData data;
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

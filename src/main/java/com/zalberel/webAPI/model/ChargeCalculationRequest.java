/*
 * Request body that pairs a private ChargeCalculationRequestData payload with a requestDateTime
 * string. Each is reached through a getter and setter, and the timestamp is stored unvalidated.
 */
package com.zalberel.webAPI.model;

public class ChargeCalculationRequest {
    private com.zalberel.webAPI.model.ChargeCalculationRequestData data;
    private String requestDateTime;

    public com.zalberel.webAPI.model.ChargeCalculationRequestData getData() {
        return data;
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public void setData(ChargeCalculationRequestData data) {
        this.data = data;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }
}

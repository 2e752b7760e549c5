/*
 * Reply envelope holding the DataResponse status and the payment process result.
 */
package com.zalberel.webAPI.model;

public class PaymentProcessResponse
{
    public DataResponse dataResponse;
    public PaymentProcessResponseData data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}

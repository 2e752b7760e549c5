/*
 * Envelope that nests the payment process payload under a single data field.
 */
package com.zalberel.webAPI.model;

public class PaymentProcessRequest
{
    public PaymentProcessRequestData data;
}

/*
 * Wraps a ComplainSubmitInfoReq in a public field named data for sending.
 */
package com.zalberel.webAPI.model;

public class ComplainSubmitReq {
    public ComplainSubmitInfoReq data;
}

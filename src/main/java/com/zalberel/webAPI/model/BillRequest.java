/*
 * Wraps a BillRequestData payload in a single public field named data.
 */
package com.zalberel.webAPI.model;

public class BillRequest {
    public BillRequestData data;
}

/*
 * FAQ query parameters; tenantId defaults to 0 when it is not set.
 */
package com.zalberel.webAPI.model;

public class FAQRequestData {
    public int tenantId;
}

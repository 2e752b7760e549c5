/*
 * Request envelope that places the FAQ query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class FAQRequest {
    public FAQRequestData data;
}

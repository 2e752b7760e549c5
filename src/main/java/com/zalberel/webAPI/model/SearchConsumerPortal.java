/*
 * Envelope that nests the consumer search payload under a single data field.
 */
package com.zalberel.webAPI.model;

public class SearchConsumerPortal
{
    public SearchConsumerPortalRequest data;
}

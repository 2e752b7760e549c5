/*
 * Envelope that puts a SearchConsumerPortalRequest under one public data field.
 */
package com.ixrinia.webAPI.model;

public class SearchConsumerPortal {

    public SearchConsumerPortalRequest data;

}

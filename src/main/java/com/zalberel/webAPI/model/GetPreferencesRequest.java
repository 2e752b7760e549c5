/*
 * Request envelope that places the preferences query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class GetPreferencesRequest {

    public GetPreferencesRequestData data;
}

package com.zalberel.webAPI.model;

/**
 * Payload of the access-token request: the app's platform and version.
 */
public class AccessTokenRequestData {
    public String deviceType;
    public String versionNo;
}

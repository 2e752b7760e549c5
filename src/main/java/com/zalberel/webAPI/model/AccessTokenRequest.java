/*
 * Wraps the token request payload in one public field named data.
 */
package com.zalberel.webAPI.model;

public class AccessTokenRequest {
    public AccessTokenRequestData data;
}

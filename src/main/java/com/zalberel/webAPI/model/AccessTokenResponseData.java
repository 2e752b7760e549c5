package com.zalberel.webAPI.model;

/**
 * The issued token and its type, e.g. "Bearer".
 */
public class AccessTokenResponseData {
    public String accessToken;
    public String tokenType;
}

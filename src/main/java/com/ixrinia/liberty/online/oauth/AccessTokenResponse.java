/*
 * Gson fills these fields from the JSON keys named in the SerializedName annotations.
 */
package com.ixrinia.liberty.online.oauth;

import com.google.gson.annotations.SerializedName;

/**
 * Token reply of the identity server.
 */
class AccessTokenResponse {
    @SerializedName("access_token")
    String accessToken;
    @SerializedName("token_type")
    String tokenType;
    /**
     * Lifetime in seconds.
     */
    @SerializedName("expires_in")
    long expiresIn;
}

package com.ixrinia.liberty.online.oauth;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The identity server's token endpoint, relative to the identity server's base URL.
 */
interface IIdentityServerApi {

    @FormUrlEncoded
    @POST("connect/token")
    Call<AccessTokenResponse> getAccessToken(@Field("grant_type") String grantType,
                                             @Field("client_id") String clientId,
                                             @Field("scope") String scope);
}

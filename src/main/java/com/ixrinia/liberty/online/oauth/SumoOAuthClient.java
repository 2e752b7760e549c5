package com.ixrinia.liberty.online.oauth;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Shared;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Gets the app's access token from the identity server before the calls that send the
 * Authorization header (registration, OTP and the guest version check). The token is kept until
 * it expires, so the next call reuses it.
 */
public class SumoOAuthClient {
    private static final String IDENTITY_SERVER_PATH = "/identity";
    private static final String GRANT_TYPE = "client_credentials";
    private static final String SCOPE = "mobileapi";

    private static String accessToken;
    private static String tokenType;
    private static long expiresAt;

    private SumoOAuthClient() {
    }

    /**
     * "Bearer token" for the Authorization header, or null when no token has been got.
     */
    public static String getAuthorizationHeader() {
        if (Shared.isNullOrEmpty(accessToken)) {
            return null;
        }
        return (Shared.isNullOrEmpty(tokenType) ? "Bearer" : tokenType) + " " + accessToken;
    }

    /**
     * Runs onSuccess once a valid token is held. A failed token request dismisses the progress
     * message and shows why, and onSuccess does not run.
     */
    public static void GetAccessToken(final Activity activity, final Runnable onSuccess) {
        if (!Shared.isNullOrEmpty(accessToken) && System.currentTimeMillis() < expiresAt) {
            onSuccess.run();
            return;
        }
        IIdentityServerApi api = OAuthClient.getRetrofitClient(activity, Constants.getServerHost() + IDENTITY_SERVER_PATH)
                .create(IIdentityServerApi.class);
        api.getAccessToken(GRANT_TYPE, activity.getPackageName(), SCOPE).enqueue(new Callback<AccessTokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<AccessTokenResponse> call, @NonNull Response<AccessTokenResponse> response) {
                AccessTokenResponse body = response.body();
                if (response.isSuccessful() && body != null && !Shared.isNullOrEmpty(body.accessToken)) {
                    accessToken = body.accessToken;
                    tokenType = body.tokenType;
                    expiresAt = System.currentTimeMillis() + body.expiresIn * 1000L;
                    onSuccess.run();
                } else {
                    Timber.v("Identity server refused the token request : %d", response.code());
                    Shared.dismissProgressMessage(activity);
                    Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AccessTokenResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Shared.dismissProgressMessage(activity);
                if (t.getMessage() != null && t.getMessage().contains("timed out")) {
                    Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
                } else {
                    Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
                }
            }
        });
    }
}

/*
 * Package-private OkHttp Interceptor that stores the Android Context given to its constructor. Its
 * intercept method returns null without calling chain.proceed.
 */
package com.zalberel.webAPI.mock;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class FakeInterceptor implements Interceptor {
    private static final String TAG = "FakeInterceptor";
    private static final String FILE_EXTENSION = ".json";
    private final Context mContext;
    public FakeInterceptor(Context context) {
       mContext = context;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        return null;
    }
}

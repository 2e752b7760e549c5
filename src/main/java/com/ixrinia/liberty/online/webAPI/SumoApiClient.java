/*
 * Builds the Retrofit instance used for the web API and keeps it in one static field shared by the
 * whole process. getRetrofit returns the cached instance when the requested base URL matches it,
 * and otherwise calls configureClient, which uses a default URL when none is given, appends a
 * trailing slash and stores the new instance. Each build pairs a new OkHttp client that has fixed
 * timeouts with a lenient Gson that reads dates through DateDeserializer and carries byte arrays
 * as Base64 strings.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateDeserializer;
import com.ixrinia.liberty.online.webAPI.interfaces.ISumoApi;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class SumoApiClient {
    /**
     * Replaced on every rebuild, so a caller that kept an earlier instance keeps using the earlier
     * base URL.
     */
    private static Retrofit retrofit;

    private SumoApiClient() {
    }

    static Retrofit getRetrofit(@NonNull final Context context, String baseUrl) {
        try {
            if (retrofit == null) {
                retrofit = configureClient(baseUrl, false);
            } else {
                // Reuse requires a non-empty URL whose parsed HttpUrl equals the stored base URL.
                // A null or empty URL always rebuilds with the default URL, and a malformed URL
                // makes HttpUrl.get throw into the catch below.
                if (!Shared.isNullOrEmpty(baseUrl) && retrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
                    return retrofit;
                }
                retrofit = configureClient(baseUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and the build is retried once; if the retry also throws, the
            // exception reaches the caller.
            retrofit = configureClient(baseUrl, false);
        }
        return retrofit;
    }

    private static Retrofit configureClient(String baseUrl, boolean isNewClientRequired) {
        if (Shared.isNullOrEmpty(baseUrl)) {
            baseUrl = Constants.getSumoHesUrl();
        }
        final Gson gson = getGson();
        final OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();

        Timber.v("BUILD VERSION : %s", Build.VERSION.SDK_INT);
        Timber.v("Read network configuration from security config");

        final OkHttpClient client = okHttpClientBuilder.build();
        if (isNewClientRequired) {
            return new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(Constants.getServerUrl())
                    .build();
        }
        // Retrofit rejects a base URL whose path does not end in a slash, which is why one is
        // appended. This assignment also updates the shared cache, not only the return value.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl + "/")
                .build();

        return retrofit;
    }

    /**
     * Lenient mode lets response parsing accept JSON that strict parsing would reject, such as
     * unquoted names.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .setLenient()
                .create();
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        final HttpLoggingInterceptor logging =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Timber.tag("API").v(message);
                    }
                });
        logging.redactHeader(ISumoApi.authorizationHeaderKey);
        logging.redactHeader(ISumoApi.mobileAuthorizationHeaderKey);
        logging.redactHeader("server");
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }

    /**
     * Each build creates its own client, so Retrofit instances share no connection pool.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
    }

    /**
     * Registered as a hierarchy adapter, it replaces Gson's default array-of-numbers form for
     * byte[] with one Base64 string in both directions.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects a JSON string; input that is not valid Base64 makes Android's decoder throw
            // IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the output on one line; for example, the bytes 1, 2, 3 become "AQID".
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}

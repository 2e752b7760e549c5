/*
 * Builds and caches one static Retrofit instance for mobile API calls. getRetrofit reuses the
 * cached instance only while its base URL equals the requested one; otherwise it rebuilds through
 * configureClient. configureClient assembles an OkHttp client with fixed timeouts and certificate
 * pinning on older Android versions. It also adds a Gson converter that reads dates through
 * DateDeserializer and writes byte arrays as Base64 strings.
 */
package com.telrarex.liberty.online.webAPI;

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
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.utils.DateDeserializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class SumoApiClient {

    /**
     * Shared by every caller of getRetrofit; configureClient also writes it directly when it
     * builds against the given URL.
     */
    private static Retrofit retrofit = null;

    private SumoApiClient() {
    }

    static Retrofit getRetrofit(@NonNull Context context, String baseUrl) {

        try {
            if (retrofit == null) {
                retrofit = configureClient(baseUrl, false);
            } else if (Shared.isNullOrEmpty(baseUrl) || !retrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
                retrofit = configureClient(baseUrl, false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            retrofit = configureClient(baseUrl, false);
        }
        return retrofit;
    }

    private static Retrofit configureClient(String baseUrl, boolean loadDefaultUrl) {
        // An empty base URL falls back to the default mobile API URL.
        if (Shared.isNullOrEmpty(baseUrl)) {
            baseUrl = "https://s1.mobile-server.example/mobileapi";
        }

        Gson gson = getGson();

        OkHttpClient.Builder builder = getOkHttpClientBuilder();

        int currentapiVersion = Build.VERSION.SDK_INT;
        // On API level 23 (M) and below, the server certificate is pinned here in code. Newer
        // versions rely on the app's network security configuration, as the log lines state.
        if (currentapiVersion <= Build.VERSION_CODES.M) {
            Timber.v("BUILD VERSION : %s", currentapiVersion);
            Timber.v("Prepare network configuration programmatically");

            // CertificatePinner refuses a connection to this host unless its certificate chain
            // holds a public key matching the SHA-256 hash.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("s1.mobile-server.example", "sha256/FZoKj9wgpqcl78GkVrGKg796JgnyrOoydY/HUhY+RRc=")//Server 1 pinning
                    .build();
            builder.certificatePinner(certificatePinner);

            Enums.BUILD_TYPE.equalsIgnoreCase(Enums.BuildFlavor.production.toString());
        } else {
            Timber.v("BUILD VERSION : %s", currentapiVersion);
            Timber.v("Read network configuration from security config");
        }

        OkHttpClient client = builder.build();

        // With loadDefaultUrl set, a separate instance against the default host root is returned
        // and the cached one is left unchanged.
        if (loadDefaultUrl) {
            return new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("https://s1.mobile-server.example/")
                    .build();
        } else {
            // Retrofit needs a base URL ending in a slash, so one is appended. This keeps the
            // default's mobileapi path segment in the base instead of letting relative endpoint
            // paths replace it.
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseUrl + "/")
                    .build();
            return retrofit;
        }
    }

    private static Gson getGson() {
        // Lenient parsing accepts slightly malformed JSON, Date fields go through
        // DateDeserializer, and byte arrays go through the Base64 adapter below.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .setLenient()
                .create();
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Timber.tag("API").v(message);
            }
        });
        httpLoggingInterceptor.redactHeader("Authorization");
        httpLoggingInterceptor.redactHeader("MobileAuthorization");
        httpLoggingInterceptor.redactHeader("server");
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return httpLoggingInterceptor;
    }

    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        // Connecting may take up to 20 s, each write 10 s and each read 40 s; going past one of
        // these fails the call through the callback's onFailure.
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
    }

    /**
     * Maps byte arrays to and from a single Base64 string with no line breaks (NO_WRAP), in place
     * of Gson's default JSON array of numbers.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString fails on a non-string element such as an array, and Base64.decode throws
            // IllegalArgumentException on invalid Base64.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}

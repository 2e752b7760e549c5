/*
 * Builds and caches one process-wide Retrofit instance for a server base URL. It uses an OkHttp
 * client with fixed timeouts and a lenient Gson converter that reads and writes byte arrays as
 * Base64 strings. getRetrofitClient decides whether the cached instance can be returned.
 * configureClient assembles a new one from getOkHttpClientBuilder and getGson and writes it back
 * to the static field, so a caller asking for a different URL replaces the instance every earlier
 * caller shares.
 */
package com.ixrinia.liberty.online.oauth;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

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

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OAuthClient {
    /**
     * Holds the last built client; configureClient overwrites it on every rebuild.
     */
    private static Retrofit retrofit;

    private OAuthClient() {
    }

    /**
     * Returns the cached client when its base URL equals the parsed url, otherwise builds a new
     * one. If parsing or comparing throws, for instance when HttpUrl.get rejects a malformed url,
     * the trace is printed and a fresh build is attempted; that build throws from Retrofit's
     * builder if the url is still invalid.
     */
    static Retrofit getRetrofitClient(@NonNull final Context context, String url) {
        try {
            if (retrofit == null) {
                retrofit = configureClient(url, false);
            } else if (!retrofit.baseUrl().equals(HttpUrl.get(url))) {
                retrofit = configureClient(url, false);
            }
            return retrofit;
        } catch (Exception e) {
            e.printStackTrace();
            return configureClient(url, false);
        }
    }

    private static Retrofit configureClient(String url, boolean forceRefresh) {
        Gson gson = getGson();
        OkHttpClient okHttpClient = getOkHttpClientBuilder(). build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(url + '/')
                .build();
        return retrofit;
    }

    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect 20 s, write 10 s, read 40 s; once connected, a request may wait up to 40 seconds
        // between chunks of response data.
        return builder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.v("Identity server API",message);
            }
        });
        // BODY level logs headers and full request and response bodies through Log.v under the tag
        // above.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }

    private static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        ByteArrayToBase64TypeAdapter mByteArrayToBase64TypeAdapter = new ByteArrayToBase64TypeAdapter();
        // setLenient lets parsing accept JSON that strict mode rejects, such as unquoted names;
        // the hierarchy adapter applies to byte[] values anywhere in a model.
        return gsonBuilder.registerTypeHierarchyAdapter(byte[].class, mByteArrayToBase64TypeAdapter).setLenient().create();
    }

    /**
     * NO_WRAP keeps the Base64 on one line with no inserted newlines, so each value stays a single
     * JSON string; for example bytes {1,2,3} serialize to "AQID".
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json,Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString throws if the element is not a primitive, and malformed Base64 makes
            // Base64.decode throw IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc,JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}

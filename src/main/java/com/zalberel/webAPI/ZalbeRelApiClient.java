package com.zalberel.webAPI;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfo;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.interfaces.IZalbeRelApi;
import com.zalberel.webAPI.model.AccessTokenRequest;
import com.zalberel.webAPI.model.AccessTokenRequestData;
import com.zalberel.webAPI.model.AccessTokenResponse;
import com.zalberel.webAPI.model.DecryptionConverterFactory;
import com.zalberel.webAPI.model.EncryptedConverter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Builds the Retrofit instances behind IZalbeRelApi. The portal client sends the stored access
 * token in the Authorization header (fetching one first when none is stored, and again once when
 * the server answers 401) and encrypts the request "data" and decrypts the response "data" with
 * that token as the pass key. The access-token client sends plain JSON.
 */
public class ZalbeRelApiClient {
    private static Retrofit retrofit;
    private static Retrofit accessTokenRetrofit;

    private ZalbeRelApiClient() {
    }

    /**
     * The cached instance is reused while the base URL stays the same.
     */
    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            OkHttpClient client = getOkHttpClientBuilder()
                    .addInterceptor(new AuthorizationInterceptor(baseUrl))
                    .addInterceptor(chain -> new EncryptedConverter(getPassKey()).intercept(chain))
                    .addInterceptor(getHttpLoggingInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(new SessionDecryptionConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getClientForAccessToken(String baseUrl) {
        if (accessTokenRetrofit == null || !accessTokenRetrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            accessTokenRetrofit = new Retrofit.Builder()
                    .client(getOkHttpClientBuilder().addInterceptor(getHttpLoggingInterceptor()).build())
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return accessTokenRetrofit;
    }

    /**
     * Asks the server for a new token and stores it as the Authorization header value. Returns
     * false when no token came back. Blocking: runs on OkHttp's thread.
     */
    static boolean refreshAccessToken(String baseUrl) {
        AccessTokenRequestData data = new AccessTokenRequestData();
        data.deviceType = "android";
        data.versionNo = TelrarexUtils.getAppVersionNameForGR(SumoProgram.getInstance());
        AccessTokenRequest request = new AccessTokenRequest();
        request.data = data;
        AccessTokenResponse response = APIClientWorker.getAccessToken(baseUrl, request);
        if (response == null || response.data == null || response.data.accessToken == null) {
            Timber.e("No access token received");
            return false;
        }
        DBHelper.insertAuthHeader(new ApiAuthorizationInfo(IZalbeRelApi.authorization,
                response.data.tokenType + " " + response.data.accessToken));
        return true;
    }

    /**
     * The token part of the stored Authorization header, or null when none is stored.
     */
    static String getPassKey() {
        String header = DBHelper.getAuthHeaderValue(IZalbeRelApi.authorization);
        if (header == null) return null;
        return header.substring(header.indexOf(' ') + 1);
    }

    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.tag("API").v(message));
        logging.redactHeader(IZalbeRelApi.authorization);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }

    private static class AuthorizationInterceptor implements Interceptor {
        private final String baseUrl;

        AuthorizationInterceptor(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (DBHelper.getAuthHeaderValue(IZalbeRelApi.authorization) == null) {
                refreshAccessToken(baseUrl);
            }
            Response response = chain.proceed(withAuthorization(chain.request()));
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && refreshAccessToken(baseUrl)) {
                response.close();
                response = chain.proceed(withAuthorization(chain.request()));
            }
            return response;
        }

        private Request withAuthorization(Request request) {
            String header = DBHelper.getAuthHeaderValue(IZalbeRelApi.authorization);
            if (header == null) return request;
            return request.newBuilder().header(IZalbeRelApi.authorization, header).build();
        }
    }

    /**
     * DecryptionConverterFactory with the pass key of the moment the response arrives.
     */
    private static class SessionDecryptionConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, Object>) body -> new DecryptionConverterFactory(getPassKey())
                    .responseBodyConverter(type, annotations, retrofit).convert(body);
        }
    }
}

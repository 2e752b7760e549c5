package com.zalberel.webAPI.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import timber.log.Timber;

public class EncryptedConverter implements Interceptor {

    private static final String SALT = "Petra Lindholm";
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 384;
    private final String passKey;

    public EncryptedConverter(String passKey) {
        this.passKey = passKey;
    }

    /**
     * Decrypts an AES-256 (CBC) encrypted string with a password-based key.
     * The encryptedData should be Base64-encoded and should decrypt to a UTF-16LE string.
     */
    public static String decrypt(String encryptedData, String password) throws Exception {
        // 1) Derive 256-bit key + 128-bit IV from password + SALT
        byte[] saltBytes = SALT.getBytes(StandardCharsets.UTF_8);
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, ITERATION_COUNT, KEY_LENGTH);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytesFull = factory.generateSecret(spec).getEncoded();

        // First 32 bytes for AES-256
        byte[] keyBytes = new byte[32];
        System.arraycopy(keyBytesFull, 0, keyBytes, 0, 32);

        // Next 16 bytes for IV
        byte[] vectorBytes = new byte[16];
        System.arraycopy(keyBytesFull, 32, vectorBytes, 0, 16);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(vectorBytes);

        // 2) Initialize AES/CBC/PKCS5Padding in DECRYPT mode
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // 3) Decode Base64 and decrypt
        byte[] decodedEncryptedData = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] decrypted = cipher.doFinal(decodedEncryptedData);

        // 4) Convert decrypted bytes to a string (UTF-16LE)
        return new String(decrypted, StandardCharsets.UTF_16LE);
    }

    /**
     * Encrypts a string with AES-256 (CBC) using a password-based key.
     * The final output is Base64-encoded, and the plaintext is encoded in UTF-16LE before encryption.
     */
    private String encrypt(String plainText, String password) throws Exception {
        // 1) Derive 256-bit key + 128-bit IV from password + SALT
        byte[] saltBytes = SALT.getBytes(StandardCharsets.UTF_8);
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, ITERATION_COUNT, KEY_LENGTH);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytesFull = factory.generateSecret(spec).getEncoded();

        // First 32 bytes for AES-256
        byte[] keyBytes = new byte[32];
        System.arraycopy(keyBytesFull, 0, keyBytes, 0, 32);

        // Next 16 bytes for IV
        byte[] vectorBytes = new byte[16];
        System.arraycopy(keyBytesFull, 32, vectorBytes, 0, 16);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(vectorBytes);

        // 2) Initialize AES/CBC/PKCS5Padding in ENCRYPT mode
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // 3) Encrypt plaintext as UTF-16LE
        byte[] plainBytes = plainText.getBytes("UTF-16LE");
        byte[] encryptedBytes = cipher.doFinal(plainBytes);

        // 4) Base64 encode
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    /**
     * An OkHttp Interceptor that:
     * 1) Encrypts the "data" field of the JSON request body,
     * 2) Adds a "mobilerequest" header,
     * before the request is sent.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody requestBody = originalRequest.body();

        // Create a new request builder
        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("mobilerequest", "true");

        // If no body, just proceed with the header
        if (requestBody == null) {
            return chain.proceed(requestBuilder.build());
        }

        MediaType contentType = requestBody.contentType();
        if (contentType == null || !contentType.toString().toLowerCase().contains("application/json")) {
            return chain.proceed(requestBuilder.build());
        }

        try {
            // Copy the request body into a buffer
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String bodyString = buffer.readUtf8();

            Gson gson = new Gson();
            // Parse JSON: a JSON object with a "data" field that contains JSON
            JsonElement dataElement = gson.fromJson(bodyString, JsonElement.class)
                    .getAsJsonObject()
                    .get("data");
            if (dataElement == null) {
                throw new IOException("Missing 'data' field in request JSON.");
            }

            // Encrypt the data field
            String encryptedData = encrypt(dataElement.toString(), passKey);

            // Build new JSON body
            JsonObject newJson = new JsonObject();
            newJson.addProperty("data", encryptedData);
            Timber.v("EncryptedRequest %s", newJson.toString());

            // Create new request body
            RequestBody encryptedBody = RequestBody.create(
                    MediaType.parse("application/json; charset=UTF-8"),
                    newJson.toString()
            );

            // Build the new request with the encrypted body
            Request encryptedRequest = requestBuilder
                    .method(originalRequest.method(), encryptedBody)
                    .build();

            return chain.proceed(encryptedRequest);

        } catch (Exception e) {
            throw new IOException("Failed to encrypt 'data' field", e);
        }
    }
}

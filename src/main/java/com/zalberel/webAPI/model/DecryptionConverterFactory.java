/*
 * Turns Retrofit response bodies into model objects after first replacing an encrypted "data"
 * string with the JSON it decrypts to. The constructor's passphrase is run through PBKDF2 with the
 * fixed salt and produces 48 bytes, which are split into an AES-256 key and a CBC IV. Decryption
 * therefore works only with the same passphrase, salt and iteration count that were used to
 * encrypt. The rebuilt JSON tree is then bound to the requested type by a default Gson.
 */
package com.zalberel.webAPI.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DecryptionConverterFactory extends Converter.Factory {

    /**
     * Encoded as UTF-8 to form the salt. It must match the encrypting side's value, or doFinal
     * fails on padding or returns garbage.
     */
    private static final String SALT = "Petra Lindholm";
    private static final int ITERATION_COUNT = 1000;
    /**
     * In bits: 384 bits give 48 bytes, split as bytes 0 to 31 for the key and 32 to 47 for the IV.
     */
    private static final int KEY_LENGTH = 384;
    private final String passKey;

    public DecryptionConverterFactory(String passKey) {
        this.passKey = passKey;
    }

    private String decrypt(String encryptedData, String password) throws Exception {
        byte[] saltBytes = SALT.getBytes(StandardCharsets.UTF_8);

        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, ITERATION_COUNT, KEY_LENGTH);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytesFull = factory.generateSecret(spec).getEncoded();

        byte[] keyBytes = new byte[32];  // 256-bit key for AES-256
        System.arraycopy(keyBytesFull, 0, keyBytes, 0, 32);

        byte[] vectorBytes = new byte[16]; // 128-bit IV for CBC
        System.arraycopy(keyBytesFull, 32, vectorBytes, 0, 16);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(vectorBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] decodedEncryptedData = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] decrypted = cipher.doFinal(decodedEncryptedData);

        // Decrypted bytes are UTF-16LE text
        return new String(decrypted, "UTF-16LE");
    }

    /**
     * Never returns null and ignores the annotations, so Retrofit uses it for every response type
     * that no earlier-registered factory claims.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                String responseString = responseBody.string();

                JsonParser parser = new JsonParser();
                // The body must be a JSON object. An array or primitive root makes this cast throw
                // ClassCastException, not IOException.
                JsonObject rootObj = (JsonObject) parser.parse(responseString);

                // With no "data" key the object is bound as received, for example a reply carrying
                // only "dataResponse".
                if (rootObj.has("data")) {
                    String encryptedData = rootObj.get("data").getAsString();
                    try {
                        String decryptedJson = decrypt(encryptedData, passKey);
                        JsonElement decryptedJsonElement = parser.parse(decryptedJson);

                        // Decrypted text such as "[{...}]" replaces the string with a real array,
                        // so the target type can declare "data" as a list or an object.
                        if (decryptedJsonElement.isJsonArray()) {
                            rootObj.add("data", decryptedJsonElement.getAsJsonArray());
                        } else if (decryptedJsonElement.isJsonObject()) {
                            rootObj.add("data", decryptedJsonElement.getAsJsonObject());
                        } else {
                            throw new IOException("Decrypted data is neither JSON object nor array.");
                        }
                    } catch (Exception e) {
                        // This also catches the IOException thrown above, so every failure reaches
                        // Retrofit as "Decryption failed" with the cause attached.
                        throw new IOException("Decryption failed", e);
                    }
                }

                Gson gson = new Gson();
                return gson.fromJson(rootObj, type);
            }
        };
    }
}

/*
 * Runs the Retrofit client from ZalbeRelApiClient against a local JDK HttpServer that plays the
 * portal. The server hands out a bearer token at the authentication path and serves bill details
 * only to requests that carry that token. It decrypts the request's data field and answers with a
 * data field encrypted under the same token. The test then checks the stored auth header, the
 * request the server decrypted, and the decrypted bill in the response.
 */
package com.zalberel.webAPI;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrinia.liberty.online.TestHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalberel.comms.DBHelper;
import com.zalberel.webAPI.interfaces.IZalbeRelApi;
import com.zalberel.webAPI.model.BillRequest;
import com.zalberel.webAPI.model.BillRequestData;
import com.zalberel.webAPI.model.BillResponse;
import com.zalberel.webAPI.model.EncryptedConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ZalbeRelApiClientTest {
    /**
     * Bound to a free port for each test; started in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The bill request's JSON as the handler decrypted it; the handler writes it on the server's
     * thread, and the test reads it after execute returns.
     */
    private String billRequestSeen;

    /** The server side of the "data" encryption that EncryptedConverter and DecryptionConverterFactory speak. */
    private static String encrypt(String plain, String pass) throws Exception {
        // PBKDF2 with 1000 iterations derives 384 bits (48 bytes): the first 32 become the AES-256
        // key and the next 16 the CBC IV, so the key and the IV both follow from the passphrase.
        PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), "Petra Lindholm".getBytes(StandardCharsets.UTF_8), 1000, 384);
        byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes, 0, 32, "AES"), new IvParameterSpec(bytes, 32, 16));
        // The plain text is encoded as UTF-16LE before encryption, and the cipher text travels as
        // standard Base64.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_16LE)));
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length is counted in bytes of the UTF-8 body, not in characters, so a non-ASCII body
        // still gets a correct Content-Length.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServer() throws IOException {
        TestHost.start();
        // Port 0 lets the system pick a free port; the test reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to the token path gets the same token and returnCode 0.
        server.createContext("/api/authentication/gettoken", exchange ->
                reply(exchange, 200, "{\"data\":{\"accessToken\":\"tok123\",\"tokenType\":\"Bearer\"},\"dataResponse\":{\"returnCode\":0}}"));
        server.createContext("/api/mobile/Consmob/GetConsumerBillDetails", exchange -> {
            try {
                // Any request without exactly this header gets 401, which shows the client
                // attached the token it obtained from the token call.
                if (!"Bearer tok123".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "{}");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                // Decrypts with the access token as the passphrase; a missing data field or bad
                // cipher text throws and ends in the 500 reply.
                billRequestSeen = EncryptedConverter.decrypt(request.get("data").getAsString(), "tok123");
                // The bill list is a JSON array inside the encrypted string, so the client has to
                // decrypt data before it can read any bill entry.
                reply(exchange, 200, "{\"data\":\"" + encrypt("[{\"consumerno\":\"K100\",\"billnumber\":\"B7\"}]", "tok123")
                        + "\",\"dataResponse\":{\"returnCode\":0}}");
            } catch (Exception e) {
                reply(exchange, 500, "{}");
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void portalCallsCarryTheAccessTokenAndEncryptedData() throws IOException {
        // The base ends in /api/mobile/, so the bill call resolves to the path the handler serves.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/mobile/";
        BillRequest request = new BillRequest();
        request.data = new BillRequestData();
        request.data.kNumber = "K100";

        Response<BillResponse> response = ZalbeRelApiClient.getClient(base).create(IZalbeRelApi.class).getBillData(request).execute();

        // The client must have stored the token type and the token together as one header value in
        // the DB.
        assertEquals("Bearer tok123", DBHelper.getAuthHeaderValue(IZalbeRelApi.authorization));
        assertEquals("K100", JsonParser.parseString(billRequestSeen).getAsJsonObject().get("kNumber").getAsString());
        assertEquals("B7", response.body().data.get(0).billnumber);
    }
}

/*
 * Stand-in for the utility's web services (SUMO mobile API, its OAuth server, the portal API and
 * its payment WebSocket, the legacy OnlineService.svc and AppService.svc): not the real server,
 * which commands meters; a plain in-memory server on one port of this machine that answers each
 * call the program makes from what it is sent and from its own state (consumers, installers and
 * app versions seeded from stubs/server/seed.json; OTPs, sessions, vends, tokens, complaints,
 * notifications and installation jobs kept as they are made). Payments stay unpaid unless test
 * code marks them paid through setPaid.
 */
package server;

import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One port serves every path: HTTP/1.1 requests (one per connection, answered with
 * "Connection: close") and the WebSocket upgrade of the portal's payment progress.
 */
public class StandInServer {

    /** A running server: its port, its state and stop(). */
    public static class Handle {
        private final ServerSocket serverSocket;
        private final ExecutorService pool;
        public final Store store;

        Handle(ServerSocket serverSocket, ExecutorService pool, Store store) {
            this.serverSocket = serverSocket;
            this.pool = pool;
            this.store = store;
        }

        public int getPort() {
            return serverSocket.getLocalPort();
        }

        /** The base URL to give the program as the "sumo.server" property. */
        public String getUrl() {
            return "http://127.0.0.1:" + getPort() + "/";
        }

        /** The last OTP issued to this mobile number, or null. */
        public String lastOtp(String mobile) {
            return store.lastOtp(mobile);
        }

        /** The device tokens registered for push notifications with this mobile number, oldest first. */
        public List<String> deviceTokens(String mobile) {
            List<String> tokens = new ArrayList<>();
            synchronized (store) {
                for (JsonObject r : store.pushRegistrations) {
                    if (mobile.equals(Router.str(r, "mobileNumber"))) {
                        tokens.add(Router.str(r, "deviceId"));
                    }
                }
            }
            return tokens;
        }

        /** Test code only: marks the payment of a transaction (any of its ids) as received. */
        public void setPaid(String transactionId) {
            store.setPaid(transactionId);
        }

        public void stop() {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
        }
    }

    /** A parsed request. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: HTTP status, extra headers and body. */
    static class Reply {
        int status = 200;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String contentType = "application/json; charset=utf-8";

        static Reply json(String json) {
            Reply reply = new Reply();
            reply.body = json.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply status(int status, String text) {
            Reply reply = new Reply();
            reply.status = status;
            reply.contentType = "text/plain; charset=utf-8";
            reply.body = text.getBytes(StandardCharsets.UTF_8);
            return reply;
        }
    }

    public static Handle start(int port) throws IOException {
        return start(port, Store.load());
    }

    public static Handle start(int port, Store store) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        Router router = new Router(store);
        pool.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    pool.execute(() -> serve(socket, router));
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        e.printStackTrace();
                    }
                } catch (RuntimeException e) {
                    // the pool is shut down
                    return;
                }
            }
        });
        return new Handle(serverSocket, pool, store);
    }

    /**
     * Port: the first argument, else the system property "sumo.server.port" (for Maven's
     * exec:java, whose exec.args would also reach the build's other exec step), else 8089.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sumo.server.port", 8089);
        Handle handle = start(port);
        System.out.println("Stand-in server listening on " + handle.getUrl()
                + " (run the program with -Dsumo.server=" + handle.getUrl() + ")");
        Thread.currentThread().join();
    }

    private static void serve(Socket socket, Router router) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Request request = readRequest(in);
            if (request == null) {
                return;
            }
            if ("websocket".equalsIgnoreCase(request.header("upgrade"))) {
                WebSocket.serve(request, in, out, router.portal);
                return;
            }
            Reply reply;
            try {
                reply = router.route(request);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500, "Stand-in server error: " + e);
            }
            log(request, reply);
            writeReply(out, reply);
        } catch (SocketException ignored) {
            // the client went away
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void log(Request request, Reply reply) {
        String status = reply.headers.get("X-StatusCode");
        System.out.println(request.method + " " + request.path + " -> " + reply.status
                + (status != null ? " X-StatusCode " + status : ""));
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Request readRequest(InputStream in) throws IOException {
        String first = readLine(in);
        if (first == null || first.isEmpty()) {
            return null;
        }
        String[] parts = first.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        request.path = URLDecoder.decode(q >= 0 ? target.substring(0, q) : target, StandardCharsets.UTF_8);
        if (q >= 0) {
            request.query = parseForm(target.substring(q + 1));
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String length = request.header("content-length");
        if (length != null) {
            request.body = in.readNBytes(Integer.parseInt(length));
        } else if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((line = readLine(in)) != null && !line.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
            request.body = body.toByteArray();
        }
        return request;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void writeReply(OutputStream out, Reply reply) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 404:
                return "Not Found";
            case 101:
                return "Switching Protocols";
            default:
                return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** The WebSocket handshake answer for a key (RFC 6455). */
    static String acceptKey(String key) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

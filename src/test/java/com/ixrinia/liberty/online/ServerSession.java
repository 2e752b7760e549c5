package com.ixrinia.liberty.online;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import server.StandInServer;
import server.Store;

/**
 * A fresh start of the app (TestHost) against a stand-in server of its own, in process, which the
 * program's server setting points at until the test stops it.
 */
public final class ServerSession {

    private ServerSession() {
    }

    /** A fresh app and its server, from the seed. */
    public static StandInServer.Handle start() throws Exception {
        TestHost.start();
        return serve();
    }

    /** Starts a server from the seed and points the program at it. */
    public static StandInServer.Handle serve() throws Exception {
        StandInServer.Handle server = StandInServer.start(0);
        System.setProperty("sumo.server", server.getUrl());
        return server;
    }

    /** The same, with the seed changed as given (the server's own data, as the utility set it up). */
    public static StandInServer.Handle serve(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(Store.SEED_PROPERTY, file.toString());
        try {
            return serve();
        } finally {
            System.clearProperty(Store.SEED_PROPERTY);
            Files.delete(file);
        }
    }

    public static void stop(StandInServer.Handle server) {
        server.stop();
        System.clearProperty("sumo.server");
    }
}

package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What the utility received of the meters' readings: the favourite sessions and ABC codes the app uploaded. */
public final class Readings {
    private Readings() {
    }

    public static List<JsonObject> favouriteSessions(StandInServer.Handle server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.favouriteSessions);
        }
    }

    public static List<JsonObject> abcCodes(StandInServer.Handle server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.abcCodes);
        }
    }
}

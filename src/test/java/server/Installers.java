package server;

import com.google.gson.JsonObject;

/** What the utility alone decides of an installer account, and the installation jobs it holds. */
public final class Installers {
    private Installers() {
    }

    /** The utility lets the account of this user id lapse, or renews it. */
    public static void setExpired(StandInServer.Handle server, String userId, boolean expired) {
        synchronized (server.store) {
            for (JsonObject installer : server.store.installers) {
                if (userId.equals(Router.str(installer, "userId"))) {
                    installer.addProperty("expired", expired);
                }
            }
        }
    }

    /** The installation job of this id as the utility holds it now. */
    public static JsonObject installationJob(StandInServer.Handle server, long jobId) {
        synchronized (server.store) {
            return server.store.installationJobs.get(jobId).deepCopy();
        }
    }
}

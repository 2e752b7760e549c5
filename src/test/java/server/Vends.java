package server;

/** What the utility alone knows of a vend: its merchant transaction id, which a test marks paid. */
public final class Vends {
    private Vends() {
    }

    public static String lastMerchantTransId(StandInServer.Handle server) {
        synchronized (server.store) {
            return Router.str(server.store.vends.get(server.store.vends.size() - 1), "MerchantTransId");
        }
    }
}

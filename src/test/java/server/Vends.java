package server;

import com.google.gson.JsonObject;

/** What the utility alone knows of a vend: its merchant transaction id, which a test marks paid. */
public final class Vends {
    private Vends() {
    }

    /** The server's next ids (its transaction numbers among them) follow this one, as on a server long in use. */
    public static void idsFrom(StandInServer.Handle server, long id) {
        server.store.ids.set(id);
    }

    public static String lastMerchantTransId(StandInServer.Handle server) {
        synchronized (server.store) {
            return Router.str(server.store.vends.get(server.store.vends.size() - 1), "MerchantTransId");
        }
    }

    /** A vend of the consumer's meter bought at a vending point (paid, its token not yet sent); returns its token. */
    public static String boughtAtVendingPoint(StandInServer.Handle server, String servicePointNo, String meterNo, double amount) {
        synchronized (server.store) {
            JsonObject vend = new JsonObject();
            vend.addProperty("TransactionID", server.store.ids.incrementAndGet());
            vend.addProperty("ServicePointNo", servicePointNo);
            vend.addProperty("MeterNo", meterNo);
            vend.addProperty("SupplyType", 0);
            vend.addProperty("VendAmount", amount);
            vend.addProperty("Status", SumoApi.VEND_SUCCESS);
            vend.addProperty("UtrnStatus", 0);
            vend.addProperty("VendSource", 0);
            vend.addProperty("UtrnCode", server.store.newToken(meterNo, "vend", amount));
            vend.addProperty("IssueDate", Store.now());
            vend.addProperty("ProcessDate", Store.now());
            server.store.vends.add(vend);
            return vend.get("UtrnCode").getAsString();
        }
    }
}

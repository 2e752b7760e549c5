/*
 * Stand-in for the utility's web services: sends each request of the stand-in server (see
 * StandInServer) to the part that answers its path.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Paths (all on one port):
 * /identity/connect/token, /mobileapi/{call}, /App/Download/faq -> SumoApi;
 * /api/authentication/gettoken, /api/mobile/{controller}/{call} -> PortalApi
 * (and the WebSocket /api/websocket/connectwebsocket, the gateway pages /payment/...);
 * /service/OnlineService.svc/{call}, /service/AppService.svc/{call} -> LegacyApi.
 */
class Router {
    final Store store;
    final SumoApi sumo;
    final PortalApi portal;
    final LegacyApi legacy;

    Router(Store store) {
        this.store = store;
        this.sumo = new SumoApi(store);
        this.portal = new PortalApi(store);
        this.legacy = new LegacyApi(store);
    }

    StandInServer.Reply route(StandInServer.Request request) throws Exception {
        String path = request.path;
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.equals("/identity/connect/token")) {
            return sumo.token(request);
        }
        if (lower.equals("/app/download/faq")) {
            return sumo.faq(request);
        }
        if (lower.startsWith("/mobileapi/")) {
            return sumo.handle(path.substring("/mobileapi/".length()), request);
        }
        if (lower.equals("/api/authentication/gettoken")) {
            return portal.token(request);
        }
        if (lower.startsWith("/api/mobile/")) {
            return portal.handle(lower.substring("/api/mobile/".length()), request);
        }
        if (lower.startsWith("/service/onlineservice.svc/") || lower.startsWith("/service/appservice.svc/")) {
            return legacy.handle(path.substring(path.indexOf(".svc/") + 5), request);
        }
        if (lower.startsWith("/payment/")) {
            // The gateway page named by a portal payment (it stays unpaid).
            return portal.gatewayPage(request);
        }
        return StandInServer.Reply.status(404, "No such path: " + path);
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers shared by the parts
    // ---------------------------------------------------------------------------------------

    static JsonObject body(StandInServer.Request request) {
        String text = new String(request.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

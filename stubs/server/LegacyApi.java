/*
 * Stand-in for the utility's web services: the legacy registration service OnlineService.svc
 * (RegisterUser, VerifyOTP, ResendOTP) and the older app's AppService.svc calls of the
 * stand-in server (see StandInServer). Both paths answer every call, since the older app sends
 * them to the server URL it stored at registration.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static server.Router.dbl;
import static server.Router.empty;
import static server.Router.num;
import static server.Router.str;

/**
 * JSON in, JSON out; "ReturnCode" is "0" on success, else one of the codes the older app names
 * (1 operation failed, 109 not allowed, 116 invalid OTP, 117 OTP retries exceeded, 133 session
 * not found, 1011 record not found, 1015 invalid request, 1128 invalid UTRN code, 1506 amount
 * not in range, 1503 complete data not found).
 */
class LegacyApi {
    private final Store store;

    /** Registered apps: AppId -> {connectionNo, mobileNo, password, registered}. */
    private final java.util.Map<String, JsonObject> apps = new java.util.LinkedHashMap<>();

    LegacyApi(Store store) {
        this.store = store;
    }

    private static StandInServer.Reply answer(JsonObject out, String code) {
        out.addProperty("ReturnCode", code);
        return StandInServer.Reply.json(out.toString());
    }

    private static StandInServer.Reply code(String code) {
        return answer(new JsonObject(), code);
    }

    StandInServer.Reply handle(String call, StandInServer.Request request) {
        JsonObject body = Router.body(request);
        synchronized (store) {
            switch (call) {
                case "RegisterUser":
                    return registerUser(body);
                case "VerifyOTP":
                    return verifyOtp(body);
                case "ResendOTP":
                    return resendOtp(body);
                case "CheckMobileAppUpdate":
                    return checkUpdate(body);
                default:
                    break;
            }
            JsonObject app = apps.get(str(body, "AppId"));
            if (app == null || !app.get("registered").getAsBoolean()) {
                return code("133");
            }
            switch (call) {
                case "DeRegisterUser":
                    apps.remove(str(body, "AppId"));
                    return code("0");
                case "CustomerSearch":
                    return customerSearch(body);
                case "VerifyTransactionAmount":
                    return verifyAmount(body);
                case "BillTransaction":
                    return billTransaction(app, body);
                case "GetNewVendCode":
                    return newVendCode(app, body);
                case "GetVendCodeHistory":
                    return vendCodeHistory(body);
                case "ABCTransaction":
                    return abcTransaction(body);
                default:
                    return StandInServer.Reply.status(404, "No such call: " + call);
            }
        }
    }

    private JsonObject consumerOf(JsonObject body) {
        return store.consumerBy("connectionNo", str(body, "ConnectionNo"));
    }

    // ---------------------------------------------------------------------------------------
    // Registration
    // ---------------------------------------------------------------------------------------

    private StandInServer.Reply registerUser(JsonObject body) {
        JsonObject c = consumerOf(body);
        if (c == null || empty(str(body, "MobileNo")) || !Store.samePhone(str(body, "MobileNo"), str(c, "phoneNo"))) {
            return code("1011");
        }
        String appId = String.valueOf(store.ids.incrementAndGet());
        JsonObject app = new JsonObject();
        app.addProperty("connectionNo", str(c, "connectionNo"));
        app.addProperty("mobileNo", str(body, "MobileNo"));
        app.addProperty("registered", false);
        apps.put(appId, app);
        List<JsonObject> subjects = new ArrayList<>();
        subjects.add(c);
        Store.Otp otp = store.issueOtp(str(body, "MobileNo"), "legacy", subjects);
        app.addProperty("otpRequest", otp.requestId);
        JsonObject out = new JsonObject();
        out.addProperty("AppId", appId);
        // The OTP goes to the phone by SMS, never in the reply.
        out.addProperty("OTP", "");
        return answer(out, "0");
    }

    private StandInServer.Reply resendOtp(JsonObject body) {
        JsonObject app = apps.get(str(body, "AppId"));
        if (app == null) {
            return code("133");
        }
        Store.Otp otp = store.findOtp(num(app, "otpRequest"));
        if (otp == null || otp.verified) {
            return code("109");
        }
        store.renewOtp(otp);
        JsonObject out = new JsonObject();
        out.addProperty("AppId", str(body, "AppId"));
        out.addProperty("OTP", "");
        return answer(out, "0");
    }

    private StandInServer.Reply verifyOtp(JsonObject body) {
        JsonObject app = apps.get(str(body, "AppId"));
        if (app == null) {
            return code("133");
        }
        int result = store.checkOtp(store.findOtp(num(app, "otpRequest")), str(body, "OTP"));
        if (result == 7039) {
            return code("117");
        }
        if (result != 0) {
            return code("116");
        }
        byte[] secret = new byte[12];
        store.random.nextBytes(secret);
        app.addProperty("password", java.util.Base64.getEncoder().encodeToString(secret));
        app.addProperty("registered", true);
        JsonObject out = new JsonObject();
        out.addProperty("Data", userData(app).toString());
        return answer(out, "0");
    }

    /** The consumer's registration data, as RegisterUser's VerifyOTP and the update check give it. */
    private JsonObject userData(JsonObject app) {
        JsonObject c = store.consumerBy("connectionNo", str(app, "connectionNo"));
        JsonObject s = store.supplier;
        JsonObject data = new JsonObject();
        data.addProperty("LowCreditThreshold", str(s, "lowCreditThreshold"));
        data.addProperty("mHighCurrency", str(s, "highToLowCurrency"));
        data.addProperty("CompanyName", str(s, "name"));
        data.addProperty("Title", str(c, "title"));
        data.addProperty("FirstName", str(c, "firstName"));
        data.addProperty("LastName", str(c, "lastName"));
        data.addProperty("ConnectionNo", str(c, "connectionNo"));
        data.addProperty("SiteId", str(c, "siteId"));
        data.addProperty("Password", str(app, "password"));
        data.addProperty("MobileUserRights", str(c, "mobileUserRights"));
        data.addProperty("MeterNo", str(c, "meterNo"));
        data.addProperty("UtilityRefNo", str(c, "utilityRefNo"));
        data.addProperty("ConnectionDesc", str(c, "address"));
        data.addProperty("CurrencySymbolHigher", str(s, "higherCurrencySymbol"));
        data.addProperty("HighCurrencyDesc", str(s, "higherCurrencyDesc"));
        JsonArray gateways = new JsonArray();
        for (com.google.gson.JsonElement e : s.getAsJsonArray("paymentGateways")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject legacy = new JsonObject();
            legacy.addProperty("Id", str(g, "PaymentGatewayId"));
            // the older app's kind of gateway (a PaymentGatewayType name), set for it in the seed
            legacy.addProperty("Type", str(store.app, "legacyGatewayType"));
            legacy.addProperty("DisplayText", str(g, "DisplayText"));
            legacy.addProperty("BillUrl", "");
            gateways.add(legacy);
        }
        data.addProperty("PaymentGatewayList", gateways.toString());
        data.addProperty("UtilityMobileLogoUrl", "");
        return data;
    }

    /** The older app's version gate (MinAppId/MaxAppId from the seed) and its current data. */
    private StandInServer.Reply checkUpdate(JsonObject body) {
        JsonObject out = new JsonObject();
        out.addProperty("MinAppId", num(store.app, "legacyMinAppId"));
        out.addProperty("MaxAppId", num(store.app, "legacyMaxAppId"));
        JsonObject app = apps.get(str(body, "AppId"));
        if (app != null && app.get("registered").getAsBoolean()) {
            out.addProperty("Data", userData(app).toString());
        } else {
            out.add("Data", com.google.gson.JsonNull.INSTANCE);
        }
        return answer(out, "0");
    }

    // ---------------------------------------------------------------------------------------
    // Recharge
    // ---------------------------------------------------------------------------------------

    /** Finds the connection by the searched text (connection, meter or service point number). */
    private StandInServer.Reply customerSearch(JsonObject body) {
        JsonObject searched = Router.obj(body, "Data");
        String search = searched != null ? str(searched, "ConnectionNo") : empty(str(body, "Data")) ? str(body, "ConnectionNo") : str(body, "Data");
        JsonObject c = store.consumerBy("connectionNo", search);
        if (c == null) {
            c = store.consumerBy("meterNo", search);
        }
        if (c == null) {
            c = store.consumerBy("servicePointNo", search);
        }
        if (c == null) {
            return code("1011");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ConnectionNo", str(c, "connectionNo"));
        data.addProperty("MPAN", str(c, "servicePointNo"));
        data.addProperty("MeterNo", str(c, "meterNo"));
        data.addProperty("FirstName", str(c, "firstName"));
        data.addProperty("LastName", str(c, "lastName"));
        data.addProperty("Title", str(c, "title"));
        JsonArray list = new JsonArray();
        list.add(data);
        JsonObject out = new JsonObject();
        out.addProperty("Data", list.toString());
        return answer(out, "0");
    }

    /** The supplier's minor currency units in one major unit, the app's currency multiplier. */
    private double multiplier() {
        return dbl(store.supplier, "highToLowCurrency");
    }

    private boolean amountInRange(double amount) {
        return amount >= dbl(store.supplier, "minVendAmount") && amount <= dbl(store.supplier, "maxVendAmount");
    }

    private StandInServer.Reply verifyAmount(JsonObject body) {
        if (consumerOf(body) == null) {
            return code("1011");
        }
        return code(amountInRange(dbl(body, "Amount") / multiplier()) ? "0" : "1506");
    }

    /** Opens a bill for the gateway: the gateway fields the older app hands to its gateway screen. */
    private StandInServer.Reply billTransaction(JsonObject app, JsonObject body) {
        JsonObject c = consumerOf(body);
        if (c == null) {
            return code("1011");
        }
        double amount = dbl(body, "Amount");
        if (!amountInRange(amount)) {
            return code("1506");
        }
        long id = store.ids.incrementAndGet();
        JsonObject bill = new JsonObject();
        bill.addProperty("merchantTxnId", "BT" + id);
        bill.addProperty("connectionNo", str(c, "connectionNo"));
        bill.addProperty("amount", amount);
        bill.addProperty("pgId", num(body, "PgId"));
        bill.addProperty("date", Store.now());
        store.legacyBills.add(bill);
        JsonObject out = new JsonObject();
        out.addProperty("merchantTxnId", "BT" + id);
        out.addProperty("merchantAccessKey", str(store.supplier, "shortCode") + "-" + num(body, "PgId"));
        out.addProperty("merchantID", str(store.supplier, "shortCode"));
        JsonObject money = new JsonObject();
        money.addProperty("currency", "INR");
        money.addProperty("value", String.format(Locale.ROOT, "%.2f", amount));
        out.add("amount", money);
        out.addProperty("returnUrl", "");
        out.addProperty("requestSignature", Integer.toHexString(("BT" + id + "|" + amount).hashCode()));
        out.addProperty("userCardsHash", Integer.toHexString(str(app, "mobileNo").hashCode()));
        out.addProperty("txndate", new java.text.SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        out.addProperty("schemecode", str(store.supplier, "shortCode"));
        out.addProperty("proreference", "BT" + id);
        return answer(out, "0");
    }

    /** The bill whose merchant transaction id the text names (as a whole word). */
    private JsonObject billOf(String text) {
        for (JsonObject bill : store.legacyBills) {
            if (text != null && java.util.regex.Pattern.compile("\\b" + str(bill, "merchantTxnId") + "\\b").matcher(text).find()) {
                return bill;
            }
        }
        return null;
    }

    /**
     * The token of a paid bill, named in PaymentDetails (or RequestID), with the PaymentMode given
     * there; an unpaid bill gets none (1 operation failed, RefundStatus "Not applicable").
     */
    private StandInServer.Reply newVendCode(JsonObject app, JsonObject body) {
        JsonObject c = consumerOf(body);
        JsonObject bill = billOf(str(body, "PaymentDetails"));
        if (bill == null) {
            bill = billOf(str(body, "RequestID"));
        }
        if (c == null || bill == null) {
            return code(c == null ? "1011" : "1015");
        }
        JsonObject out = new JsonObject();
        if (!bill.has("token")) {
            if (!store.isPaid(str(bill, "merchantTxnId"))) {
                out.addProperty("RefundStatus", "Not applicable");
                return answer(out, "1");
            }
            bill.addProperty("token", store.newToken(str(c, "meterNo"), "legacy", dbl(bill, "amount")));
            bill.addProperty("issued", System.currentTimeMillis());
            bill.addProperty("paymentMode", str(Router.obj(body, "PaymentDetails"), "PaymentMode"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("EncServerTransNo", str(bill, "merchantTxnId"));
        data.addProperty("MeterCreditAmount", String.valueOf(Math.round(dbl(bill, "amount") * multiplier())));
        data.addProperty("FreeVendAmount", "0");
        data.addProperty("DebtDeduction", "0");
        data.addProperty("CustomerMessage", "Recharge of " + str(bill, "amount") + " accepted");
        data.addProperty("SystemMessage", "");
        data.addProperty("Token", str(bill, "token"));
        data.addProperty("MeterNo", str(c, "meterNo"));
        out.addProperty("Data", data.toString());
        out.addProperty("RefundStatus", "");
        return answer(out, "0");
    }

    private StandInServer.Reply vendCodeHistory(JsonObject body) {
        JsonObject c = consumerOf(body);
        if (c == null) {
            return code("1011");
        }
        JsonArray list = new JsonArray();
        for (JsonObject bill : store.legacyBills) {
            if (str(c, "connectionNo").equals(str(bill, "connectionNo")) && bill.has("token")) {
                JsonObject t = new JsonObject();
                t.addProperty("Token", str(bill, "token"));
                t.addProperty("IssueDate", "/Date(" + num(bill, "issued") + ")/");
                t.addProperty("EncServerTransNo", str(bill, "merchantTxnId"));
                t.addProperty("MeterNo", str(c, "meterNo"));
                JsonObject payment = new JsonObject();
                payment.addProperty("ChequeDDNo", str(bill, "merchantTxnId"));
                payment.addProperty("Amount", String.valueOf(Math.round(dbl(bill, "amount") * multiplier())));
                payment.addProperty("PaymentMode", str(bill, "paymentMode"));
                t.addProperty("PaymentDetails", payment.toString());
                list.add(t);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("Data", list.toString());
        return answer(out, list.size() == 0 ? "1503" : "0");
    }

    /** Keeps the meter's ABC (account balance code) read on the phone. */
    private StandInServer.Reply abcTransaction(JsonObject body) {
        if (consumerOf(body) == null) {
            return code("1011");
        }
        if (empty(str(body, "Token"))) {
            return code("1128");
        }
        body.addProperty("receivedOn", Store.now());
        store.abcCodes.add(body);
        return code("0");
    }
}

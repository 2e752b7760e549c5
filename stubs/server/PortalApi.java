/*
 * Stand-in for the utility's web services: the consumer portal's mobile API (/api/mobile/...),
 * its token call (/api/authentication/gettoken), the gateway pages it names (/payment/...) and
 * the payment-progress messages of its WebSocket, in the stand-in server (see StandInServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static server.Router.dbl;
import static server.Router.empty;
import static server.Router.num;
import static server.Router.obj;
import static server.Router.str;

/**
 * Requests and replies carry their "data" encrypted with the access token as pass key (the
 * program's EncryptedConverter / DecryptionConverterFactory encoding); "dataResponse" holds
 * returnCode (0 = success) and description in plain JSON.
 */
class PortalApi {
    /** The portal protocol's data encoding: PBKDF2-HMAC-SHA1 of the access token, AES-256-CBC. */
    private static final String SALT = "Petra Lindholm";

    private final Store store;

    PortalApi(Store store) {
        this.store = store;
    }

    // ---------------------------------------------------------------------------------------
    // Encoding
    // ---------------------------------------------------------------------------------------

    private static Cipher cipher(int mode, String passKey) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(passKey.toCharArray(), SALT.getBytes(StandardCharsets.UTF_8), 1000, 384);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, 0, 32, "AES"), new IvParameterSpec(keyBytes, 32, 16));
        return cipher;
    }

    static String encrypt(String text, String passKey) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, passKey).doFinal(text.getBytes(StandardCharsets.UTF_16LE)));
    }

    static String decrypt(String text, String passKey) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, passKey).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_16LE);
    }

    private static JsonObject dataResponse(int code, String description) {
        JsonObject r = new JsonObject();
        r.addProperty("returnCode", code);
        r.addProperty("description", description);
        r.addProperty("responseDateTime", Store.now());
        return r;
    }

    private static StandInServer.Reply answer(String passKey, JsonElement data, int code, String description) throws Exception {
        JsonObject out = new JsonObject();
        if (data != null) {
            out.addProperty("data", encrypt(data.toString(), passKey));
        }
        out.add("dataResponse", dataResponse(code, description));
        return StandInServer.Reply.json(out.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Token
    // ---------------------------------------------------------------------------------------

    StandInServer.Reply token(StandInServer.Request request) {
        JsonObject data = obj(Router.body(request), "data");
        JsonObject out = new JsonObject();
        if (data == null || empty(str(data, "deviceType"))) {
            out.add("dataResponse", dataResponse(1, "Device type is required"));
            return StandInServer.Reply.json(out.toString());
        }
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", store.newAccessToken("portal:" + str(data, "deviceType")));
        token.addProperty("tokenType", "Bearer");
        out.add("data", token);
        out.add("dataResponse", dataResponse(0, "Success"));
        return StandInServer.Reply.json(out.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    StandInServer.Reply handle(String call, StandInServer.Request request) throws Exception {
        String header = request.header("Authorization");
        String passKey = header != null ? header.substring(header.indexOf(' ') + 1).trim() : null;
        synchronized (store) {
            if (passKey == null || !store.accessTokens.containsKey(passKey)) {
                return StandInServer.Reply.status(401, "Access token missing or unknown");
            }
        }
        JsonObject wrapper = Router.body(request);
        JsonObject d = new JsonObject();
        if (wrapper.has("data") && wrapper.get("data").isJsonPrimitive()) {
            JsonElement plain = JsonParser.parseString(decrypt(wrapper.get("data").getAsString(), passKey));
            if (plain.isJsonObject()) {
                d = plain.getAsJsonObject();
            }
        }
        switch (call) {
            case "ltct/verifylogindetails":
                return login(passKey, d);
            case "ltct/verifyotp":
                return verifyOtp(passKey, d);
            case "consmob/searchcustomer":
                return customerDetails(passKey, d);
            case "consmob/searchconsumerportal":
                return searchConsumer(passKey, d);
            case "consmob/getloadprofiledatamobnew":
                return loadProfile(passKey, d);
            case "consmob/getspecifictrans":
                return specificTrans(passKey, d);
            case "consmob/getconnectionhistory":
            case "consmob/getmeterhistory":
                return history(passKey, d);
            case "consmob/getcitizenconfiguration":
                return citizenConfiguration(passKey, d);
            case "consmob/getconsumerbilldetails":
                return bills(passKey, d);
            case "consmob/addeditcitizen":
                return editCitizen(passKey, d);
            case "consmob/getcitizenpreferences":
                return citizenPreferences(passKey, d);
            case "consmob/getfreqaskedquestions":
                return faqs(passKey);
            case "consmob/getconsumpatterndatamobnew":
                return consumptionPattern(passKey, d);
            case "dechargecalc/getdailyenergychargecalculation":
                return chargeCalculation(passKey, d);
            case "consmob/pushnotificationregistration":
                synchronized (store) {
                    store.pushRegistrations.add(d);
                }
                return answer(passKey, null, 0, "Registered");
            case "complaintmobile/getcomplainttypelist":
                return complaintTypes(passKey, d);
            case "complaintmobile/logcomplaint":
                return logComplaint(passKey, d);
            case "complaintmobile/trackcomplaintstatus":
                return trackComplaint(passKey, d);
            case "complaintmobile/getloggedcomplaintlist":
                return complaintList(passKey, d);
            case "complaintmobile/getsavedcomplaintimage":
                return complaintImage(passKey, d);
            case "consmob/paymentprocessing":
                return paymentProcessing(passKey, d, request);
            case "consmob/guestrecharge":
                return guestRecharge(passKey, d, request);
            case "consmob/getguestrechargedata":
                return guestRechargeHistory(passKey, d);
            case "consmob/getconsumereventsdata":
                return events(passKey, d);
            case "consmob/getpushnotificationlist":
                return notifications(passKey, d, false);
            case "consmob/getpushnotification":
                return notifications(passKey, d, true);
            case "consmob/getunreadnotificationscount":
                return notificationCount(passKey, d, false);
            case "consmob/marknotificationsasread":
                return notificationCount(passKey, d, true);
            default:
                return StandInServer.Reply.status(404, "No such call: " + call);
        }
    }

    private JsonObject consumerOf(JsonObject d) {
        JsonObject c = store.consumerBy("kNumber", firstOf(d, "kNumber", "knumber", "consumerNumber", "consumerNo"));
        if (c == null) {
            c = store.consumerBy("meterNo", firstOf(d, "meterSerial", "meterNumber", "meterNo"));
        }
        return c;
    }

    /** The consumer's portal account of the seed (an empty one when it has none). */
    private JsonObject account(JsonObject c) {
        for (JsonElement e : store.portalAccounts) {
            if (str(c, "kNumber").equals(str(e.getAsJsonObject(), "kNumber"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The meter kind, permissions and amounts the library reads from a customer search. */
    private void addAccount(JsonObject r, JsonObject c) {
        JsonObject a = account(c);
        r.addProperty("iscreditmeter", num(a, "isCreditMeter"));
        r.addProperty("billpaymentallowed", a.has("billPaymentAllowed") && a.get("billPaymentAllowed").getAsBoolean());
        r.addProperty("debtpaymentallowed", a.has("debtPaymentAllowed") && a.get("debtPaymentAllowed").getAsBoolean());
        r.addProperty("arrearbalance", empty(str(a, "arrearBalance")) ? "0" : str(a, "arrearBalance"));
        r.addProperty("billamount", empty(str(a, "billAmount")) ? "0" : str(a, "billAmount"));
        r.addProperty("billamountbeforeduedate", empty(str(a, "billAmount")) ? "0" : str(a, "billAmount"));
        r.addProperty("billamountafterduedate", empty(str(a, "billAmountAfterDueDate")) ? "0" : str(a, "billAmountAfterDueDate"));
        r.addProperty("billduedate", str(a, "billDueDate"));
    }

    private static String firstOf(JsonObject d, String... keys) {
        for (String key : keys) {
            if (!empty(str(d, key))) {
                return str(d, key);
            }
        }
        return null;
    }

    private static StandInServer.Reply notFound(String passKey) throws Exception {
        return answer(passKey, null, 1, "Consumer not found");
    }

    // ---------------------------------------------------------------------------------------
    // Login
    // ---------------------------------------------------------------------------------------

    private StandInServer.Reply login(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null || empty(str(d, "mobileNo")) || !Store.samePhone(str(d, "mobileNo"), str(c, "phoneNo"))) {
            return answer(passKey, null, 1, "No connection found for these details");
        }
        List<JsonObject> subjects = new ArrayList<>();
        subjects.add(c);
        store.issueOtp(str(c, "phoneNo"), "portal", subjects);
        return answer(passKey, null, 0, "OTP sent to the registered mobile number");
    }

    private StandInServer.Reply verifyOtp(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        Store.Otp otp = store.latestOtp(str(c, "phoneNo"), "portal");
        int code = store.checkOtp(otp != null && otp.subjects.contains(c) ? otp : null, str(d, "verificationCode"));
        if (code != 0) {
            return answer(passKey, null, code, code == 7005 ? "OTP expired" : code == 7004 ? "OTP already used" : "Invalid OTP");
        }
        JsonArray users = new JsonArray();
        // The connection signed in with comes first: the program keeps the first as its user.
        List<JsonObject> connections = new ArrayList<>(store.consumersOfPhone(str(c, "phoneNo")));
        connections.remove(c);
        connections.add(0, c);
        for (JsonObject other : connections) {
            JsonObject u = new JsonObject();
            u.addProperty("consumerid", consumerId(other));
            u.addProperty("name", name(other));
            u.addProperty("metertype", str(other, "meterType"));
            u.addProperty("consumerno", str(other, "kNumber"));
            u.addProperty("meterno", str(other, "meterNo"));
            u.addProperty("mobileno", str(other, "phoneNo"));
            u.addProperty("address", str(other, "address"));
            u.addProperty("email", str(other, "email"));
            u.addProperty("tariffcode", str(other, "tariffCode"));
            // Every connection of the phone is reported as Connected and Prepaid, whatever its
            // seed says. This holds even for one with supplyConnected false, which customerDetails
            // reports as Disconnected.
            u.addProperty("connectionstatus", "Connected");
            u.addProperty("accountingmode", "Prepaid");
            users.add(u);
        }
        return answer(passKey, users, 0, "Success");
    }

    private static long consumerId(JsonObject c) {
        return num(c, "connectionNo");
    }

    private static String name(JsonObject c) {
        return (str(c, "firstName") + " " + str(c, "lastName")).trim();
    }

    // ---------------------------------------------------------------------------------------
    // Consumer data
    // ---------------------------------------------------------------------------------------

    private JsonObject lastPayment(JsonObject c) {
        JsonObject last = null;
        for (JsonObject p : store.portalPayments) {
            if (str(c, "kNumber").equals(str(p, "kNumber")) && store.isPaid(str(p, "transactionId"))) {
                last = p;
            }
        }
        return last;
    }

    private StandInServer.Reply customerDetails(String passKey, JsonObject d) throws Exception {
        JsonObject data = obj(d, "data") != null ? obj(d, "data") : d;
        JsonObject c = consumerOf(data);
        if (c == null) {
            return notFound(passKey);
        }
        JsonObject r = new JsonObject();
        synchronized (store) {
            r.addProperty("consumerid", consumerId(c));
            r.addProperty("name", name(c));
            r.addProperty("email", str(c, "email"));
            r.addProperty("address", str(c, "address"));
            r.addProperty("meterno", str(c, "meterNo"));
            r.addProperty("mobileno", str(c, "phoneNo"));
            r.addProperty("sactionedload", str(c, "sanctionedLoad"));
            r.addProperty("metertype", str(c, "meterType"));
            r.addProperty("tariffcode", str(c, "tariffCode"));
            // The net-meter flag, billing unit and communication status are fixed values. Both
            // connection times are simply now, whatever the meter last sent.
            r.addProperty("isnetmeter", "No");
            r.addProperty("billingunit", "kWh");
            r.addProperty("consumerno", str(c, "kNumber"));
            boolean connected = !c.has("supplyConnected") || c.get("supplyConnected").getAsBoolean();
            r.addProperty("connectionstatus", connected ? "Connected" : "Disconnected");
            r.addProperty("connectionstatusdatetime", Store.now());
            r.addProperty("communicationlastdatetime", Store.now());
            r.addProperty("currentbalance", String.format(Locale.ROOT, "%.2f", dbl(c, "accountBalance")));
            r.addProperty("currentbalancedate", Store.now());
            r.addProperty("switchstatus", connected ? "ON" : "OFF");
            r.addProperty("communicationstatus", "Online");
            JsonObject last = lastPayment(c);
            if (last != null) {
                r.addProperty("lastrechargeamount", str(last, "amount"));
                r.addProperty("lastrechargedatetime", str(last, "transactionDate"));
            }
            r.addProperty("enableoldprocess", false);
            addAccount(r, c);
        }
        JsonArray list = new JsonArray();
        list.add(r);
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply searchConsumer(String passKey, JsonObject d) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.consumers) {
                boolean k = !empty(str(d, "kNumber")) && str(d, "kNumber").equalsIgnoreCase(str(c, "kNumber"));
                boolean m = !empty(str(d, "meterSerial")) && str(d, "meterSerial").equalsIgnoreCase(str(c, "meterNo"));
                boolean p = !empty(str(d, "mobileNo")) && Store.samePhone(str(d, "mobileNo"), str(c, "phoneNo"));
                if (k || m || p) {
                    JsonObject r = new JsonObject();
                    r.addProperty("consumerid", consumerId(c));
                    r.addProperty("kno", str(c, "kNumber"));
                    r.addProperty("name", name(c));
                    r.addProperty("mobile", str(c, "phoneNo"));
                    r.addProperty("accountingmode", "Prepaid");
                    r.addProperty("meterno", str(c, "meterNo"));
                    r.addProperty("metertype", str(c, "meterType"));
                    r.addProperty("isnetmeter", "No");
                    r.addProperty("billingunit", "kWh");
                    addAccount(r, c);
                    list.add(r);
                }
            }
        }
        return list.size() == 0 ? notFound(passKey) : answer(passKey, list, 0, "Success");
    }

    /** Days of the asked period (at most 31, ending today when none is given). */
    private static List<Date> days(JsonObject d) {
        return days(d, 31);
    }

    /** The same, at most the given number of days. */
    private static List<Date> days(JsonObject d, int most) {
        Date to = Store.parse(str(d, "toDate"));
        Date from = Store.parse(str(d, "fromDate"));
        if (to == null) {
            to = new Date();
        }
        if (from == null || from.after(to)) {
            from = new Date(to.getTime() - 6L * 24 * 3600 * 1000);
        }
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        while (!cal.getTime().after(to) && list.size() < most) {
            list.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** The day's energy of a meter: the seeded daily readings of its account, newest first, repeated back in time. */
    private double dailyKwh(JsonObject c, Date day) {
        JsonArray readings = account(c).has("dailyKwh") ? account(c).getAsJsonArray("dailyKwh") : new JsonArray();
        if (readings.size() == 0) {
            return 0;
        }
        // Each day's energy comes from the account's seeded list, picked by whole days ago modulo
        // the list length, not from what the meter recorded. With readings [5, 7], today gives 5,
        // yesterday 7 and the day before 5 again. A future day gives the newest value, and an
        // account without readings gives 0.
        long daysAgo = Math.max(0, (System.currentTimeMillis() - day.getTime()) / (24L * 3600 * 1000));
        return readings.get((int) (daysAgo % readings.size())).getAsDouble();
    }

    private StandInServer.Reply loadProfile(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonArray list = new JsonArray();
        for (Date day : days(d)) {
            double kwh = dailyKwh(c, day);
            JsonObject r = new JsonObject();
            r.addProperty("surveydate", new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH).format(day));
            r.addProperty("meterno", str(c, "meterNo"));
            r.addProperty("sanctionedload", str(c, "sanctionedLoad"));
            r.addProperty("billingunit", "kWh");
            r.addProperty("importkwh", kwh);
            // Apparent energy and demand are not measured here. They come from the day's kWh with
            // a fixed factor of 1.05 and an even spread over 24 hours, and every export value is
            // zero.
            r.addProperty("importkvah", Math.round(kwh * 1.05 * 100) / 100.0);
            r.addProperty("importkw", Math.round(kwh / 24 * 100) / 100.0);
            r.addProperty("importkva", Math.round(kwh * 1.05 / 24 * 100) / 100.0);
            r.addProperty("exportkwh", 0.0);
            r.addProperty("exportkvah", 0.0);
            r.addProperty("exportkw", 0.0);
            r.addProperty("exportkva", 0.0);
            list.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("billingUnit", "kWh");
        out.addProperty("data", encrypt(list.toString(), passKey));
        out.add("dataResponse", dataResponse(0, "Success"));
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply consumptionPattern(String passKey, JsonObject d) throws Exception {
        JsonObject data = obj(d, "data") != null ? obj(d, "data") : d;
        JsonObject c = consumerOf(data);
        if (c == null) {
            return notFound(passKey);
        }
        // A monthly request (durationType 1) gets the days of each month summed, a row dated as "MMM yy".
        boolean monthly = num(data, "durationType") == 1;
        SimpleDateFormat dated = new SimpleDateFormat(monthly ? "MMM yy" : "dd-MMM-yy", Locale.ENGLISH);
        Map<String, Double> rows = new LinkedHashMap<>();
        double total = 0;
        JsonObject range = data;
        Date toDate = Store.parse(str(data, "toDate"));
        if (monthly && toDate != null) {
            // A monthly request asks for whole months: its toDate (the program sends a month's
            // first day) stands for that month to its last day, or to now.
            Calendar end = Calendar.getInstance();
            end.setTime(toDate);
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            range = data.deepCopy();
            range.addProperty("toDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                    .format(end.getTime().before(new Date()) ? end.getTime() : new Date()));
        }
        List<Date> days = days(range, monthly ? 366 : 31);
        for (Date day : days) {
            double kwh = dailyKwh(c, day);
            rows.merge(dated.format(day), kwh, Double::sum);
            total += kwh;
        }
        double rate = dbl(store.supplier, "unitRate");
        JsonArray header = new JsonArray();
        header.add(datum("Total consumption", 1, "kWh", total));
        header.add(datum("Average per day", 2, "kWh", total / days.size()));
        header.add(datum("Total cost", 3, "INR", total * rate));
        header.add(datum("Average cost per day", 4, "INR", total * rate / days.size()));
        JsonArray pattern = new JsonArray();
        for (Map.Entry<String, Double> row : rows.entrySet()) {
            double kwh = Math.round(row.getValue() * 100) / 100.0;
            JsonObject p = new JsonObject();
            p.addProperty("consumtiondate", row.getKey());
            p.addProperty("unitvalue", kwh);
            p.addProperty("inrvalue", Math.round(kwh * rate * 100) / 100.0);
            p.addProperty("unitavgvalue", Math.round(total / rows.size() * 100) / 100.0);
            p.addProperty("inravgvalue", Math.round(total * rate / rows.size() * 100) / 100.0);
            pattern.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("headerData", header);
        out.add("consumptionPattern", pattern);
        return answer(passKey, out, 0, "Success");
    }

    private static JsonObject datum(String key, int order, String unit, double value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("order", order);
        o.addProperty("unit", unit);
        o.addProperty("value", Math.round(value * 100) / 100.0);
        return o;
    }

    private StandInServer.Reply chargeCalculation(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonArray list = new JsonArray();
        double rate = dbl(store.supplier, "unitRate");
        double fixed = dbl(store.supplier, "fixedChargePerDay");
        // The readings start at a fixed 1000 and grow by each day's kWh, rather than coming from a
        // meter register.
        double reading = 1000;
        List<Date> days = days(d);
        // The opening balance is not taken from a ledger. It is rebuilt by adding every listed
        // day's charge back onto the current accountBalance, so the last row closes near that
        // balance. With a balance of 100 and two days of 10 kWh at rate 5 and fixed 2, each day
        // costs 52. The first row opens at 204 and the last closes at 100.
        double balance = dbl(c, "accountBalance");
        for (Date day : days) {
            balance += dailyKwh(c, day) * rate + fixed;
        }
        for (Date day : days) {
            double kwh = dailyKwh(c, day);
            double energy = Math.round(kwh * rate * 100) / 100.0;
            JsonObject r = new JsonObject();
            r.addProperty("importkwh", kwh);
            r.addProperty("importkvah", Math.round(kwh * 1.05 * 100) / 100.0);
            r.addProperty("totalRowCount", days.size());
            r.addProperty("tenantId", num(c, "tenantId"));
            r.addProperty("createdOn", Store.format(day));
            r.addProperty("installationNo", str(c, "kNumber"));
            r.addProperty("meterNo", str(c, "meterNo"));
            // The library keeps a day under its consumer number (the portal connection).
            r.addProperty("connectionNo", str(c, "kNumber"));
            r.addProperty("meterReadingDate", new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.ROOT).format(day));
            r.addProperty("previousReading", reading);
            reading += kwh;
            r.addProperty("currentReading", reading);
            r.addProperty("fixedCharges", fixed);
            r.addProperty("electricityCharges", energy);
            r.addProperty("openingAccBalance", Math.round(balance * 100) / 100.0);
            balance -= energy + fixed;
            r.addProperty("totalAmtDeducted", energy + fixed);
            r.addProperty("closingAccBalance", Math.round(balance * 100) / 100.0);
            r.addProperty("mobileNo", str(c, "phoneNo"));
            r.addProperty("isNetMetering", "No");
            list.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("data", encrypt(list.toString(), passKey));
        out.add("dataResponse", dataResponse(0, "Success"));
        out.addProperty("noteMessage", "Charges at " + rate + " per kWh and " + fixed + " per day");
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply history(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonObject r = new JsonObject();
        r.addProperty("metertype", str(c, "meterType"));
        r.addProperty("meterno", str(c, "meterNo"));
        r.addProperty("categorycode", str(c, "tariffCode"));
        r.addProperty("mobileno", str(c, "phoneNo"));
        r.addProperty("historydatetime", Store.now());
        r.addProperty("consumernumber", str(c, "kNumber"));
        r.addProperty("meter_serial_no", str(c, "meterNo"));
        // The connection status and net-metering flag are fixed, whatever the consumer's seed
        // holds.
        r.addProperty("connection_status", "Connected");
        r.addProperty("net_metering", "No");
        r.addProperty("sanctionedload", str(c, "sanctionedLoad"));
        r.addProperty("isnewmeter", 1);
        JsonArray list = new JsonArray();
        list.add(r);
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply citizenConfiguration(String passKey, JsonObject d) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.citizenConfiguration) {
            JsonObject o = e.getAsJsonObject();
            if ((num(d, "groupId") == 0 || num(o, "groupId") == num(d, "groupId"))
                    && (num(d, "refGroupId") == 0 || num(o, "refGroupId") == num(d, "refGroupId"))) {
                list.add(o);
            }
        }
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply bills(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonArray list = new JsonArray();
        JsonObject a = account(c);
        if (a.has("bills")) {
            for (JsonElement e : a.getAsJsonArray("bills")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("consumerno", str(c, "kNumber"));
                b.addProperty("consumer_id", consumerId(c));
                list.add(b);
            }
        }
        return answer(passKey, list, 0, list.size() == 0 ? "No bills for this connection" : "Success");
    }

    private JsonObject citizenOf(String mobile) {
        for (JsonObject citizen : store.citizens) {
            if (mobile != null && Store.samePhone(mobile, String.valueOf(str(citizen, "mobileNo")))) {
                return citizen;
            }
        }
        return null;
    }

    private StandInServer.Reply editCitizen(String passKey, JsonObject d) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject citizen = citizenOf(str(d, "mobileNo"));
            if (citizen == null) {
                citizen = new JsonObject();
                citizen.addProperty("id", store.ids.incrementAndGet());
                store.citizens.add(citizen);
            }
            for (String key : d.keySet()) {
                if (!"id".equals(key)) {
                    citizen.add(key, d.get(key));
                }
            }
            list.add(citizen.deepCopy());
        }
        return answer(passKey, list, 0, "Preferences saved");
    }

    private StandInServer.Reply citizenPreferences(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject citizen = citizenOf(str(c, "phoneNo"));
            if (citizen == null) {
                citizen = new JsonObject();
                citizen.addProperty("id", store.ids.incrementAndGet());
                citizen.addProperty("defaultLangaugeId", 0);
                citizen.addProperty("notifyPreference", 3);
                citizen.addProperty("emailBill", 0);
                citizen.addProperty("tenantId", num(c, "tenantId"));
                citizen.addProperty("mobileNo", str(c, "phoneNo"));
                citizen.addProperty("fullName", name(c));
                citizen.addProperty("emailId", str(c, "email"));
                store.citizens.add(citizen);
            }
            list.add(citizen.deepCopy());
        }
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply faqs(String passKey) throws Exception {
        JsonObject out = new JsonObject();
        out.addProperty("isDeleted", 0);
        out.add("faqDetails", store.faqs);
        return answer(passKey, out, 0, "Success");
    }

    // ---------------------------------------------------------------------------------------
    // Complaints
    // ---------------------------------------------------------------------------------------

    private StandInServer.Reply complaintTypes(String passKey, JsonObject d) throws Exception {
        JsonObject model = obj(d, "complainttypemodel");
        long parent = num(model, "parentcomplainttypeid");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.complaintTypes) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "parentComplaintTypeId") == parent) {
                JsonObject o = t.deepCopy();
                o.addProperty("displayNameEnglish", str(t, "complaintName"));
                o.addProperty("isApplicable", 1);
                o.addProperty("rowStatus", true);
                list.add(o);
            }
        }
        return answer(passKey, list, 0, "Success");
    }

    private JsonObject complaintTypeName(long id) {
        for (JsonElement e : store.complaintTypes) {
            if (num(e.getAsJsonObject(), "complaintTypeId") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private StandInServer.Reply logComplaint(String passKey, JsonObject d) throws Exception {
        JsonObject type = obj(d, "complainttypemodel");
        JsonObject c = store.consumerBy("kNumber", str(d, "knumber"));
        if (c == null || type == null || empty(str(d, "message"))) {
            return answer(passKey, null, 1, c == null ? "Consumer not found" : "Complaint type and message are required");
        }
        JsonObject res = new JsonObject();
        synchronized (store) {
            long id = store.ids.incrementAndGet();
            JsonObject complaint = new JsonObject();
            complaint.addProperty("complaintid", id);
            complaint.addProperty("complaintnumber", "CMP" + id);
            complaint.addProperty("complaintmessage", str(d, "message"));
            JsonObject sub = complaintTypeName(num(type, "complaintTypeId"));
            JsonObject parent = complaintTypeName(num(type, "parentComplaintTypeId"));
            complaint.addProperty("complaintcategory", parent != null ? str(parent, "complaintName") : str(type, "complaintName"));
            complaint.addProperty("complaintsubcategory", sub != null ? str(sub, "complaintName") : str(type, "complaintName"));
            complaint.addProperty("complaintstatus", "Open");
            complaint.addProperty("complaintloggedon", Store.now());
            complaint.addProperty("consumernumber", str(c, "kNumber"));
            complaint.addProperty("complaintimagename", empty(str(d, "fileObject")) ? "" : "CMP" + id + ".jpg");
            complaint.addProperty("consumerName", name(c));
            complaint.addProperty("fileObject", str(d, "fileObject"));
            store.complaints.add(complaint);
            res.addProperty("complaintId", id);
            res.addProperty("complaintNumber", "CMP" + id);
            res.addProperty("complaintType", num(type, "complaintTypeId"));
            res.addProperty("complaintParentType", num(type, "parentComplaintTypeId"));
            res.addProperty("complaintStatusId", 1);
            res.addProperty("complaintSource", 2);
            res.addProperty("createdOn", Store.now());
            res.addProperty("expectedClosureDate", Store.format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000)));
            Date now = new Date();
            notify(str(c, "kNumber"), "COMPLAINT", "Complaint registered",
                    "Your complaint CMP" + id + " is registered on " + Store.format(now) + ".");
        }
        JsonArray list = new JsonArray();
        list.add(res);
        return answer(passKey, list, 0, "Complaint CMP" + res.get("complaintId").getAsLong() + " registered");
    }

    private List<JsonObject> complaintsOf(JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject complaint : store.complaints) {
            boolean number = empty(str(d, "complaintNumber")) || str(d, "complaintNumber").equalsIgnoreCase(str(complaint, "complaintnumber"));
            boolean consumer = empty(str(d, "knumber")) || str(d, "knumber").equalsIgnoreCase(str(complaint, "consumernumber"));
            if (number && consumer) {
                list.add(complaint);
            }
        }
        return list;
    }

    private StandInServer.Reply trackComplaint(String passKey, JsonObject d) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject complaint : complaintsOf(d)) {
                JsonObject t = new JsonObject();
                t.addProperty("createdOn", str(complaint, "complaintloggedon"));
                t.addProperty("consumerId", str(complaint, "consumernumber"));
                t.addProperty("category", str(complaint, "complaintcategory"));
                t.addProperty("subCategory", str(complaint, "complaintsubcategory"));
                t.addProperty("description", str(complaint, "complaintmessage"));
                t.addProperty("complaintNumber", str(complaint, "complaintnumber"));
                t.addProperty("status", str(complaint, "complaintstatus"));
                t.addProperty("consumerName", str(complaint, "consumerName"));
                // With microseconds, as the tracking screen parses it.
                t.addProperty("statusTime", str(complaint, "complaintloggedon") + ".000000");
                t.addProperty("assigneeRemark", "");
                list.add(t);
            }
        }
        return list.size() == 0 ? answer(passKey, null, 1, "No complaint found") : answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply complaintList(String passKey, JsonObject d) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject complaint : complaintsOf(d)) {
                JsonObject copy = complaint.deepCopy();
                copy.remove("fileObject");
                copy.remove("consumerName");
                list.add(copy);
            }
        }
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply complaintImage(String passKey, JsonObject d) throws Exception {
        synchronized (store) {
            for (JsonObject complaint : store.complaints) {
                String search = str(d, "searchText");
                if (search != null && (search.equalsIgnoreCase(str(complaint, "complaintnumber"))
                        || search.equalsIgnoreCase(str(complaint, "complaintimagename"))) && !empty(str(complaint, "fileObject"))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("base64ImageFile", str(complaint, "fileObject"));
                    return answer(passKey, out, 0, "Success");
                }
            }
        }
        return answer(passKey, null, 1, "No image saved for this complaint");
    }

    // ---------------------------------------------------------------------------------------
    // Payments (they stay unpaid unless test code calls setPaid)
    // ---------------------------------------------------------------------------------------

    private static String base(StandInServer.Request request) {
        String host = request.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1") + "/";
    }

    private StandInServer.Reply guestRecharge(String passKey, JsonObject d, StandInServer.Request request) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        double amount = dbl(d, "amount");
        if (amount < dbl(store.supplier, "minVendAmount") || amount > dbl(store.supplier, "maxVendAmount")) {
            return answer(passKey, null, 1, "Amount must be between " + (long) dbl(store.supplier, "minVendAmount")
                    + " and " + (long) dbl(store.supplier, "maxVendAmount"));
        }
        long gateway = num(d, "paymentModeId");
        JsonObject payment = new JsonObject();
        synchronized (store) {
            long id = store.ids.incrementAndGet();
            payment.addProperty("id", id);
            payment.addProperty("transactionId", "TXN" + id);
            payment.addProperty("requestUniqueConId", "CON" + id);
            payment.addProperty("kNumber", str(c, "kNumber"));
            payment.addProperty("meterSerial", str(c, "meterNo"));
            payment.addProperty("consumerName", name(c));
            payment.addProperty("amount", (long) amount);
            payment.addProperty("paymentModeId", gateway);
            payment.addProperty("paymentCategoryId", num(d, "paymentCategoryId"));
            payment.addProperty("paymentType", num(d, "paymentType"));
            // In UTC with its offset, as the payment screen's 12-minute window reads it.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            payment.addProperty("transactionDate", utc.format(new Date()));
            payment.addProperty("orgId", num(c, "tenantId"));
            store.portalPayments.add(payment);
        }
        JsonObject pg = new JsonObject();
        pg.addProperty("transactionId", str(payment, "transactionId"));
        pg.addProperty("requestUniqueTxnId", str(payment, "transactionId"));
        pg.addProperty("requestUniqueConId", str(payment, "requestUniqueConId"));
        pg.addProperty("amount", num(payment, "amount"));
        JsonObject r = new JsonObject();
        r.addProperty("id", num(payment, "id"));
        r.addProperty("transactionId", str(payment, "transactionId"));
        r.addProperty("transactionDate", str(payment, "transactionDate"));
        r.addProperty("amount", num(payment, "amount"));
        r.addProperty("consumerName", name(c));
        r.addProperty("kNumber", str(c, "kNumber"));
        r.addProperty("meterSerial", str(c, "meterNo"));
        r.addProperty("paymentModeId", gateway);
        r.addProperty("paymentCategoryId", num(d, "paymentCategoryId"));
        r.addProperty("paymentStatusId", 1);
        r.addProperty("orgId", num(c, "tenantId"));
        r.addProperty("accessCode", "AC" + num(payment, "id"));
        r.addProperty("pgRequest", Base64.getEncoder().encodeToString(pg.toString().getBytes(StandardCharsets.UTF_8)));
        r.addProperty("requestTargetUrl", base(request) + "payment/" + gateway + "/" + str(payment, "transactionId") + "?command=initiateTransaction");
        JsonArray list = new JsonArray();
        list.add(r);
        return answer(passKey, list, 0, "Payment request created");
    }

    JsonObject paymentBy(String id) {
        synchronized (store) {
            for (JsonObject p : store.portalPayments) {
                if (id != null && (id.equals(str(p, "transactionId")) || id.equals(str(p, "requestUniqueConId")))) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The gateway's page for a payment: no gateway stands behind it, so the payment stays unpaid;
     * as a gateway does, it sends the browser on to the merchant's return address of its kind
     * (/payment/BDReturnSR/{transaction} for BillDesk, id 7, else /payment/CCAvenueReturnSR/...),
     * whose page holds the transaction in its body, which the program's payment screen follows
     * to the payment's progress.
     */
    StandInServer.Reply gatewayPage(StandInServer.Request request) {
        JsonObject p = paymentBy(request.path.substring(request.path.lastIndexOf('/') + 1));
        if (p != null && !request.path.contains("ReturnSR/")) {
            StandInServer.Reply reply = StandInServer.Reply.status(303, "");
            reply.headers.put("Location", base(request) + "payment/" + (num(p, "paymentModeId") == 7 ? "BDReturnSR/" : "CCAvenueReturnSR/")
                    + str(p, "transactionId"));
            return reply;
        }
        String body = "Payment not completed: no payment gateway is connected.";
        if (p != null) {
            JsonObject t = new JsonObject();
            t.addProperty("requestUniqueTxnId", str(p, "transactionId"));
            t.addProperty("requestUniqueConId", str(p, "requestUniqueConId"));
            t.addProperty("pGReqTime", str(p, "transactionDate"));
            t.addProperty("transactionDate", str(p, "transactionDate"));
            t.addProperty("amount", num(p, "amount"));
            t.addProperty("status", store.isPaid(str(p, "transactionId")) ? "Success" : "Pending");
            t.addProperty("redisCacheEnable", true);
            t.addProperty("counterSeconds", 720);
            t.addProperty("doNotRfrshMsg", "Please do not refresh or close this screen");
            t.addProperty("paymentNoteMobile", "The token reaches the meter once the payment is received.");
            JsonObject page = new JsonObject();
            page.add("data", t);
            body += " " + page;
        }
        StandInServer.Reply reply = StandInServer.Reply.status(200, "<html><body>" + body + "</body></html>");
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    private StandInServer.Reply paymentProcessing(String passKey, JsonObject d, StandInServer.Request request) throws Exception {
        JsonObject p = paymentBy(firstOf(d, "requestUniqueTxnId", "requestUniqueConId"));
        if (p == null) {
            return answer(passKey, null, 1, "Transaction not found");
        }
        JsonObject out = new JsonObject();
        out.addProperty("amount", str(p, "amount"));
        out.addProperty("transactionId", str(p, "transactionId"));
        out.addProperty("isRedisCacheEnable", true);
        out.addProperty("counterSeconds", 720);
        out.addProperty("doNotRfrshMsg", "Please do not refresh or close this screen");
        out.addProperty("transactionDatetime", str(p, "transactionDate"));
        out.addProperty("meterno", str(p, "meterSerial"));
        out.addProperty("consumerno", str(p, "kNumber"));
        out.addProperty("paymentNoteMobile", "The token reaches the meter once the payment is received.");
        return answer(passKey, out, 0, "Success");
    }

    /** The state of a payment as the portal reports it. */
    JsonObject transData(JsonObject p) {
        boolean paid = store.isPaid(str(p, "transactionId"));
        JsonObject t = new JsonObject();
        t.addProperty("id", num(p, "id"));
        t.addProperty("transactionId", str(p, "transactionId"));
        t.addProperty("transactionRefId", str(p, "transactionId"));
        t.addProperty("kNumber", str(p, "kNumber"));
        t.addProperty("meterSerial", str(p, "meterSerial"));
        t.addProperty("consumerName", str(p, "consumerName"));
        t.addProperty("amount", num(p, "amount"));
        t.addProperty("createdOn", str(p, "transactionDate"));
        t.addProperty("transactionDate", str(p, "transactionDate"));
        t.addProperty("paymentModeId", num(p, "paymentModeId"));
        // The gateway the payment went through (6 CCAvenue, 7 BillDesk), as the receipt reads it.
        t.addProperty("paymentGatewayId", num(p, "paymentModeId"));
        t.addProperty("paymentType", num(p, "paymentType"));
        t.addProperty("paymentCategoryId", num(p, "paymentCategoryId"));
        t.addProperty("orgId", num(p, "orgId"));
        t.addProperty("paymentStatus", paid ? "Success" : "Pending");
        t.addProperty("paymentStatusId", paid ? 2 : 1);
        t.addProperty("transactionStatus", paid ? "Success" : "Payment pending");
        t.addProperty("transactionStatusId", paid ? 2 : 1);
        t.addProperty("statusMsg", paid ? "Recharge successful" : "Payment not received");
        // The token is issued and the balance credited on the first read of a paid payment, not at
        // the moment it becomes paid. Any specificTrans, guestRechargeHistory or progress call can
        // be that read, and the vendCode check keeps later reads from issuing a second token.
        if (paid) {
            synchronized (store) {
                if (!p.has("vendCode")) {
                    p.addProperty("vendCode", store.newToken(str(p, "meterSerial"), "portal", num(p, "amount")));
                    p.addProperty("tokenIssueDate", Store.now());
                    JsonObject c = store.consumerBy("kNumber", str(p, "kNumber"));
                    if (c != null) {
                        c.addProperty("accountBalance", dbl(c, "accountBalance") + num(p, "amount"));
                    }
                }
            }
            t.addProperty("vendCode", str(p, "vendCode"));
            t.addProperty("bankRefNo", "BR" + num(p, "id"));
        }
        return t;
    }

    private StandInServer.Reply specificTrans(String passKey, JsonObject d) throws Exception {
        JsonObject p = paymentBy(firstOf(d, "requestUniqueTxnId", "requestUniqueConId"));
        if (p == null) {
            return answer(passKey, null, 1, "Transaction not found");
        }
        JsonArray list = new JsonArray();
        list.add(transData(p));
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply guestRechargeHistory(String passKey, JsonObject d) throws Exception {
        String search = str(d, "searchtext");
        JsonArray list = new JsonArray();
        for (JsonObject p : new ArrayList<>(store.portalPayments)) {
            if (search == null || !(search.equalsIgnoreCase(str(p, "kNumber")) || search.equalsIgnoreCase(str(p, "meterSerial")))) {
                continue;
            }
            if (num(d, "paymentType") != 0 && num(d, "paymentType") != num(p, "paymentType")) {
                continue;
            }
            JsonObject t = transData(p);
            boolean paid = store.isPaid(str(p, "transactionId"));
            JsonObject r = new JsonObject();
            r.addProperty("consumerNumber", str(p, "kNumber"));
            r.addProperty("consumerName", str(p, "consumerName"));
            r.addProperty("meterNo", str(p, "meterSerial"));
            r.addProperty("amount", num(p, "amount"));
            r.addProperty("paymentType", num(p, "paymentType"));
            r.addProperty("paymentGatewayTransNumber", str(p, "transactionId"));
            r.addProperty("paymentTime", str(p, "transactionDate"));
            r.addProperty("paymentStatus", str(t, "paymentStatus"));
            r.addProperty("paymentStatusDatetime", str(p, "transactionDate"));
            r.addProperty("paymentInitiated", true);
            r.addProperty("paymentReceived", paid);
            r.addProperty("tokenGenerated", paid);
            r.addProperty("tokenDetails", paid ? str(t, "vendCode") : "");
            r.addProperty("tokenIssueDate", paid ? str(p, "tokenIssueDate") : "");
            r.addProperty("status", str(t, "transactionStatus"));
            r.addProperty("statusDate", str(p, "transactionDate"));
            r.addProperty("statusInApp", paid ? 2 : 1);
            r.addProperty("paymentStatusColorCode", paid ? "#2E7D32" : "#F9A825");
            r.addProperty("statusColorCode", paid ? "#2E7D32" : "#F9A825");
            r.addProperty("sumoStatusColorCode", paid ? "#2E7D32" : "#9E9E9E");
            list.add(r);
        }
        return answer(passKey, list, 0, list.size() == 0 ? "No recharge found" : "Success");
    }

    /** The meter's events the server knows of: recharges and complaints. */
    private StandInServer.Reply events(String passKey, JsonObject d) throws Exception {
        JsonObject c = consumerOf(d);
        if (c == null) {
            return notFound(passKey);
        }
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject p : store.portalPayments) {
                if (str(c, "kNumber").equals(str(p, "kNumber")) && p.has("vendCode")) {
                    list.add(event("Recharge token issued for " + num(p, "amount"), str(c, "meterNo"), str(p, "tokenIssueDate"), 101));
                }
            }
            for (JsonObject complaint : store.complaints) {
                if (str(c, "kNumber").equals(str(complaint, "consumernumber"))) {
                    list.add(event("Complaint " + str(complaint, "complaintnumber") + " logged", str(c, "meterNo"),
                            str(complaint, "complaintloggedon"), 201));
                }
            }
        }
        return answer(passKey, list, 0, "Success");
    }

    private static JsonObject event(String description, String meterNo, String date, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("description", description);
        e.addProperty("meterno", meterNo);
        e.addProperty("eventdatetime", date);
        e.addProperty("eventcode", code);
        return e;
    }

    // ---------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------

    private void notify(String kNumber, String code, String title, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", store.ids.incrementAndGet());
        n.addProperty("kNumber", kNumber);
        n.addProperty("notificationcode", code);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("isread", 0);
        n.addProperty("notificationtime", Store.now());
        n.addProperty("redirection", 0);
        store.notifications.add(n);
    }

    private StandInServer.Reply notifications(String passKey, JsonObject d, boolean one) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (int i = store.notifications.size() - 1; i >= 0; i--) {
                JsonObject n = store.notifications.get(i);
                if (!one && !String.valueOf(str(d, "kNumber")).equalsIgnoreCase(str(n, "kNumber"))) {
                    continue;
                }
                if (one && num(n, "id") != num(d, "notificationId")) {
                    continue;
                }
                if (one) {
                    n.addProperty("isread", 1);
                }
                JsonObject copy = n.deepCopy();
                copy.remove("kNumber");
                list.add(copy);
            }
        }
        return answer(passKey, list, 0, "Success");
    }

    private StandInServer.Reply notificationCount(String passKey, JsonObject d, boolean markRead) throws Exception {
        int unread = 0;
        int marked = 0;
        synchronized (store) {
            for (JsonObject n : store.notifications) {
                if (String.valueOf(str(d, "kNumber")).equalsIgnoreCase(str(n, "kNumber")) && num(n, "isread") == 0) {
                    if (markRead) {
                        n.addProperty("isread", 1);
                        marked++;
                    } else {
                        unread++;
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("UnReadNotifications", unread);
        out.addProperty("MarkedReadNotifications", marked);
        return answer(passKey, out, 0, "Success");
    }

    // ---------------------------------------------------------------------------------------
    // Payment progress (WebSocket) and the gateway page
    // ---------------------------------------------------------------------------------------

    /**
     * The progress steps a payment has reached, each as the WebSocket frame the program reads:
     * {"Message": "{'code':...,'message':...,'order':...}", "TransactionData": {...}}.
     */
    List<String> progress(JsonObject p, String connectionId) {
        List<String> frames = new ArrayList<>();
        boolean paid = store.isPaid(str(p, "transactionId"));
        // Only two outcomes are sent: one initiated frame while unpaid, or all five steps at once
        // when paid. No failure step and no step between these is ever produced.
        frames.add(frame(connectionId, "PaymentInitiated", "Payment initiated", 1, "#F9A825", null));
        if (paid) {
            JsonObject t = transData(p);
            frames.add(frame(connectionId, "PaymentReceived", "Payment received", 2, "#2E7D32", null));
            frames.add(frame(connectionId, "GeneratingVend", "Generating recharge token", 3, "#2E7D32", null));
            frames.add(frame(connectionId, "VendGenerationSucessfully", "Recharge token generated", 4, "#2E7D32", null));
            frames.add(frame(connectionId, "PaymentProcessCompleted", "Payment process completed", 5, "#2E7D32", t));
        }
        return frames;
    }

    private static String frame(String connectionId, String code, String message, int order, String color, JsonObject transaction) {
        JsonObject m = new JsonObject();
        m.addProperty("msgDateTime", Store.now());
        m.addProperty("message", message);
        m.addProperty("code", code);
        m.addProperty("isdisplay", true);
        m.addProperty("color", color);
        m.addProperty("order", order);
        JsonObject f = new JsonObject();
        f.addProperty("ConnectionId", connectionId);
        f.addProperty("ResponseDateTime", Store.now());
        f.addProperty("Message", m.toString().replace('"', '\''));
        if (transaction != null) {
            f.add("TransactionData", transaction);
        }
        return f.toString();
    }
}

/*
 * Stand-in for the utility's web services: the in-memory state of the stand-in server (see
 * StandInServer), seeded from stubs/server/seed.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import meter.VendingKey;

/**
 * Everything the server knows. All methods that change state are synchronized on the store.
 */
public class Store {

    /** The seed file; the system property "sumo.server.seed" names another. */
    public static final String SEED_PROPERTY = "sumo.server.seed";
    static final long OTP_VALID_MILLIS = 5 * 60 * 1000L;
    static final int OTP_MAX_ATTEMPTS = 5;

    final SecureRandom random = new SecureRandom();
    final AtomicLong ids = new AtomicLong(1000);
    private final AtomicLong tokenCounter = new AtomicLong(1);

    final JsonObject app;
    final JsonObject supplier;
    /** The menu rights (Enums.AppMenu ids, comma-separated) each kind of user is given. */
    final JsonObject rights;
    final List<JsonObject> consumers = new ArrayList<>();
    final List<JsonObject> installers = new ArrayList<>();
    final Map<Long, JsonObject> installationJobs = new LinkedHashMap<>();
    final JsonArray complaintTypes;
    final JsonArray faqs;
    final JsonArray citizenConfiguration;
    /** The portal's account of each consumer (by kNumber): meter kind, bills, debt, daily readings. */
    final JsonArray portalAccounts;
    final List<JsonObject> notifications = new ArrayList<>();

    /** OTPs per mobile number, newest last. */
    private final Map<String, List<Otp>> otps = new HashMap<>();

    /** A pending or finished OTP request. */
    static class Otp {
        long requestId;
        String mobile;
        String code;
        long issuedAt;
        int attempts;
        boolean verified;
        /** What the OTP was asked for: the consumer (or installer) records and the kind of login. */
        List<JsonObject> subjects = new ArrayList<>();
        String kind;
    }

    /** Registrations made by a verified OTP, by app registration id. */
    final Map<Long, Registration> registrations = new LinkedHashMap<>();

    /** One app registration of the SUMO API. */
    static class Registration {
        long id;
        String kind;
        String phoneNo;
        JsonObject subject;
        String sessionPassword;
        String pushDeviceId;
        /** The app's RSA public key ("<RSAKeyValue>") sent at its OTP check: meters' BLE keys are wrapped with it. */
        String publicKey;
    }

    /** Access tokens given out (OAuth and portal), by token. */
    final Map<String, String> accessTokens = new HashMap<>();

    /** Payments that test code marked as received. */
    private final java.util.Set<String> paid = new java.util.HashSet<>();

    /** Everything else that is made per request: vends, transactions, complaints, logs. */
    final List<JsonObject> vends = new ArrayList<>();
    final List<JsonObject> supplyControlLogs = new ArrayList<>();
    final List<JsonObject> retainCreditLogs = new ArrayList<>();
    final List<JsonObject> refundCodeLogs = new ArrayList<>();
    final List<JsonObject> meterResetLogs = new ArrayList<>();
    final List<JsonObject> removalJobs = new ArrayList<>();
    final List<JsonObject> slaves = new ArrayList<>();
    final List<JsonObject> complaints = new ArrayList<>();
    final List<JsonObject> portalPayments = new ArrayList<>();
    final List<JsonObject> legacyBills = new ArrayList<>();
    final List<JsonObject> abcCodes = new ArrayList<>();
    final List<JsonObject> favouriteSessions = new ArrayList<>();
    final List<JsonObject> gatewayNotifications = new ArrayList<>();
    final List<JsonObject> antennaInfos = new ArrayList<>();
    final List<JsonObject> citizens = new ArrayList<>();
    final List<JsonObject> pushRegistrations = new ArrayList<>();

    Store(JsonObject seed) {
        app = seed.getAsJsonObject("app");
        supplier = seed.getAsJsonObject("supplier");
        rights = seed.getAsJsonObject("rights");
        for (JsonElement e : seed.getAsJsonArray("consumers")) {
            consumers.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("installers")) {
            installers.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("installationJobs")) {
            JsonObject job = e.getAsJsonObject();
            installationJobs.put(job.get("JobID").getAsLong(), job);
        }
        for (JsonElement e : seed.getAsJsonArray("removalJobs")) {
            removalJobs.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("secondaryUsers")) {
            JsonObject slave = e.getAsJsonObject();
            slave.addProperty("AppRequestId", ids.incrementAndGet());
            slave.addProperty("SlaveAppRegId", 0);
            slave.addProperty("Status", 1);
            slaves.add(slave);
        }
        complaintTypes = seed.getAsJsonArray("complaintTypes");
        faqs = seed.getAsJsonArray("faqs");
        citizenConfiguration = seed.getAsJsonArray("citizenConfiguration");
        String[][] histories = {{"retainCreditLogs", "retain"}, {"refundCodeLogs", "refund"}, {"supplyControlLogs", "supply"}, {"vends", "vend"}};
        for (String[] history : histories) {
            if (seed.has(history[0])) {
                for (JsonElement e : seed.getAsJsonArray(history[0])) {
                    JsonObject log = e.getAsJsonObject();
                    log.addProperty("TransactionID", ids.incrementAndGet());
                    log.addProperty("JobID", ids.incrementAndGet());
                    log.addProperty("UtrnCode", newToken(log.get("MeterNo").getAsString(), history[1],
                            log.has("Amount") ? log.get("Amount").getAsDouble() : log.has("VendAmount") ? log.get("VendAmount").getAsDouble() : 0));
                    log.addProperty("IssueDate", now());
                    (history[1].equals("retain") ? retainCreditLogs : history[1].equals("refund") ? refundCodeLogs
                            : history[1].equals("vend") ? vends : supplyControlLogs).add(log);
                }
            }
        }
        portalAccounts = seed.getAsJsonArray("portalAccounts");
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("id", ids.incrementAndGet());
            n.addProperty("isread", 0);
            n.addProperty("notificationtime", now());
            notifications.add(n);
        }
    }

    /** Reads the seed file named by "sumo.server.seed", else stubs/server/seed.json. */
    public static Store load() throws IOException {
        String name = System.getProperty(SEED_PROPERTY);
        Path path = name != null ? Paths.get(name) : Paths.get("stubs", "server", "seed.json");
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---------------------------------------------------------------------------------------
    // OTPs
    // ---------------------------------------------------------------------------------------

    synchronized Otp issueOtp(String mobile, String kind, List<JsonObject> subjects) {
        Otp otp = new Otp();
        otp.requestId = ids.incrementAndGet();
        otp.mobile = mobile;
        otp.kind = kind;
        otp.code = newCode(kind);
        otp.issuedAt = System.currentTimeMillis();
        otp.subjects.addAll(subjects);
        otps.computeIfAbsent(mobile, m -> new ArrayList<>()).add(otp);
        System.out.println("OTP for " + mobile + ": " + otp.code);
        return otp;
    }

    /** The legacy service's OTP has 4 digits (its login dialog takes 4), the others 6. */
    private String newCode(String kind) {
        return "legacy".equals(kind) ? String.format(Locale.ROOT, "%04d", random.nextInt(10000))
                : String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    /** A new code for an OTP request (resend). */
    synchronized void renewOtp(Otp otp) {
        otp.code = newCode(otp.kind);
        otp.issuedAt = System.currentTimeMillis();
        otp.attempts = 0;
        System.out.println("OTP for " + otp.mobile + ": " + otp.code);
    }

    synchronized Otp findOtp(long requestId) {
        for (List<Otp> list : otps.values()) {
            for (Otp otp : list) {
                if (otp.requestId == requestId) {
                    return otp;
                }
            }
        }
        return null;
    }

    synchronized Otp latestOtp(String mobile, String kind) {
        List<Otp> list = otps.get(mobile);
        if (list == null) {
            return null;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (kind == null || kind.equals(list.get(i).kind)) {
                return list.get(i);
            }
        }
        return null;
    }

    synchronized String lastOtp(String mobile) {
        Otp otp = latestOtp(mobile, null);
        return otp != null ? otp.code : null;
    }

    /** Result of checking a typed code: 0 success, else the SUMO return code. */
    synchronized int checkOtp(Otp otp, String code) {
        if (otp == null) {
            return 7027;
        }
        if (otp.verified) {
            return 7004;
        }
        if (System.currentTimeMillis() - otp.issuedAt > OTP_VALID_MILLIS) {
            return 7005;
        }
        if (otp.attempts >= OTP_MAX_ATTEMPTS) {
            return 7039;
        }
        if (code == null || !code.trim().equals(otp.code)) {
            otp.attempts++;
            return otp.attempts >= OTP_MAX_ATTEMPTS ? 7039 : 7001;
        }
        otp.verified = true;
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Lookups
    // ---------------------------------------------------------------------------------------

    synchronized JsonObject consumerBy(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject c : consumers) {
            if (c.has(field) && value.trim().equalsIgnoreCase(c.get(field).getAsString())) {
                return c;
            }
        }
        return null;
    }

    synchronized List<JsonObject> consumersOfPhone(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : consumers) {
            if (phone != null && samePhone(phone, c.get("phoneNo").getAsString())) {
                list.add(c);
            }
        }
        return list;
    }

    /** Compares the last ten digits, so "+91 99900 01111" and "9990001111" match. */
    static boolean samePhone(String a, String b) {
        String da = a.replaceAll("\\D", "");
        String db = b.replaceAll("\\D", "");
        if (da.isEmpty() || db.isEmpty()) {
            return false;
        }
        String ta = da.length() > 10 ? da.substring(da.length() - 10) : da;
        String tb = db.length() > 10 ? db.substring(db.length() - 10) : db;
        return ta.equals(tb);
    }

    synchronized Registration newRegistration(String kind, String phoneNo, JsonObject subject) {
        Registration registration = new Registration();
        registration.id = ids.incrementAndGet();
        registration.kind = kind;
        registration.phoneNo = phoneNo;
        registration.subject = subject;
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        registration.sessionPassword = java.util.Base64.getEncoder().encodeToString(secret);
        registrations.put(registration.id, registration);
        return registration;
    }

    synchronized String newAccessToken(String client) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        accessTokens.put(token, client);
        return token;
    }

    // ---------------------------------------------------------------------------------------
    // Tokens and payments
    // ---------------------------------------------------------------------------------------

    /**
     * A 20-digit token the meter can check (meter.VendingKey): a running counter, what it is for
     * and, for credit, the amount in the currency's lower unit.
     */
    String newToken(String meterNo, String purpose, double amount) {
        long n = tokenCounter.getAndIncrement();
        int kind = "supply".equals(purpose) ? VendingKey.SUPPLY : "decommission".equals(purpose) ? VendingKey.DECOMMISSION
                : "reset".equals(purpose) || "refund".equals(purpose) ? VendingKey.OTHER : VendingKey.CREDIT;
        long credit = kind == VendingKey.CREDIT ? Math.round(amount * supplier.get("highToLowCurrency").getAsDouble()) : 0;
        return VendingKey.token(String.valueOf(meterNo), n, kind, credit);
    }

    synchronized void setPaid(String transactionId) {
        paid.add(transactionId);
    }

    synchronized boolean isPaid(String transactionId) {
        return transactionId != null && paid.contains(transactionId);
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(date);
    }

    /** The date part of a request's date in any of the forms the program sends, or null. */
    static Date parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy",
                "MMM d, yyyy h:mm:ss a", "MMM d, yyyy, h:mm:ss a", "dd MMM yyyy"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text.replace('\u202f', ' '));
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}

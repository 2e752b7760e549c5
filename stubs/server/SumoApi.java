/*
 * Stand-in for the utility's web services: the SUMO mobile API (/mobileapi/...), its OAuth token
 * call (/identity/connect/token) and the FAQ download (/App/Download/faq) of the stand-in server
 * (see StandInServer). Not the real head-end, which commands meters.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import meter.VendingKey;

import static server.Router.dbl;
import static server.Router.empty;
import static server.Router.num;
import static server.Router.obj;
import static server.Router.str;

/**
 * Every answer is HTTP 200 with the return code in the X-StatusCode header (the codes of the
 * program's ApiEnums.ReturnCodes) and the reply object as JSON.
 */
class SumoApi {
    static final int SUCCESS = 0;
    static final int NO_DATA = 44;
    static final int MULTIPLE_RECORDS = 101;
    static final int OTP_SENT = 7002;
    static final int INVALID_LOGIN_PASSWORD = 7010;
    static final int NOT_AUTHENTIC = 7013;
    static final int AC_EXPIRED = 7016;
    static final int AUTHENTICATION_FAILED = 7027;
    static final int UNKNOWN_APP_TYPE = 8005;
    static final int OPTIONAL_UPGRADE = 8006;
    static final int VERSION_NOT_SUPPORTED = 8007;
    static final int CONSUMER_NOT_FOUND_APP = 8008;
    static final int SLAVE_NO_PENDING_REQUEST = 8015;
    static final int REFUND_PENDING = 10012;
    static final int INVALID_REQUEST = 11001;
    static final int OPERATION_NOT_ALLOWED = 11007;
    static final int JOB_ALREADY_PROCESSED = 11101;
    static final int JOB_ALREADY_CANCELLED = 11102;
    static final int CONSUMER_DISABLED = 11627;
    static final int INCOMPLETE_FOUND = 15034;
    static final int NO_INCOMPLETE_FOUND = 15035;
    static final int UTRN_ALREADY_TRANSFERRED = 15064;
    static final int PAYMENT_FAILED = 15617;

    /** MobileAppVendJobState values. */
    static final int VEND_PAYMENT_FAILED = 4;
    static final int VEND_SUCCESS = 13;
    static final int VEND_PAYMENT_INITIATED = 100;
    static final int VEND_CANCELLED_BY_USER = 102;

    private final Store store;

    SumoApi(Store store) {
        this.store = store;
    }

    private static StandInServer.Reply reply(int code, JsonObject body) {
        if (body == null) {
            body = new JsonObject();
        }
        StandInServer.Reply reply = StandInServer.Reply.json(body.toString());
        reply.headers.put("X-StatusCode", String.valueOf(code));
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // OAuth and FAQ
    // ---------------------------------------------------------------------------------------

    /** Client-credentials token call: grant_type, client_id and scope as a form. */
    StandInServer.Reply token(StandInServer.Request request) {
        java.util.Map<String, String> form = StandInServer.parseForm(request.bodyText());
        if (empty(form.get("client_id")) || empty(form.get("grant_type"))) {
            StandInServer.Reply reply = StandInServer.Reply.json("{\"error\":\"invalid_request\"}");
            reply.status = 400;
            return reply;
        }
        JsonObject body = new JsonObject();
        body.addProperty("access_token", store.newAccessToken(form.get("client_id")));
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", 3600);
        body.addProperty("scope", form.get("scope"));
        return StandInServer.Reply.json(body.toString());
    }

    /** The FAQ document (a small PDF) of the seeded questions. */
    StandInServer.Reply faq(StandInServer.Request request) {
        if (registrationOf(request) == null) {
            return StandInServer.Reply.status(401, "Not authorised");
        }
        List<String> lines = new ArrayList<>();
        lines.add(str(store.supplier, "name") + " - Frequently asked questions ("
                + request.query.getOrDefault("UserType", "") + ")");
        for (JsonElement e : store.faqs) {
            lines.add("Q: " + str(e.getAsJsonObject(), "question"));
            lines.add("A: " + str(e.getAsJsonObject(), "answer"));
        }
        StandInServer.Reply reply = new StandInServer.Reply();
        reply.contentType = "application/pdf";
        reply.body = Pdf.of(lines);
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Authorisation
    // ---------------------------------------------------------------------------------------

    private boolean bearerKnown(StandInServer.Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        synchronized (store) {
            return store.accessTokens.containsKey(header.substring(7).trim());
        }
    }

    /**
     * The registration whose MobileAuthorization "id:timestamp:signature" checks out: the
     * signature is the Base64 HMAC-SHA256 of "id:timestamp" keyed by the session password.
     */
    Store.Registration registrationOf(StandInServer.Request request) {
        String header = request.header("MobileAuthorization");
        if (header == null) {
            return null;
        }
        String[] parts = header.split(":", 3);
        if (parts.length != 3) {
            return null;
        }
        Store.Registration registration;
        synchronized (store) {
            try {
                registration = store.registrations.get(Long.parseLong(parts[0].trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (registration == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(registration.sessionPassword.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + ":" + parts[1]).getBytes(StandardCharsets.UTF_8));
            byte[] given = Base64.getMimeDecoder().decode(parts[2].trim());
            return MessageDigest.isEqual(expected, given) ? registration : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    StandInServer.Reply handle(String call, StandInServer.Request request) throws Exception {
        JsonObject body = Router.body(request);
        switch (call) {
            case "RegisterConsumerAppUser":
                return bearerKnown(request) ? registerConsumer(body, "consumer") : unauthorised();
            case "RegisterSlaveConsumerUser":
                return bearerKnown(request) ? registerSecondary(body) : unauthorised();
            case "RegisterInstallerAppUser":
                return bearerKnown(request) ? registerInstaller(body) : unauthorised();
            case "VerifyConsumerAppUserOtp":
                return bearerKnown(request) ? verifyOtp(body, "consumer") : unauthorised();
            case "VerifySlaveConsumerAppUserOtp":
                return bearerKnown(request) ? verifyOtp(body, "secondary") : unauthorised();
            case "VerifyInstallerAppUserOtp":
                return bearerKnown(request) ? verifyOtp(body, "installer") : unauthorised();
            case "ResendConsumerAppUserOtp":
            case "ResendSlaveConsumerAppUserOtp":
            case "ResendInstallerAppUserOtp":
                return bearerKnown(request) ? resendOtp(body) : unauthorised();
            case "CheckAppForUpdate":
                return bearerKnown(request) ? checkAppForUpdate(body) : unauthorised();
            default:
                break;
        }
        Store.Registration registration = registrationOf(request);
        if (registration == null) {
            return reply(NOT_AUTHENTIC, null);
        }
        // An expired installer account is refused on every call but its status and its removal.
        if (isExpired(registration) && !"CheckAppStatus".equals(call) && !"DeregisterInstallerAppUser".equals(call)) {
            return reply(AC_EXPIRED, null);
        }
        switch (call) {
            case "DeregisterConsumerAppUser":
            case "DeregisterInstallerAppUser":
                return deregister(registration);
            case "ViewConsumerSlaves":
                return viewSlaves(registration);
            case "AddConsumerSlaveUser":
                return addSlave(registration, body);
            case "DeleteConsumerSlave":
                return deleteSlave(registration, body);
            case "CheckAppStatus":
                return appStatus(registration, body, true);
            case "GetCurrentConsumerDetails":
                return appStatus(registration, body, false);
            case "CheckInstallerAccountExpiredStatus":
                return reply(isExpired(registration) ? AC_EXPIRED : SUCCESS, null);
            case "RegisterVendRequest":
                return registerVend(registration, body);
            case "GetNewVend":
                return getNewVend(body);
            case "CancelRegisterVendRequest":
                return cancelVend(body);
            case "CheckConsumerIncompleteTransaction":
                return incompleteVend(body);
            case "SubmitVendUtrnCodeTransferResponse":
                return utrnTransferred(body);
            case "GetVendingHistory":
            case "GetInstallerAppVendingHistory":
                return vendHistory(body);
            case "SupplyControlTransaction":
                return supplyControl(registration, body);
            case "GetSupplyControlHistory":
                return history(body, store.supplyControlLogs, "SupplyControlLogs");
            case "GetRetainCreditHistory":
                return history(body, store.retainCreditLogs, "RetainCreditLogs");
            case "GetRefundCodeHistory":
                return history(body, store.refundCodeLogs, "RefundCodeLogs");
            case "ProcessAndPayRefundCode":
                return refundCode(body);
            case "MeterResetTransaction":
                return meterReset(body);
            case "GetMeterResetHistory":
                return history(body, store.meterResetLogs, "MeterResetLogs");
            case "ABCCodeMobileAppTransaction":
                return keep(store.abcCodes, body);
            case "UpdateConsumerPushDeviceId":
            case "UpdateInstallerPushDeviceId":
                synchronized (store) {
                    registration.pushDeviceId = str(body, "PushDeviceId");
                }
                return reply(SUCCESS, null);
            case "SaveFavouriteSessionAppReading":
                return keep(store.favouriteSessions, body);
            case "NotifyPaymentGatewayResponse":
                return keep(store.gatewayNotifications, body);
            case "GetBillDeskUserCardHash":
                return cardHash(body);
            case "GetMobileAppInstallationList":
                return installationList(registration, body);
            case "GetInstallationJobInfo":
                return installationJob(registration, body);
            case "ModifyMobileAppInstallationJob":
                return modifyInstallationJob(body);
            case "ProcessNoWanReInstallation":
                return noWanReInstallation(body);
            case "SaveGatewayAntennaInformation":
                return saveAntenna(body);
            case "GetInstallerMeterInformation":
                return meterInfo(registration, body);
            case "ProcessInstallerMeterRemovalJob":
                return removalJob(body);
            case "ProcessInstallerMeterRemovalSettlement":
                return removalSettlement(body);
            case "GetInstallerMeterRemovalHistory":
                return removalHistory(body);
            default:
                return StandInServer.Reply.status(404, "No such call: " + call);
        }
    }

    private static StandInServer.Reply unauthorised() {
        return StandInServer.Reply.status(401, "Bearer token missing or unknown");
    }

    // ---------------------------------------------------------------------------------------
    // Registration and OTP
    // ---------------------------------------------------------------------------------------

    private static JsonObject consumerAppUserInfo(Store store, JsonObject c) {
        JsonObject info = new JsonObject();
        info.addProperty("SupplierName", str(store.supplier, "name"));
        info.addProperty("CompanyName", str(store.supplier, "name"));
        info.addProperty("ServicePointNo", str(c, "servicePointNo"));
        info.addProperty("MeterNo", str(c, "meterNo"));
        info.addProperty("UtilityRefNo", num(c, "utilityRefNo"));
        info.addProperty("SupplyType", num(c, "supplyType"));
        return info;
    }

    /** The seeded consumers of the phone that fit the given meter, service point and supply. */
    private List<JsonObject> matchConsumers(List<JsonObject> candidates, JsonObject body) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : candidates) {
            if (!empty(str(body, "MeterNo")) && !str(body, "MeterNo").trim().equalsIgnoreCase(str(c, "meterNo"))) {
                continue;
            }
            if (!empty(str(body, "ServicePointNo")) && !str(body, "ServicePointNo").trim().equalsIgnoreCase(str(c, "servicePointNo"))) {
                continue;
            }
            if (!empty(str(body, "SupplyType")) && num(body, "SupplyType") != num(c, "supplyType")) {
                continue;
            }
            list.add(c);
        }
        return list;
    }

    private StandInServer.Reply otpReply(List<JsonObject> matches, String phone, String kind) {
        JsonObject out = new JsonObject();
        JsonArray infos = new JsonArray();
        for (JsonObject c : matches) {
            infos.add(consumerAppUserInfo(store, c));
        }
        if (matches.isEmpty()) {
            out.add("ListConsumerInfo", infos);
            out.add("SumoMobileApiUrlList", new JsonArray());
            return reply(CONSUMER_NOT_FOUND_APP, out);
        }
        out.add("ListConsumerInfo", infos);
        if (matches.size() > 1) {
            return reply(MULTIPLE_RECORDS, out);
        }
        Store.Otp otp = store.issueOtp(phone, kind, matches);
        out.addProperty("AppRequestID", otp.requestId);
        return reply(OTP_SENT, out);
    }

    private StandInServer.Reply registerConsumer(JsonObject body, String kind) {
        String phone = str(body, "PhoneNo");
        return otpReply(matchConsumers(store.consumersOfPhone(phone), body), phone, kind);
    }

    /** A secondary user logs in on a consumer whose primary user added this phone. */
    private StandInServer.Reply registerSecondary(JsonObject body) {
        String phone = str(body, "PhoneNo");
        List<JsonObject> candidates = new ArrayList<>();
        synchronized (store) {
            for (JsonObject slave : store.slaves) {
                if (phone != null && Store.samePhone(phone, str(slave, "SlavePhoneNo")) && num(slave, "Status") != 3) {
                    JsonObject c = store.consumerBy("servicePointNo", str(slave, "servicePointNo"));
                    if (c != null && !candidates.contains(c)) {
                        candidates.add(c);
                    }
                }
            }
        }
        if (candidates.isEmpty()) {
            JsonObject out = new JsonObject();
            out.add("SumoMobileApiUrlList", new JsonArray());
            return reply(CONSUMER_NOT_FOUND_APP, out);
        }
        return otpReply(matchConsumers(candidates, body), phone, "secondary");
    }

    private StandInServer.Reply registerInstaller(JsonObject body) {
        String userId = str(body, "UserId");
        JsonObject installer = null;
        synchronized (store) {
            for (JsonObject i : store.installers) {
                if (userId != null && userId.trim().equalsIgnoreCase(str(i, "userId"))) {
                    installer = i;
                }
            }
        }
        JsonObject out = new JsonObject();
        if (installer == null) {
            out.add("SumoMobileApiUrlList", new JsonArray());
            return reply(CONSUMER_NOT_FOUND_APP, out);
        }
        if (!str(installer, "password").equals(str(body, "Password"))) {
            return reply(INVALID_LOGIN_PASSWORD, out);
        }
        List<JsonObject> subjects = new ArrayList<>();
        subjects.add(installer);
        Store.Otp otp = store.issueOtp(str(body, "PhoneNo"), "installer", subjects);
        out.addProperty("AppRequestID", otp.requestId);
        return reply(OTP_SENT, out);
    }

    private StandInServer.Reply resendOtp(JsonObject body) {
        Store.Otp otp = store.findOtp(num(body, "AppRequestId"));
        if (otp == null || otp.verified) {
            return reply(otp == null ? AUTHENTICATION_FAILED : 7004, null);
        }
        store.renewOtp(otp);
        return reply(OTP_SENT, null);
    }

    private StandInServer.Reply verifyOtp(JsonObject body, String kind) throws Exception {
        Store.Otp otp = store.findOtp(num(body, "AppRequestID"));
        if (otp != null && !kind.equals(otp.kind)) {
            otp = null;
        }
        int code = store.checkOtp(otp, str(body, "OTP"));
        if (code != SUCCESS) {
            return reply(code, null);
        }
        JsonObject subject = otp.subjects.get(0);
        JsonObject chosen = obj(body, "ConsumerInfo");
        if (chosen != null) {
            for (JsonObject s : otp.subjects) {
                if (str(chosen, "MeterNo") != null && str(chosen, "MeterNo").equalsIgnoreCase(str(s, "meterNo"))) {
                    subject = s;
                }
            }
        }
        Store.Registration registration = store.newRegistration(kind, otp.mobile, subject);
        registration.pushDeviceId = str(body, "PushDeviceId");
        registration.publicKey = str(body, "PublicKey");
        if ("secondary".equals(kind)) {
            synchronized (store) {
                for (JsonObject slave : store.slaves) {
                    if (Store.samePhone(otp.mobile, str(slave, "SlavePhoneNo")) && num(slave, "Status") == 1
                            && str(subject, "servicePointNo").equals(str(slave, "servicePointNo"))) {
                        slave.addProperty("Status", 2);
                        slave.addProperty("SlaveAppRegId", registration.id);
                    }
                }
            }
        }
        JsonObject out = appData(registration, str(body, "PublicKey"));
        out.addProperty("AppRegistrationId", registration.id);
        return reply(SUCCESS, out);
    }

    /** ConsumerInfo, SupplierInfo, AppUserInfo (with the encrypted session password) and gateways. */
    private JsonObject appData(Store.Registration registration, String publicKeyXml) throws Exception {
        JsonObject out = new JsonObject();
        boolean installer = "installer".equals(registration.kind);
        if (!installer) {
            out.add("ConsumerInfo", consumerInfo(registration, registration.subject));
        }
        out.add("SupplierInfo", supplierInfo());
        JsonObject user = new JsonObject();
        user.addProperty("FullRights", str(store.rights, registration.kind));
        if (installer) {
            user.addProperty("UserName", str(registration.subject, "name"));
        } else {
            user.addProperty("UserName", str(registration.subject, "firstName") + " " + str(registration.subject, "lastName"));
            user.addProperty("ServicePointNo", str(registration.subject, "servicePointNo"));
            user.addProperty("MeterNo", str(registration.subject, "meterNo"));
        }
        if (publicKeyXml != null) {
            user.addProperty("SessionPassword", rsaEncrypt(registration.sessionPassword, publicKeyXml));
        }
        out.add("AppUserInfo", user);
        out.add("PaymentGateways", store.supplier.getAsJsonArray("paymentGateways"));
        return out;
    }

    /** PKCS#1 RSA encryption with the app's "<RSAKeyValue>" public key, as Base64. */
    static String rsaEncrypt(String text, String xml) throws Exception {
        Matcher modulus = Pattern.compile("<Modulus>(.*?)</Modulus>", Pattern.DOTALL).matcher(xml);
        Matcher exponent = Pattern.compile("<Exponent>(.*?)</Exponent>", Pattern.DOTALL).matcher(xml);
        if (!modulus.find() || !exponent.find()) {
            throw new IllegalArgumentException("No RSA key in " + xml);
        }
        BigInteger n = new BigInteger(1, Base64.getMimeDecoder().decode(modulus.group(1).trim()));
        BigInteger e = new BigInteger(1, Base64.getMimeDecoder().decode(exponent.group(1).trim()));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A meter's BLE key as the asking registration gets it: wrapped with the public key it sent at its OTP check. */
    private static String bleKeyFor(Store.Registration registration, String bleKey) throws Exception {
        return bleKey == null || registration.publicKey == null ? null : rsaEncrypt(bleKey, registration.publicKey);
    }

    private JsonObject consumerInfo(Store.Registration registration, JsonObject c) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("BLEKey", bleKeyFor(registration, str(c, "bleKey")));
        info.addProperty("EmailId", str(c, "email"));
        info.addProperty("FirstName", str(c, "firstName"));
        info.addProperty("LastName", str(c, "lastName"));
        info.addProperty("Title", str(c, "title"));
        info.addProperty("IsConsumerEnabled", !c.has("enabled") || c.get("enabled").getAsBoolean());
        info.addProperty("MeterNo", str(c, "meterNo"));
        info.addProperty("ServicePointNo", str(c, "servicePointNo"));
        info.addProperty("LowCreditAlarmThreshold", dbl(store.supplier, "lowCreditThreshold"));
        JsonObject limits = new JsonObject();
        limits.addProperty("ParameterName", "VendAmount");
        limits.addProperty("Unit", str(store.supplier, "higherCurrencySymbol"));
        limits.addProperty("DefaultValue", dbl(store.supplier, "minVendAmount"));
        limits.addProperty("MinValue", dbl(store.supplier, "minVendAmount"));
        limits.addProperty("MaxValue", dbl(store.supplier, "maxVendAmount"));
        limits.addProperty("MaxDecimalPlaces", 2);
        limits.addProperty("Resolution", 1);
        limits.addProperty("IsMandatory", true);
        limits.addProperty("IsRangeApplicable", true);
        info.add("VendAmountLimits", limits);
        info.addProperty("BluetoothProtocol", num(c, "bluetoothProtocol"));
        info.addProperty("ConnectionMode", num(c, "connectionMode"));
        info.addProperty("ConnectionStatus", 0);
        info.addProperty("MeterProtocol", num(c, "meterProtocol"));
        info.addProperty("SupplyType", num(c, "supplyType"));
        info.addProperty("InstallationDate", str(c, "installationDate"));
        if (num(c, "connectionMode") == 1) {
            info.addProperty("TempConnectionEndDate", Store.format(new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000)));
        }
        return info;
    }

    private JsonObject supplierInfo() {
        JsonObject s = store.supplier;
        JsonObject info = new JsonObject();
        info.addProperty("SupplierName", str(s, "name"));
        info.addProperty("UtilityShortCode", str(s, "shortCode"));
        info.addProperty("HelpLineNo", str(s, "helpLineNo"));
        info.addProperty("SupportEmail", str(s, "supportEmail"));
        info.addProperty("HigherCurrencySymbol", str(s, "higherCurrencySymbol"));
        info.addProperty("HigherCurrencyDesc", str(s, "higherCurrencyDesc"));
        info.addProperty("LowerCurrencySymbol", str(s, "lowerCurrencySymbol"));
        info.addProperty("LowerCurrencyDesc", str(s, "lowerCurrencyDesc"));
        info.addProperty("HighToLowCurrency", dbl(s, "highToLowCurrency"));
        info.addProperty("DateFormat", str(s, "dateFormat"));
        info.addProperty("DateTimeFormat", str(s, "dateTimeFormat"));
        info.addProperty("SupportedSupply", num(s, "supportedSupply"));
        JsonArray refundModes = new JsonArray();
        refundModes.add(0);
        info.add("SupportedRefundPaymentMode", refundModes);
        JsonObject modes = new JsonObject();
        for (String mode : new String[]{"Default", "Vend", "RatePrice", "Taxes", "ConsumptionRebate", "EnergyChargeSubsidy",
                "FuelAdjustmentCharge", "MonetaryRecoveryRate"}) {
            modes.addProperty(mode, 2);
        }
        info.add("CurrencyModes", modes);
        JsonObject captions = new JsonObject();
        captions.addProperty("MeterDebtAccount1", "Debt account 1");
        captions.addProperty("MeterDebtAccount2", "Debt account 2");
        info.add("Captions", captions);
        JsonObject electricity = new JsonObject();
        electricity.addProperty("ConnectionIDCaption", "Service point no.");
        info.add("Electricity", electricity);
        JsonObject settings = new JsonObject();
        settings.addProperty("IsAllowedForceNoWanInstallation", true);
        settings.addProperty("IsAllowedSwitchAntenna", true);
        settings.addProperty("NoWanReInstallationWaitPeriod", 0);
        info.add("AppSettings", settings);
        return info;
    }

    // ---------------------------------------------------------------------------------------
    // Accounts
    // ---------------------------------------------------------------------------------------

    private StandInServer.Reply deregister(Store.Registration registration) {
        synchronized (store) {
            store.registrations.remove(registration.id);
            for (JsonObject slave : store.slaves) {
                if (num(slave, "SlaveAppRegId") == registration.id) {
                    slave.addProperty("Status", 3);
                }
            }
        }
        return reply(SUCCESS, null);
    }

    private StandInServer.Reply viewSlaves(Store.Registration registration) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject slave : store.slaves) {
                if (str(registration.subject, "servicePointNo").equals(str(slave, "servicePointNo")) && num(slave, "Status") != 3) {
                    list.add(publicSlave(slave));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("ConsumerSlavesInfo", list);
        return reply(list.size() == 0 ? SLAVE_NO_PENDING_REQUEST : SUCCESS, out);
    }

    private static JsonObject publicSlave(JsonObject slave) {
        JsonObject copy = slave.deepCopy();
        copy.remove("servicePointNo");
        return copy;
    }

    private StandInServer.Reply addSlave(Store.Registration registration, JsonObject body) {
        if (!"consumer".equals(registration.kind) || empty(str(body, "SlavePhoneNo"))) {
            return reply(OPERATION_NOT_ALLOWED, null);
        }
        JsonObject slave = new JsonObject();
        synchronized (store) {
            slave.addProperty("AppRequestId", store.ids.incrementAndGet());
            slave.addProperty("SlaveAppRegId", 0);
            slave.addProperty("SlavePhoneNo", str(body, "SlavePhoneNo"));
            slave.addProperty("Status", 1);
            slave.addProperty("servicePointNo", str(registration.subject, "servicePointNo"));
            store.slaves.add(slave);
        }
        JsonObject out = new JsonObject();
        out.add("ConsumerSlaveInfo", publicSlave(slave));
        return reply(SUCCESS, out);
    }

    private StandInServer.Reply deleteSlave(Store.Registration registration, JsonObject body) {
        JsonObject info = obj(body, "ConsumerSlavesInfo");
        synchronized (store) {
            for (JsonObject slave : store.slaves) {
                boolean same = info != null && (num(slave, "AppRequestId") == num(info, "AppRequestId")
                        || (num(info, "SlaveAppRegId") != 0 && num(slave, "SlaveAppRegId") == num(info, "SlaveAppRegId")));
                boolean own = str(registration.subject, "servicePointNo").equals(str(slave, "servicePointNo"))
                        || num(slave, "SlaveAppRegId") == registration.id;
                if (same && own && num(slave, "Status") != 3) {
                    slave.addProperty("Status", 3);
                    store.registrations.remove(num(slave, "SlaveAppRegId"));
                    return reply(SUCCESS, null);
                }
            }
        }
        return reply(SLAVE_NO_PENDING_REQUEST, null);
    }

    private boolean isExpired(Store.Registration registration) {
        return "installer".equals(registration.kind) && registration.subject.has("expired")
                && registration.subject.get("expired").getAsBoolean();
    }

    // ---------------------------------------------------------------------------------------
    // App status and versions
    // ---------------------------------------------------------------------------------------

    /** Compares dotted versions number by number; "1.1.0" > "1.0.9". */
    static int compareVersions(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? parseLong(pa[i]) : 0;
            long y = i < pb.length ? parseLong(pb[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The version code of the app that sent the request: 0 or an upgrade code. */
    private int versionCode(JsonObject body) {
        if (num(body, "MobileOperatingSystem") != 1 || num(body, "AppType") != 3) {
            return UNKNOWN_APP_TYPE;
        }
        String version = str(body, "AppVersion");
        if (compareVersions(version, str(store.app, "minAppVersion")) < 0) {
            return VERSION_NOT_SUPPORTED;
        }
        if (compareVersions(version, str(store.app, "maxAppVersion")) < 0) {
            return OPTIONAL_UPGRADE;
        }
        return SUCCESS;
    }

    private void addVersions(JsonObject out, JsonObject body) {
        out.addProperty("MinAppVersion", str(store.app, "minAppVersion"));
        out.addProperty("MaxAppVersion", str(store.app, "maxAppVersion"));
        out.addProperty("ShowUpdatePrompt", compareVersions(str(body, "AppVersion"), str(store.app, "maxAppVersion")) < 0);
    }

    private StandInServer.Reply checkAppForUpdate(JsonObject body) {
        JsonObject out = new JsonObject();
        addVersions(out, body);
        return reply(versionCode(body), out);
    }

    private StandInServer.Reply appStatus(Store.Registration registration, JsonObject body, boolean withVersion) throws Exception {
        JsonObject out = new JsonObject();
        addVersions(out, body);
        JsonObject data = appData(registration, null);
        out.add("AppData", data);
        int code = withVersion ? versionCode(body) : SUCCESS;
        if (code == VERSION_NOT_SUPPORTED || code == UNKNOWN_APP_TYPE) {
            return reply(code, out);
        }
        if (isExpired(registration)) {
            return reply(AC_EXPIRED, out);
        }
        if (!"installer".equals(registration.kind) && registration.subject.has("enabled")
                && !registration.subject.get("enabled").getAsBoolean()) {
            return reply(CONSUMER_DISABLED, out);
        }
        return reply(code, out);
    }

    // ---------------------------------------------------------------------------------------
    // Vends
    // ---------------------------------------------------------------------------------------

    private JsonObject findVend(String merchantTransId, long transactionId) {
        for (JsonObject vend : store.vends) {
            if ((merchantTransId != null && merchantTransId.equals(str(vend, "MerchantTransId")))
                    || (transactionId != 0 && num(vend, "TransactionID") == transactionId)) {
                return vend;
            }
        }
        return null;
    }

    private StandInServer.Reply registerVend(Store.Registration registration, JsonObject body) throws Exception {
        JsonObject c = store.consumerBy("servicePointNo", str(body, "ServicePointNo"));
        if (c == null) {
            c = store.consumerBy("meterNo", str(body, "MeterNo"));
        }
        if (c == null) {
            return reply(11608, null);
        }
        double amount = dbl(body, "VendAmount");
        if (amount < dbl(store.supplier, "minVendAmount") || amount > dbl(store.supplier, "maxVendAmount")) {
            return reply(INVALID_REQUEST, null);
        }
        JsonObject gateway = null;
        for (JsonElement e : store.supplier.getAsJsonArray("paymentGateways")) {
            if (num(e.getAsJsonObject(), "PaymentGatewayId") == num(body, "PaymentGatewayId")) {
                gateway = e.getAsJsonObject();
            }
        }
        if (gateway == null) {
            return reply(INVALID_REQUEST, null);
        }
        JsonObject vend = new JsonObject();
        JsonObject info = new JsonObject();
        synchronized (store) {
            long id = store.ids.incrementAndGet();
            String merchantTransId = "MT" + id;
            vend.addProperty("TransactionID", id);
            vend.addProperty("MerchantTransId", merchantTransId);
            vend.addProperty("ServicePointNo", str(c, "servicePointNo"));
            vend.addProperty("MeterNo", str(c, "meterNo"));
            vend.addProperty("ConnectionRefNo", num(c, "utilityRefNo"));
            vend.addProperty("SupplyType", num(c, "supplyType"));
            vend.addProperty("UtrnStatus", 0);
            vend.addProperty("VendAmount", amount);
            vend.addProperty("ProcessDate", Store.now());
            vend.addProperty("Status", VEND_PAYMENT_INITIATED);
            vend.addProperty("VendSource", 3);
            store.vends.add(vend);
            info.addProperty("MerchantTransId", merchantTransId);
            info.addProperty("PaymentGatewayId", num(gateway, "PaymentGatewayId"));
            info.addProperty("PaymentMode", 15);
            info.addProperty("PGInterfaceType", num(gateway, "InterfaceType"));
            info.addProperty("PaymentRegistrationDate", new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date()));
            info.addProperty("RequestVendAmount", amount);
            info.addProperty("GatewayVendAmount", String.format(Locale.ROOT, "%.2f", amount));
            info.addProperty("AuthId", "A" + id);
            info.addProperty("MerchantAccessKey", str(store.supplier, "shortCode"));
            info.addProperty("RequestSignature", signature(merchantTransId + "|" + amount));
            info.addProperty("UserCardsHash", signature(str(c, "servicePointNo")));
            info.addProperty("BillUrl", "");
            info.addProperty("SuccessUrl", "");
            info.addProperty("FailureUrl", "");
            info.addProperty("NotifyUrl", "");
        }
        JsonObject out = new JsonObject();
        out.add("ConsumerInfo", consumerInfo(registration, c));
        out.add("TransactionInfo", info);
        return reply(SUCCESS, out);
    }

    private static String signature(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A paid vend gets its token; an unpaid one fails as unpaid. */
    private StandInServer.Reply getNewVend(JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject vend = findVend(str(body, "MerchantTransId"), 0);
            if (vend == null) {
                return reply(INVALID_REQUEST, null);
            }
            out.addProperty("MerchantTransId", str(vend, "MerchantTransId"));
            int status = (int) num(vend, "Status");
            if (status == VEND_CANCELLED_BY_USER) {
                out.add("VendResponse", vend.deepCopy());
                return reply(JOB_ALREADY_CANCELLED, out);
            }
            if (status == VEND_PAYMENT_INITIATED) {
                if (store.isPaid(str(vend, "MerchantTransId"))) {
                    JsonObject c = store.consumerBy("servicePointNo", str(vend, "ServicePointNo"));
                    double amount = dbl(vend, "VendAmount");
                    vend.addProperty("UtrnCode", store.newToken(str(vend, "MeterNo"), "vend", amount));
                    vend.addProperty("MeterCreditAmount", amount);
                    vend.addProperty("DebtDeduction", 0.0);
                    vend.addProperty("FreeVendAmount", 0.0);
                    vend.addProperty("AccountBalance", dbl(c, "accountBalance") + amount);
                    vend.addProperty("IssueDate", Store.now());
                    vend.addProperty("Status", VEND_SUCCESS);
                } else {
                    vend.addProperty("Status", VEND_PAYMENT_FAILED);
                }
            }
            out.add("VendResponse", vend.deepCopy());
            return reply(num(vend, "Status") == VEND_SUCCESS ? SUCCESS : PAYMENT_FAILED, out);
        }
    }

    private StandInServer.Reply cancelVend(JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject vend = findVend(str(body, "MerchantTransId"), 0);
            if (vend == null) {
                return reply(INVALID_REQUEST, null);
            }
            out.addProperty("MerchantTransId", str(vend, "MerchantTransId"));
            if (num(vend, "Status") == VEND_SUCCESS) {
                out.add("VendResponse", vend.deepCopy());
                return reply(JOB_ALREADY_PROCESSED, out);
            }
            vend.addProperty("Status", VEND_CANCELLED_BY_USER);
            out.add("VendResponse", vend.deepCopy());
            return reply(SUCCESS, out);
        }
    }

    /** A vend whose payment is still open, or whose token has not reached the meter. */
    private StandInServer.Reply incompleteVend(JsonObject body) {
        synchronized (store) {
            for (int i = store.vends.size() - 1; i >= 0; i--) {
                JsonObject vend = store.vends.get(i);
                if (!String.valueOf(str(body, "ServicePointNo")).equalsIgnoreCase(str(vend, "ServicePointNo"))) {
                    continue;
                }
                long status = num(vend, "Status");
                if (status == VEND_PAYMENT_INITIATED || (status == VEND_SUCCESS && num(vend, "UtrnStatus") == 0)) {
                    JsonObject out = new JsonObject();
                    out.add("LastIncompleteVendInfo", vend.deepCopy());
                    return reply(INCOMPLETE_FOUND, out);
                }
            }
        }
        return reply(NO_INCOMPLETE_FOUND, null);
    }

    private StandInServer.Reply utrnTransferred(JsonObject body) {
        synchronized (store) {
            JsonObject vend = findVend(null, num(body, "TransactionID"));
            if (vend == null || num(vend, "Status") != VEND_SUCCESS) {
                return reply(INVALID_REQUEST, null);
            }
            if (num(vend, "UtrnStatus") == 1) {
                return reply(UTRN_ALREADY_TRANSFERRED, null);
            }
            boolean accepted = body.has("IsUtrnAcceptedByMeter") && body.get("IsUtrnAcceptedByMeter").getAsBoolean();
            vend.addProperty("UtrnStatus", accepted ? 1 : 2);
            if (!accepted && body.has("RejectionReason")) {
                vend.add("RejectionReason", body.get("RejectionReason"));
            }
            vend.addProperty("UtrnTransferTime", Store.now());
            if (accepted && body.has("AccountBalance") && !body.get("AccountBalance").isJsonNull()) {
                vend.addProperty("AccountBalance", dbl(body, "AccountBalance"));
                JsonObject c = store.consumerBy("servicePointNo", str(vend, "ServicePointNo"));
                if (c != null) {
                    c.addProperty("accountBalance", dbl(body, "AccountBalance"));
                }
            }
        }
        return reply(SUCCESS, null);
    }

    private static boolean sameMeterOrPoint(JsonObject body, JsonObject log) {
        String sp = str(body, "ServicePointNo");
        String meter = str(body, "MeterNo");
        if (!empty(sp)) {
            return sp.equalsIgnoreCase(str(log, "ServicePointNo"));
        }
        return !empty(meter) && meter.equalsIgnoreCase(str(log, "MeterNo"));
    }

    private static boolean inPeriod(JsonObject body, JsonObject log, String dateKey) {
        Date from = Store.parse(str(body, "FromDate"));
        Date to = Store.parse(str(body, "ToDate"));
        Date date = Store.parse(str(log, dateKey));
        if (date == null) {
            return true;
        }
        if (from != null && date.before(from)) {
            return false;
        }
        return to == null || !date.after(new Date(to.getTime() + 24L * 3600 * 1000));
    }

    private StandInServer.Reply vendHistory(JsonObject body) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (int i = store.vends.size() - 1; i >= 0; i--) {
                JsonObject vend = store.vends.get(i);
                // a vend whose payment is still open has no token yet: the app keeps it as a payment of its own
                if (sameMeterOrPoint(body, vend) && inPeriod(body, vend, "ProcessDate") && vend.has("UtrnCode")) {
                    JsonObject copy = vend.deepCopy();
                    copy.remove("appRegistrationId");
                    list.add(copy);
                }
            }
        }
        int total = list.size();
        long batch = num(body, "BatchNo");
        JsonArray page = list;
        if (batch > 0) {
            page = new JsonArray();
            for (int i = (int) ((batch - 1) * 20); i < Math.min(total, batch * 20); i++) {
                page.add(list.get(i));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("TotalRecords", total);
        out.add("VendHistoryLogs", page);
        return reply(total == 0 ? NO_DATA : SUCCESS, out);
    }

    private StandInServer.Reply history(JsonObject body, List<JsonObject> logs, String key) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (int i = logs.size() - 1; i >= 0; i--) {
                if (sameMeterOrPoint(body, logs.get(i)) && inPeriod(body, logs.get(i), "IssueDate")) {
                    list.add(logs.get(i).deepCopy());
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("TotalRecords", list.size());
        out.add(key, list);
        return reply(list.size() == 0 ? NO_DATA : SUCCESS, out);
    }

    // ---------------------------------------------------------------------------------------
    // Meter transactions
    // ---------------------------------------------------------------------------------------

    private JsonObject newLog(JsonObject c, String purpose, double amount) {
        JsonObject log = new JsonObject();
        log.addProperty("TransactionID", store.ids.incrementAndGet());
        log.addProperty("JobID", store.ids.incrementAndGet());
        log.addProperty("ServicePointNo", str(c, "servicePointNo"));
        log.addProperty("MeterNo", str(c, "meterNo"));
        log.addProperty("MeterVariantID", num(c, "meterProtocol"));
        log.addProperty("SupplyType", num(c, "supplyType"));
        log.addProperty("UtrnCode", store.newToken(str(c, "meterNo"), purpose, amount));
        log.addProperty("IssueDate", Store.now());
        return log;
    }

    private JsonObject consumerOf(Store.Registration registration, JsonObject body) {
        JsonObject c = store.consumerBy("servicePointNo", str(body, "ServicePointNo"));
        if (c == null) {
            c = store.consumerBy("meterNo", str(body, "MeterNo"));
        }
        if (c == null && registration != null && !"installer".equals(registration.kind)) {
            c = registration.subject;
        }
        return c;
    }

    /** Toggles the supply of the consumer: the token disconnects a connected supply and back. */
    private StandInServer.Reply supplyControl(Store.Registration registration, JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject c = consumerOf(registration, body);
            if (c == null) {
                return reply(11608, null);
            }
            boolean connected = !c.has("supplyConnected") || c.get("supplyConnected").getAsBoolean();
            JsonObject log = newLog(c, "supply", 0);
            log.addProperty("ConnectionMode", num(c, "connectionMode"));
            log.addProperty("SupplyControlMode", connected ? 0 : 1);
            log.addProperty("SupplyControlOpType", 0);
            log.addProperty("Remarks", connected ? "Disconnect" : "Connect");
            c.addProperty("supplyConnected", !connected);
            store.supplyControlLogs.add(log);
            out.add("Response", log.deepCopy());
        }
        return reply(SUCCESS, out);
    }

    /** Pays out the refund code read from the meter: the consumer's credit goes to the refund. */
    private StandInServer.Reply refundCode(JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject c = consumerOf(null, body);
            if (c == null || empty(str(body, "UtrnCode"))) {
                return reply(c == null ? 11608 : INVALID_REQUEST, null);
            }
            for (JsonObject log : store.refundCodeLogs) {
                if (str(body, "UtrnCode").equals(str(log, "UtrnCode"))) {
                    return reply(JOB_ALREADY_PROCESSED, null);
                }
            }
            double amount = dbl(c, "accountBalance");
            JsonObject log = newLog(c, "refund", amount);
            log.addProperty("UtrnCode", str(body, "UtrnCode"));
            log.addProperty("Amount", amount);
            log.addProperty("CreditAccountBalance", 0.0);
            log.addProperty("PaymentMode", num(body, "PaymentMode"));
            log.addProperty("TransactionDate", Store.now());
            log.addProperty("Remarks", str(body, "Remarks"));
            c.addProperty("accountBalance", 0.0);
            store.refundCodeLogs.add(log);
            out.add("Response", log.deepCopy());
        }
        return reply(SUCCESS, out);
    }

    private StandInServer.Reply meterReset(JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject c = store.consumerBy("meterNo", str(body, "MeterNo"));
            JsonObject meter = c;
            if (meter == null) {
                for (JsonObject job : store.installationJobs.values()) {
                    if (String.valueOf(str(body, "MeterNo")).equalsIgnoreCase(str(job, "MeterNo"))) {
                        meter = new JsonObject();
                        meter.addProperty("meterNo", str(job, "MeterNo"));
                        meter.addProperty("servicePointNo", str(job, "ServicePointNo"));
                        meter.addProperty("supplyType", num(job, "SupplyType"));
                    }
                }
            }
            if (meter == null) {
                return reply(NO_DATA, null);
            }
            JsonObject log = newLog(meter, "reset", 0);
            log.remove("ServicePointNo");
            log.addProperty("Remarks", "Meter reset");
            store.meterResetLogs.add(log);
            out.add("Response", log.deepCopy());
        }
        return reply(SUCCESS, out);
    }

    private StandInServer.Reply keep(List<JsonObject> list, JsonObject body) {
        synchronized (store) {
            body.addProperty("receivedOn", Store.now());
            list.add(body);
        }
        return reply(SUCCESS, null);
    }

    private StandInServer.Reply cardHash(JsonObject body) {
        if (empty(str(body, "ConsumerNo"))) {
            return reply(INVALID_REQUEST, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("UserCardsHash", signature(str(body, "ConsumerNo") + "|" + str(body, "Mtkn") + "|" + str(body, "VPAID")));
        return reply(SUCCESS, out);
    }

    // ---------------------------------------------------------------------------------------
    // Installation jobs and meters
    // ---------------------------------------------------------------------------------------

    /** A copy of an installation job, its BLE key wrapped for the asking registration. */
    private static JsonObject jobFor(Store.Registration registration, JsonObject job) throws Exception {
        JsonObject copy = job.deepCopy();
        copy.addProperty("BLEKeys", bleKeyFor(registration, str(job, "BLEKeys")));
        return copy;
    }

    private StandInServer.Reply installationList(Store.Registration registration, JsonObject body) throws Exception {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject job : store.installationJobs.values()) {
                boolean meter = empty(str(body, "MeterNo")) || str(body, "MeterNo").equalsIgnoreCase(str(job, "MeterNo"));
                boolean point = empty(str(body, "ServicePointNo")) || str(body, "ServicePointNo").equalsIgnoreCase(str(job, "ServicePointNo"));
                if (meter && point) {
                    list.add(jobFor(registration, job));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("InstallationList", list);
        return reply(list.size() == 0 ? NO_DATA : SUCCESS, out);
    }

    private StandInServer.Reply installationJob(Store.Registration registration, JsonObject body) throws Exception {
        synchronized (store) {
            JsonObject job = store.installationJobs.get(num(body, "JobID"));
            if (job == null) {
                return reply(NO_DATA, null);
            }
            JsonObject out = new JsonObject();
            out.add("InstallationJob", jobFor(registration, job));
            return reply(SUCCESS, out);
        }
    }

    /** Takes the installer's changes to a job; a finished job links its meter to a new consumer. */
    private StandInServer.Reply modifyInstallationJob(JsonObject body) {
        JsonObject changed = obj(body, "InstallationJob");
        if (changed == null) {
            return reply(INVALID_REQUEST, null);
        }
        synchronized (store) {
            JsonObject job = store.installationJobs.get(num(changed, "JobID"));
            if (job == null) {
                return reply(NO_DATA, null);
            }
            long status = num(job, "Status");
            if (status == 4) {
                return reply(JOB_ALREADY_CANCELLED, null);
            }
            if (status == 5 || status == 3 && num(changed, "Status") == 3) {
                return reply(JOB_ALREADY_PROCESSED, null);
            }
            for (String key : changed.keySet()) {
                if (!changed.get(key).isJsonNull()) {
                    job.add(key, changed.get(key));
                }
            }
            job.addProperty("ProcessDate", Store.now());
            if (num(job, "Status") == 3 && store.consumerBy("servicePointNo", str(job, "ServicePointNo")) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("servicePointNo", str(job, "ServicePointNo"));
                c.addProperty("meterNo", str(job, "MeterNo"));
                c.addProperty("supplyType", num(job, "SupplyType"));
                c.addProperty("phoneNo", str(job, "Phone1") == null ? "" : str(job, "Phone1"));
                c.addProperty("title", "");
                c.addProperty("firstName", str(job, "FirstName"));
                c.addProperty("lastName", str(job, "LastName"));
                c.addProperty("utilityRefNo", 1);
                c.addProperty("meterProtocol", 5);
                c.addProperty("bluetoothProtocol", 2);
                c.addProperty("connectionMode", num(job, "ConnectionMode"));
                c.addProperty("accountBalance", dbl(job, "VendAmount"));
                c.addProperty("installationDate", Store.now());
                store.consumers.add(c);
            }
        }
        return reply(SUCCESS, null);
    }

    private StandInServer.Reply noWanReInstallation(JsonObject body) {
        synchronized (store) {
            JsonObject job = store.installationJobs.get(num(body, "InstallationJobID"));
            if (job == null) {
                return reply(NO_DATA, null);
            }
            job.addProperty("WanStatus", 2);
            job.addProperty("IsForceNoWanInstallation", true);
            job.addProperty("Status", 0);
            job.addProperty("ProcessDate", Store.now());
        }
        return reply(SUCCESS, null);
    }

    private StandInServer.Reply saveAntenna(JsonObject body) {
        synchronized (store) {
            JsonObject job = store.installationJobs.get(num(body, "InstallationJobID"));
            JsonObject antenna = obj(body, "AntennaInfo");
            if (job == null || antenna == null) {
                return reply(job == null ? NO_DATA : INVALID_REQUEST, null);
            }
            if (antenna.has("WanStatus")) {
                job.add("WanStatus", antenna.get("WanStatus"));
            }
            store.antennaInfos.add(body);
        }
        return reply(SUCCESS, null);
    }

    private StandInServer.Reply meterInfo(Store.Registration registration, JsonObject body) throws Exception {
        String meterNo = str(body, "MeterNo");
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject c = store.consumerBy("meterNo", meterNo);
            JsonObject job = null;
            for (JsonObject j : store.installationJobs.values()) {
                if (meterNo != null && meterNo.equalsIgnoreCase(str(j, "MeterNo"))) {
                    job = j;
                }
            }
            if (c == null && job == null) {
                return reply(NO_DATA, null);
            }
            out.addProperty("MeterNo", c != null ? str(c, "meterNo") : str(job, "MeterNo"));
            out.addProperty("ServicePointNo", c != null ? str(c, "servicePointNo") : str(job, "ServicePointNo"));
            out.addProperty("BLEKeys", bleKeyFor(registration, c != null ? str(c, "bleKey") : str(job, "BLEKeys")));
            out.addProperty("SupplyType", c != null ? num(c, "supplyType") : num(job, "SupplyType"));
            out.addProperty("MeterProtocol", c != null ? num(c, "meterProtocol") : 5);
            out.addProperty("BluetoothProtocol", c != null ? num(c, "bluetoothProtocol") : job.has("BluetoothProtocol") ? num(job, "BluetoothProtocol") : 2);
            out.addProperty("MeterStatus", c != null ? 1 : 0);
            out.addProperty("WanStatus", job != null ? num(job, "WanStatus") : 1);
            JsonArray features = new JsonArray();
            features.add(num(store.supplier, "supportedSupply"));
            out.add("SupportedFeatures", features);
        }
        return reply(SUCCESS, out);
    }

    /**
     * Decommissions the meter of a service point: a draft job (or a new one) moves on to
     * Decommissioned and carries the decommission token.
     */
    private StandInServer.Reply removalJob(JsonObject body) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject job = null;
            for (JsonObject j : store.removalJobs) {
                if (num(body, "JobID") != 0 && num(j, "JobID") == num(body, "JobID")) {
                    job = j;
                }
            }
            if (job == null || num(job, "JobState") == -1) {
                JsonObject c = store.consumerBy("servicePointNo", job != null ? str(job, "ServicePointNo") : str(body, "ServicePointNo"));
                if (c == null) {
                    return reply(11608, null);
                }
                boolean ignoreRefund = body.has("IsIgnoreRefundCheck") && body.get("IsIgnoreRefundCheck").getAsBoolean();
                if (!ignoreRefund && dbl(c, "accountBalance") > 0) {
                    return reply(REFUND_PENDING, null);
                }
                if (job == null) {
                    job = new JsonObject();
                    job.addProperty("JobID", store.ids.incrementAndGet());
                    job.addProperty("ServicePointNo", str(c, "servicePointNo"));
                    job.addProperty("OldMeterNo", str(c, "meterNo"));
                    job.addProperty("SupplyType", num(c, "supplyType"));
                    job.addProperty("TCN", str(body, "TCN"));
                    store.removalJobs.add(job);
                }
                job.addProperty("JobState", 1);
                job.addProperty("Status", 1);
                job.addProperty("DecommissionUtrnCode", store.newToken(str(c, "meterNo"), "decommission", 0));
                job.addProperty("LastModifiedDate", Store.now());
            }
            out.add("RemovalJob", job.deepCopy());
        }
        return reply(SUCCESS, out);
    }

    /**
     * Settles a removal job with the settlement code its meter made once decommissioned (checked
     * with the meter's vending key); any other code is refused.
     */
    private StandInServer.Reply removalSettlement(JsonObject body) {
        synchronized (store) {
            for (JsonObject job : store.removalJobs) {
                if (num(job, "JobID") == num(body, "JobID")) {
                    if (num(job, "JobState") == 7) {
                        return reply(JOB_ALREADY_PROCESSED, null);
                    }
                    String code = String.valueOf(str(body, "SettlementUtrnCode")).replace(" ", "");
                    long[] settlement = VendingKey.read(str(job, "OldMeterNo"), code);
                    if (settlement == null || settlement[0] != VendingKey.SETTLEMENT) {
                        return reply(INVALID_REQUEST, null);
                    }
                    job.addProperty("SettlementUtrnCode", code);
                    job.addProperty("JobState", 7);
                    job.addProperty("Status", 3);
                    job.addProperty("LastModifiedDate", Store.now());
                    store.consumers.remove(store.consumerBy("servicePointNo", str(job, "ServicePointNo")));
                    return reply(SUCCESS, null);
                }
            }
        }
        return reply(NO_DATA, null);
    }

    private StandInServer.Reply removalHistory(JsonObject body) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject job : store.removalJobs) {
                if (String.valueOf(str(body, "ServicePointNo")).equalsIgnoreCase(str(job, "ServicePointNo"))) {
                    list.add(job.deepCopy());
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("RemovalLogs", list);
        return reply(list.size() == 0 ? NO_DATA : SUCCESS, out);
    }
}

package com.ixrinia.liberty.online.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Utils {

    /** Date and time as the database keeps it in its text columns. */
    public static final String DB_DATE_FORMAT = "dd MMM yyyy hh:mm:ss a";
    private static final String ABC_DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ABC_MONTH_FORMAT = "MMM-yyyy";
    /** Separator line between the tokens of a multi-part token on screen. */
    private static final String TOKEN_SEPARATOR_LINE = "------------------------------";
    private static final String ZALBEREL_PACKAGE_PREFIX = "com.zalberel";

    private static final Pattern NUMERIC_TOKEN = Pattern.compile("\\d{20}(;\\d{20})*;?");
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?\\d{7,15}");
    private static final Pattern ALPHANUMERIC = Pattern.compile("[A-Za-z0-9]+");
    private static final Pattern NAME_TEXT = Pattern.compile("[A-Za-z0-9 ]*[A-Za-z0-9][A-Za-z0-9 ]*");

    private static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    //region version

    /**
     * Rates the running version against the minimum and maximum the server allows. Versions are
     * dotted numbers compared part by part ("1.1.0" is below "1.1.0.1" and "1.2"). A missing or
     * non-numeric value, or a minimum above the maximum, is UnknownOrInvalidVersion; below the
     * minimum is ObsoleteVersion; from the minimum up to below the maximum is
     * NewerVersionAvailable; the maximum or above is AppVersionLatest.
     */
    public static Enums.AppVersionStatus validateAppVersion(String minAppVersion, String maxAppVersion, String currentAppVersion) {
        int[] min = parseVersion(minAppVersion);
        int[] max = parseVersion(maxAppVersion);
        int[] current = parseVersion(currentAppVersion);
        if (min == null || max == null || current == null || compareVersions(min, max) > 0) {
            return Enums.AppVersionStatus.UnknownOrInvalidVersion;
        }
        if (compareVersions(current, min) < 0) {
            return Enums.AppVersionStatus.ObsoleteVersion;
        }
        if (compareVersions(current, max) < 0) {
            return Enums.AppVersionStatus.NewerVersionAvailable;
        }
        return Enums.AppVersionStatus.AppVersionLatest;
    }

    private static int[] parseVersion(String version) {
        if (version == null || version.trim().isEmpty()) {
            return null;
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
                if (numbers[i] < 0) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    private static int compareVersions(int[] first, int[] second) {
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            int a = i < first.length ? first[i] : 0;
            int b = i < second.length ? second[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    //endregion

    //region tokens

    /**
     * Reads a vend message (push notification, SMS or QR code). The message is a JSON object with
     * the fields of ParsedTokenDTO: MeterNo, SupplyType, Amount, Currency, TransactionId,
     * IssueDate ("yyyy-MM-dd'T'HH:mm:ss"), TokenType, RawToken and, for QR codes, TotalCount and
     * TokenIndex. Anything else (a plain numeric token, other text) gives null. A message must
     * name the meter, a transaction number above 0 and a token.
     */
    public static ParsedTokenDTO parseToken(String message) {
        if (message == null) {
            return null;
        }
        String text = message.trim();
        if (!text.startsWith("{")) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
            ParsedTokenDTO parsedTokenDTO = gson.fromJson(text, ParsedTokenDTO.class);
            if (parsedTokenDTO == null || isNullOrEmpty(parsedTokenDTO.MeterNo)
                    || parsedTokenDTO.TransactionId <= 0 || isNullOrEmpty(parsedTokenDTO.RawToken)) {
                return null;
            }
            parsedTokenDTO.MeterNo = parsedTokenDTO.MeterNo.trim();
            parsedTokenDTO.RawToken = removeWhiteSpacesFromToken(parsedTokenDTO.RawToken);
            return parsedTokenDTO;
        } catch (Exception e) {
            Timber.v("Not a vend message: %s", e.getMessage());
            return null;
        }
    }

    /**
     * A push notification carries a token only when its type (the title, as a number) is a vend
     * or the initial token of an installation.
     */
    public static ParsedTokenDTO checkPushNotificationMessage(String title, String message) {
        try {
            ApiEnums.PushNotificationReasonType type = ApiEnums.PushNotificationReasonType.valueOf(Integer.parseInt(title.trim()));
            if (type == ApiEnums.PushNotificationReasonType.Vend || type == ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay) {
                return parseToken(message);
            }
        } catch (Exception e) {
            Timber.v("Push notification title is no type number: %s", title);
        }
        return null;
    }

    /**
     * One or more 20-digit tokens, separated by ";", spaces allowed anywhere.
     */
    public static boolean isValidNumericToken(String token) {
        return token != null && NUMERIC_TOKEN.matcher(removeWhiteSpacesFromToken(token)).matches();
    }

    public static String removeWhiteSpacesFromToken(String token) {
        return token == null ? null : token.replaceAll("\\s", "");
    }

    /**
     * Splits a (multi-part) token into its parts: parts stand between ";" or the dashed line,
     * and spaces, new lines and dashes inside a part are dropped.
     */
    public static String[] RemoveSpecialCharactersAndSplitToken(String token) {
        List<String> parts = new ArrayList<>();
        if (token != null) {
            String[] pieces = token.contains(TOKEN_SEPARATOR_LINE) ? token.split(TOKEN_SEPARATOR_LINE) : token.split(";");
            for (String piece : pieces) {
                String part = piece.replaceAll("[\\s\\-;]", "");
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Shows a token in groups of five characters ("12345 67890 12345 67890"), a new line after
     * every fourth group; the parts of a multi-part token stand on their own lines with the dashed
     * line between them. Text that already holds the dashed line is shown as it is.
     */
    public static String getDisplayToken(String token) {
        if (token == null) {
            return "";
        }
        if (token.contains(TOKEN_SEPARATOR_LINE)) {
            return token;
        }
        String[] parts = token.replace(" ", "").split(";");
        List<String> displayParts = new ArrayList<>();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < part.length(); i += 5) {
                if (i > 0) {
                    builder.append((i / 5) % 4 == 0 ? "\n" : " ");
                }
                builder.append(part, i, Math.min(i + 5, part.length()));
            }
            displayParts.add(builder.toString());
        }
        return String.join("\n" + TOKEN_SEPARATOR_LINE + "\n", displayParts);
    }

    //endregion

    //region dates

    public static Date getDate() {
        return new Date();
    }

    /** Now, in the database's text form. */
    public static String getCurrentDate() {
        return formatDateTime(new Date(), DB_DATE_FORMAT);
    }

    public static String getDBDateString() {
        return formatDateTime(new Date(), DB_DATE_FORMAT);
    }

    /** Reads a date in the database's text form; null when it cannot be read. */
    public static Date getDBDateFromString(String date) {
        if (isNullOrEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DB_DATE_FORMAT, Locale.ENGLISH).parse(date);
        } catch (Exception e) {
            Timber.v("Unreadable date: %s", date);
            return null;
        }
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, DB_DATE_FORMAT);
    }

    /** Formats the date in the given pattern; "" for no date. */
    public static String formatDateTime(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(isNullOrEmpty(format) ? DB_DATE_FORMAT : format, Locale.ENGLISH).format(date);
    }

    public static String abc_getDBDateString() {
        return new SimpleDateFormat(ABC_DB_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /** The month key of meter readings ("MMM-yyyy") for this month. */
    public static String getABCDBDateString() {
        return new SimpleDateFormat(ABC_MONTH_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" month into its "MMM-yyyy" key; text that cannot be
     * read is returned as it is.
     */
    public static String retrieveMonthYearFromABCMonth(String abcMonth) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            format.setLenient(true);
            return new SimpleDateFormat(ABC_MONTH_FORMAT, Locale.ENGLISH).format(format.parse(abcMonth));
        } catch (Exception e) {
            return abcMonth;
        }
    }

    //endregion

    //region display

    /** A number for display with two decimals; "--" for no value, other text as it is. */
    public static String getValueForDisplay(String value) {
        if (isNullOrEmpty(value) || "--".equals(value)) {
            return "--";
        }
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** A number for display with two decimals; "--" when it is no number. */
    public static String getNumericValueForDisplay(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "--";
        }
    }

    public static String nullToReplaceString(String value) {
        return nullToReplaceString(value, "");
    }

    public static String nullToReplaceString(String value, String replacement) {
        return isNullOrEmpty(value) ? replacement : value;
    }

    /** "JOHN smith" gives "John Smith". */
    public static String capitalizeFirstLetterOfEachWord(String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        boolean startOfWord = true;
        for (char c : text.toLowerCase(Locale.ENGLISH).toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /** Shows only the last four digits: "+919876543210" gives "XXXXXXXXX3210". */
    public static String maskPhoneNumber(String phoneNumber) {
        if (isNullOrEmpty(phoneNumber) || phoneNumber.length() <= 4) {
            return phoneNumber;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phoneNumber.length() - 4; i++) {
            builder.append('X');
        }
        return builder.append(phoneNumber.substring(phoneNumber.length() - 4)).toString();
    }

    //endregion

    //region input checks

    public static boolean isUserIdInValid(String userId) {
        return isNullOrEmpty(userId) || userId.trim().isEmpty();
    }

    public static boolean isPasswordInValid(String password) {
        return isNullOrEmpty(password);
    }

    public static boolean isPhoneNumberInValid(String phoneNumber) {
        return phoneNumber == null || !PHONE_NUMBER.matcher(phoneNumber.replaceAll("\\s", "")).matches();
    }

    public static boolean isPhoneInValid(String phoneNumber) {
        return isPhoneNumberInValid(phoneNumber);
    }

    public static boolean isServicePointNumberInValid(String servicePointNumber) {
        return servicePointNumber == null || !ALPHANUMERIC.matcher(servicePointNumber.trim()).matches();
    }

    public static boolean isMeterSerialNumberValid(String meterNo) {
        return meterNo != null && ALPHANUMERIC.matcher(meterNo.trim()).matches();
    }

    /** A name of letters, digits and spaces, not blank. */
    public static boolean isValidString(String text) {
        return text != null && NAME_TEXT.matcher(text).matches();
    }

    //endregion

    //region hex and bytes

    /** Reads hex text as characters: "3132" gives "12". */
    public static String HexToString(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    public static String reverseString(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    /** Swaps the two digits of each hex byte: "1234" gives "2143". */
    public static String ReverseByteWise(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append(hex.charAt(i + 1)).append(hex.charAt(i));
        }
        return builder.toString();
    }

    /** Keeps only the printable ASCII characters. */
    public static String convertOnlyASCII(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[^\\x20-\\x7E]", "");
    }

    public static long hexToDecimal(String hex) {
        return Long.parseLong(hex.trim(), 16);
    }

    public static byte[] hexStringToByteArray(String hex) {
        return HexUtils.hexStringToByteArray(hex);
    }

    /** CRC-16/CCITT (polynomial 0x1021) of the bytes that the hex text holds, from seed. */
    public static int generateChecksumCRC16(String hex, int seed) {
        int crc = seed;
        for (byte b : hexStringToByteArray(hex)) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Compares the two-digit pieces of the message with the packet's bytes where checkByte is
     * set; true only when every checked byte matches (case ignored).
     */
    public static boolean matchSpecificBytes(PacketInfo packetInfo, String message) {
        boolean isMatch = false;
        String[] received = Iterables.toArray(Splitter.fixedLength(2).split(message), String.class);
        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {
                isMatch = i < received.length && packetInfo.bytes[i].equalsIgnoreCase(received[i]);
                if (!isMatch) {
                    break;
                }
            }
        }
        return isMatch;
    }

    //endregion

    //region app

    /** True when the app runs under the consumer portal's own package. */
    public static boolean isPackageZalbeRel(Context context) {
        return context != null && context.getPackageName().startsWith(ZALBEREL_PACKAGE_PREFIX);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Makes the app's "SUMO" folder where its logs and documents go. */
    public static void createAppFolder() {
        File parent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                SumoProgram.getAppContext1.getExternalFilesDir(null) :
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File folder = new File(parent, "SUMO");
        if (!folder.exists() && !folder.mkdirs()) {
            Timber.w("App folder not made: %s", folder.getAbsolutePath());
        }
    }

    /**
     * Goes back to the app's start screen, which leads to the login; with clearTask the screens
     * open so far are closed.
     */
    public static void backToLogout(Activity activity, boolean clearTask) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (clearTask) {
            activity.finish();
        }
    }

    public static void LogException(Exception exception) {
        Timber.e(exception);
    }

    //endregion
}

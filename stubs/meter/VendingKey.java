/*
 * Stand-in for the vending key that the utility and a smart meter share (part of the stand-in
 * meter, a device: not rebuilt): the stand-in server makes its tokens with it and the stand-in
 * meter checks them with it, so a token vended for a meter is one that meter can take. A token is
 * 20 digits: a 6-digit token id, its kind (CREDIT, SUPPLY, OTHER, DECOMMISSION, or SETTLEMENT for
 * the code a meter makes once decommissioned), the credit in the currency's lower unit (7 digits),
 * and 6 check digits from an HMAC-SHA256 of the rest, keyed with the meter's serial number.
 */
package meter;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class VendingKey {
    public static final int CREDIT = 0;
    public static final int SUPPLY = 1;
    public static final int OTHER = 2;
    public static final int DECOMMISSION = 3;
    public static final int SETTLEMENT = 4;

    private VendingKey() {
    }

    public static String token(String serialNumber, long id, int kind, long credit) {
        String body = String.format(Locale.ROOT, "%06d%d%07d", id % 1000000, kind, credit);
        return body + check(serialNumber, body);
    }

    /** The kind and credit of a token made for this meter, or null for any other. */
    public static long[] read(String serialNumber, String token) {
        if (token == null || !token.matches("\\d{20}") || !check(serialNumber, token.substring(0, 14)).equals(token.substring(14))) {
            return null;
        }
        return new long[]{token.charAt(6) - '0', Long.parseLong(token.substring(7, 14))};
    }

    private static String check(String serialNumber, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(serialNumber.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
            long h = 0;
            for (int i = 0; i < 8; i++) {
                h = (h << 8) | (digest[i] & 0xff);
            }
            return String.format(Locale.ROOT, "%06d", Math.floorMod(h, 1000000L));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

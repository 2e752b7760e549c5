/*
 * Exercises the string helpers in Utils. They rate an app version against an allowed range and
 * parse a vend message's JSON into a ParsedTokenDTO. They also decide which push notification
 * types carry such a message, check numeric tokens, and format tokens for display and split them
 * back. Each test calls a static method directly and compares the result, so none of them depends
 * on the others.
 */
package com.ixrinia.liberty.online.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The vend message holds every field the token parser is checked for; its raw token contains
     * spaces, which parsing drops, as the assertion on RawToken shows.
     */
    private static final String VEND_MESSAGE = "{\"MeterNo\":\"SM1234\",\"SupplyType\":0,\"Amount\":\"100.00\","
            + "\"Currency\":\"INR\",\"TransactionId\":4711,\"IssueDate\":\"2024-03-01T10:15:00\",\"TokenType\":1,"
            + "\"RawToken\":\"1234 5678 9012 3456 7890\",\"TotalCount\":1,\"TokenIndex\":0}";

    @Test
    public void statusGateRatesTheAppVersionAgainstTheAllowedRange() {
        // Going by these cases the arguments are the lowest allowed version, the highest, and the
        // version to rate: below the lowest is obsolete, from the lowest up to below the highest
        // means a newer one exists.
        assertEquals(Enums.AppVersionStatus.ObsoleteVersion, Utils.validateAppVersion("1.2.0", "1.5.0", "1.1.9"));
        assertEquals(Enums.AppVersionStatus.NewerVersionAvailable, Utils.validateAppVersion("1.2.0", "1.5.0", "1.2.0"));
        // "1.5" rates as latest against a highest of "1.5.0", so missing trailing parts count as
        // equal to zero parts.
        assertEquals(Enums.AppVersionStatus.AppVersionLatest, Utils.validateAppVersion("1.2.0", "1.5.0", "1.5"));
        // Parts compare as numbers, not as text.
        assertEquals(Enums.AppVersionStatus.AppVersionLatest, Utils.validateAppVersion("1.2", "1.10", "1.10.0"));
        // As numbers 9 is below 10, so "1.9" falls under the lowest version "1.10"; compared as
        // text it would sort above it.
        assertEquals(Enums.AppVersionStatus.ObsoleteVersion, Utils.validateAppVersion("1.10", "1.12", "1.9"));
    }

    @Test
    public void missingOrBrokenVersionsAreNeverLatest() {
        // A missing highest version, an empty lowest one, a part that is not a number, and a
        // lowest above the highest all give UnknownOrInvalidVersion.
        assertEquals(Enums.AppVersionStatus.UnknownOrInvalidVersion, Utils.validateAppVersion("1.0", null, "1.0"));
        assertEquals(Enums.AppVersionStatus.UnknownOrInvalidVersion, Utils.validateAppVersion("", "2.0", "1.0"));
        assertEquals(Enums.AppVersionStatus.UnknownOrInvalidVersion, Utils.validateAppVersion("1.0", "2.0", "1.0-beta"));
        assertEquals(Enums.AppVersionStatus.UnknownOrInvalidVersion, Utils.validateAppVersion("3.0", "2.0", "3.0"));
    }

    @Test
    public void vendMessageParsesIntoAToken() {
        ParsedTokenDTO token = Utils.parseToken(VEND_MESSAGE);

        assertEquals("SM1234", token.MeterNo);
        assertEquals(4711L, token.TransactionId);
        assertEquals("12345678901234567890", token.RawToken);
        assertEquals("100.00", token.Amount);
        assertEquals(1, token.TotalCount);
        assertEquals(Integer.valueOf(1), token.TokenType);
        // Date.getYear counts from 1900, so 124 stands for 2024; for a time of 10:15 on 1 March
        // the year is the same whatever the default zone.
        assertEquals(2024 - 1900, token.IssueDate.getYear());
    }

    @Test
    public void plainTokensAndIncompleteMessagesDoNotParse() {
        // A bare token, a message without the other required fields, broken JSON and null all come
        // back as null rather than throwing.
        assertNull(Utils.parseToken("12345678901234567890"));
        assertNull(Utils.parseToken("{\"MeterNo\":\"SM1234\",\"RawToken\":\"12345678901234567890\"}"));
        assertNull(Utils.parseToken("{not json"));
        assertNull(Utils.parseToken(null));
    }

    @Test
    public void onlyVendPushNotificationsCarryATokenMessage() {
        // Types "1" and "2" give the parsed token; "0" and a type that is not a number give null.
        assertEquals("SM1234", Utils.checkPushNotificationMessage("1", VEND_MESSAGE).MeterNo);
        assertEquals("SM1234", Utils.checkPushNotificationMessage("2", VEND_MESSAGE).MeterNo);
        assertNull(Utils.checkPushNotificationMessage("0", VEND_MESSAGE));
        assertNull(Utils.checkPushNotificationMessage("Token", VEND_MESSAGE));
    }

    @Test
    public void numericTokensAreTwentyDigitsEachSeparatedBySemicolons() {
        // Spaces are ignored, each part must be exactly 20 digits, and a trailing semicolon after
        // the last part is accepted; 19 digits, a letter or an empty string fail.
        assertTrue(Utils.isValidNumericToken("1234 5678 9012 3456 7890"));
        assertTrue(Utils.isValidNumericToken("12345678901234567890;09876543210987654321;"));
        assertFalse(Utils.isValidNumericToken("1234567890123456789"));
        assertFalse(Utils.isValidNumericToken("1234567890123456789A"));
        assertFalse(Utils.isValidNumericToken(""));
    }

    @Test
    public void tokenIsShownInGroupsOfFiveWithALineBetweenParts() {
        // Twenty digits become four groups of five joined by spaces; two parts are joined by a
        // line of 30 dashes, and the trailing semicolon adds no empty third part.
        assertEquals("12345 67890 12345 67890", Utils.getDisplayToken("12345678901234567890"));
        assertEquals("12345 67890 12345 67890\n------------------------------\n11111 22222 33333 44444",
                Utils.getDisplayToken("12345678901234567890;11111222223333344444;"));
        String shown = Utils.getDisplayToken("12345678901234567890;11111222223333344444");
        // What is shown splits back into the parts that are sent to the meter.
        assertArrayEquals(new String[]{"12345678901234567890", "11111222223333344444"},
                Utils.RemoveSpecialCharactersAndSplitToken(shown));
    }
}

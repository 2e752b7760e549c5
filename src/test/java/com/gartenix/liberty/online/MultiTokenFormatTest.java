package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;

import com.gartenix.liberty.online.Shared.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tokens are stored in the form FormatTokenStr gives; Common sends a stored token in parts split
 * on the dashed separator line.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTokenFormatTest {

    private static final String SEPARATOR = "------------------------------";

    @Test
    public void semicolonSeparatedTokensAreGroupedAndSeparated() {
        String formatted = Common.FormatTokenStr("11111222223333344444; 55555666667777788888");
        assertEquals("11111 22222 33333 44444\n" + SEPARATOR + "\n55555 66666 77777 88888", formatted);
        // The send path splits on the separator and strips spaces and newlines from each part.
        String[] parts = formatted.split(SEPARATOR);
        assertEquals(2, parts.length);
        assertEquals("55555666667777788888", parts[1].replace(" ", "").replace("\n", ""));
    }

    @Test
    public void formattedTokenIsKeptAndSingleTokenHasNoSeparator() {
        String formatted = Common.FormatTokenStr("11111222223333344444;55555666667777788888");
        assertEquals(formatted, Common.FormatTokenStr(formatted));
        assertEquals("12345 67890", Common.FormatTokenStr("1234567890"));
        assertEquals("", Common.FormatTokenStr("   "));
    }
}

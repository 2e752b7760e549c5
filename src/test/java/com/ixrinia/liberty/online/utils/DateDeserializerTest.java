/*
 * Checks that a Gson instance with DateDeserializer registered for Date reads server date strings
 * as the right instant: ISO times with Z or a numeric offset, fractional seconds, the
 * /Date(millis)/ form, and an empty string read as null.
 */
package com.ixrinia.liberty.online.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateDeserializerTest {

    private static class Dated {
        Date On;
    }

    private static Date read(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        return gson.fromJson(json, Dated.class).On;
    }

    @Test
    public void serverDatesAreReadWithTheirZone() {
        assertEquals(1709288100000L, read("{\"On\":\"2024-03-01T10:15:00Z\"}").getTime());
        // 15:45 at +05:30 is 10:15 UTC, the same instant as the Z case, and the .25 fraction adds
        // 250 ms to it.
        assertEquals(1709288100250L, read("{\"On\":\"2024-03-01T15:45:00.25+05:30\"}").getTime());
        assertEquals(1709288100000L, read("{\"On\":\"/Date(1709288100000)/\"}").getTime());
        assertNull(read("{\"On\":\"\"}"));
    }
}

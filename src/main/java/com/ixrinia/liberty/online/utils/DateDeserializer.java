/*
 * Gson calls this to turn a JSON string into a Date. It first tries the "/Date(ms)/" form, then
 * one regex that covers the date-only, date-time, fraction and zone variants. The matched parts
 * are rebuilt into a single "yyyy-MM-dd HH:mm:ss" string for SimpleDateFormat, and text that fits
 * neither shape raises JsonParseException.
 */
package com.ixrinia.liberty.online.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's dates: "yyyy-MM-dd'T'HH:mm:ss" with optional fraction of a second and
 * optional zone ("Z" or "+05:30"; without a zone the time is local), "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd", or "/Date(milliseconds)/". An empty value gives null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Group 1 holds the epoch milliseconds, which may be negative. The optional "+hhmm" in group 2
     * is matched but ignored, because the millisecond count already fixes the instant.
     */
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    /**
     * Group 1 is the date, group 2 the time after "T" or a space, group 3 the fraction digits and
     * group 4 the zone. A zone is accepted even when there is no time.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d{1,9}))?)?(Z|[+-]\\d{2}:?\\d{2})?");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        Matcher msMatcher = MS_DATE.matcher(text);
        if (msMatcher.matches()) {
            return new Date(Long.parseLong(msMatcher.group(1)));
        }
        Matcher matcher = ISO_DATE.matcher(text);
        if (!matcher.matches()) {
            throw new JsonParseException("Unreadable date: " + text);
        }
        try {
            // A date-only value such as "2020-03-01" is read as midnight.
            String time = matcher.group(2) != null ? matcher.group(2) : "00:00:00";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String zone = matcher.group(4);
            if (zone != null) {
                // "Z" maps to UTC, and "+0530" is split into "+05" and "30" to give "GMT+05:30".
                // Without a zone, the formatter keeps the device's default zone.
                format.setTimeZone(TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + (zone.contains(":") ? zone : zone.substring(0, 3) + ":" + zone.substring(3))));
            }
            long millis = format.parse(matcher.group(1) + " " + time).getTime();
            if (matcher.group(3) != null) {
                // The fraction is padded and then cut to three digits of milliseconds, so ".5"
                // becomes "500" and adds 500 ms, while ".123456" becomes "123".
                millis += Long.parseLong((matcher.group(3) + "00").substring(0, 3));
            }
            return new Date(millis);
        } catch (ParseException e) {
            throw new JsonParseException("Unreadable date: " + text, e);
        }
    }
}

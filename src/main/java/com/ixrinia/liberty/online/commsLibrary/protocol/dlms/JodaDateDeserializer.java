/*
 * Lets Gson read and write Joda DateTime values as strings in one fixed pattern with second
 * precision and no zone or offset, using the same formatter both ways.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.lang.reflect.Type;

/**
 * Writes and reads meter date-times in JSON as "yyyy-MM-dd'T'HH:mm:ss", the form the app's
 * readers of the meter data parse.
 */
public class JodaDateDeserializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    /**
     * With no zone in the pattern, parsing uses the JVM's default zone and printing drops the
     * offset and milliseconds, so values round-trip only to the second.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        // Empty text becomes a null DateTime instead of an error; text that does not match the
        // pattern still throws IllegalArgumentException.
        if (text == null || text.isEmpty()) {
            return null;
        }
        return FORMAT.parseDateTime(text);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Prints the wall-clock fields in src's own zone, so equal local times in different zones
        // print the same.
        return new JsonPrimitive(FORMAT.print(src));
    }
}

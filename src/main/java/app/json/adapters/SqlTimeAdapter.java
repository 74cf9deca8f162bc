/*
 * Converts java.sql.Time to and from JSON strings on a 12-hour clock with an AM/PM marker, mapping
 * JSON null to Java null in both directions. The factory creates an adapter only for exactly
 * java.sql.Time. read and writeTime are synchronized because the adapter shares one
 * SimpleDateFormat, whose state changes during use.
 */
package app.json.adapters;

import app.json.Gson;
import app.json.JsonSyntaxException;
import app.json.TypeAdapter;
import app.json.TypeAdapterFactory;
import app.json.reflect.TypeToken;
import app.json.stream.JsonReader;
import app.json.stream.JsonToken;
import app.json.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SqlTimeAdapter extends TypeAdapter {

    /**
     * Creates a SqlTimeAdapter for java.sql.Time and nothing else.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            // Comparing the raw type with == matches Time itself but not subclasses. Returning
            // null lets the caller try other factories.
            return type.getRawType() == Time.class ? new SqlTimeAdapter() : null;
        }
    };

    /**
     * The formatter uses the default locale and time zone, so the AM/PM text and the parsed
     * instant follow the device settings.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Anything other than a java.sql.Time or null fails the cast with ClassCastException.
        writeTime(out, (Time) value);
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            // Only time fields are parsed, so the result falls on the epoch day in the default
            // time zone. A string that does not match throws ParseException, which is rethrown as
            // JsonSyntaxException.
            Date date = format.parse(in.nextString());
            long utilDate = date.getTime();
            return new Time(utilDate);
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void writeTime(JsonWriter out, Time value) throws IOException {
        String dateFormatAsString = value == null ? null : format.format(value);

        out.value(dateFormatAsString);
    }
}

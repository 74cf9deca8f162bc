/*
 * Converts java.sql.Date to and from JSON strings in the pattern "MMM d, yyyy", mapping JSON null
 * to Java null in both directions. The factory creates an adapter only for exactly java.sql.Date.
 * read and writeDate are synchronized because the adapter shares one SimpleDateFormat, whose state
 * changes during use.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateAdapter extends TypeAdapter {

    /**
     * Creates a SqlDateAdapter for java.sql.Date and nothing else.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            // Comparing the raw type with == matches Date itself but not subclasses. Returning
            // null lets the caller try other factories.
            return type.getRawType() == Date.class ? new SqlDateAdapter() : null;
        }
    };

    /**
     * The formatter uses the default locale and time zone, so month names and the parsed instant
     * follow the device settings.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Anything other than a java.sql.Date or null fails the cast with ClassCastException.
        writeDate(out, (Date) value);
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            // The date is parsed as midnight in the default time zone. If the start of the string
            // does not match the pattern, the ParseException is rethrown as JsonSyntaxException.
            long utilDate = format.parse(in.nextString()).getTime();
            return new Date(utilDate);
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
        String dateFormatAsString = value == null ? null : format.format(value);

        out.value(dateFormatAsString);
    }
}

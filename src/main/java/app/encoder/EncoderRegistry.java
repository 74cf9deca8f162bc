package app.encoder;

import descriptor.Encoder;
import descriptor.EncodingException;
import descriptor.ObjectWriter;
import descriptor.SimpleEncoder;
import descriptor.ValueWriter;

import config.Configurator;
import config.Module;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * <p>Registry which associates Encoders and SimpleEncoders with specific classes.
 * Registering one kind of encoder for a class removes the other kind for that class.</p>
 * <p>The default encoder throws an EncodingException for any object it is given.</p>
 * <p>The registry hands the registered encoders to a StreamEncoder each time
 * an ObjectWriter performs a write.</p>
 *
 */
public final class EncoderRegistry implements Module {
	
	private final Map encoders = new HashMap<>();
	private final Map simpleEncoders = new HashMap<>();
	private boolean prettyPrint = false;
	
	/**
	 * fallbackEncoder is static, so it is already set when this field initialises even though it
	 * is declared below.
	 */
	private Encoder defaultEncoder = fallbackEncoder;

	private static final Encoder fallbackEncoder = (o, ctx) -> {
        throw new EncodingException("Couldn't find encoder for type "+o.getClass().getCanonicalName());
    };
	
	private static final SimpleEncoder stringEncoder = (o, out) -> {
		((ValueWriter)out).writeString((String)o);
	};

	private static final SimpleEncoder booleanEncoder = (o, out) -> {
		((ValueWriter)out).writeBoolean((Boolean)o);
	};

	private static final DateEncoder dateEncoder = new DateEncoder();

	public EncoderRegistry() {
		// These defaults can be replaced later, since registering again for the same class
		// overwrites the entry.
		registerSimpleEncoder(String.class, stringEncoder);
		registerSimpleEncoder(Boolean.class, booleanEncoder);
		registerSimpleEncoder(Date.class, dateEncoder);
	}

	/**
	 * Answers an ObjectWriter that can perform writes.
	 */
	public ObjectWriter createWriter() {
		return new ObjectWriter() {
			@Override
			public void write(Object object, Writer out) throws IOException {
				// The maps and prettyPrint are read at each write, so later registrations or
				// setPrettyPrint calls also affect writers already handed out.
				StreamEncoder ec = new StreamEncoder(out, encoders, simpleEncoders, defaultEncoder, prettyPrint);
				ec.writeValue(object, false);
				ec.finish();
			}
		};
	}

	/**
	 * Applies the given configurator to this registry. Use this method to register encoders.
	 * @return this
	 */
	public EncoderRegistry configure(Configurator configurator) {
		configurator.configure(this);
		return this;
	}
	
	public EncoderRegistry setPrettyPrint(boolean doPrettyPrint) {
		this.prettyPrint = doPrettyPrint;
		return this;
	}

	@SuppressWarnings("all")
	@Override
	public EncoderRegistry registerEncoder(Class type, Encoder e) {
		// Registering one kind removes the other, so a class has at most one encoder of either
		// kind.
		this.encoders.put(type, e);
		this.simpleEncoders.remove(type);
		return this;
	}

	public EncoderRegistry registerSimpleEncoder(Class type, SimpleEncoder e) {
		this.simpleEncoders.put(type, e);
		this.encoders.remove(type);
		return this;
	}
	
	private static final class DateEncoder implements SimpleEncoder {
		/**
		 * Locale.US keeps digits and separators fixed; the Z is literal text, which holds only
		 * because the zone below is UTC. The epoch formats as 1970-01-01T00:00:00.000Z.
		 */
		private static final DateFormat isoFormat = 
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

		static {
			isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		@Override
		public void encode(Object o, Object out) throws IOException {
			writeDate((Date)o, (ValueWriter)out);
		}
		
		public void writeDate(Date value, ValueWriter out) throws IOException {
			out.writeString(isoFormat.format(value));
		}
		
	}
}

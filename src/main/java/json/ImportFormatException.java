package json;

/**
 * Malformed JSON, or JSON that is not the expected format. Unchecked, unlike org.json's
 * JSONException that it stands for.
 */
public class ImportFormatException extends RuntimeException {
	public ImportFormatException(String message) {
		super(message);
	}
}

package json;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reads one JSON value from text: Android's org.json JSONTokener.
 */
public class JsonParser {
	private final JSONTokener tokener;

	public JsonParser(String json) {
		tokener = new JSONTokener(json);
	}

	/**
	 * A JsonObject, a JsonArray, a String, a Number, a Boolean or JsonObject.NULL.
	 */
	public Object nextValue() {
		try {
			return JsonObject.wrap(tokener.nextValue());
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}
}

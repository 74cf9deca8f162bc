/*
 * Wraps an org.json array so that typed reads and writes throw the unchecked ImportFormatException
 * in place of JSONException. Values given to put are unwrapped to their org.json types first, and
 * getObject returns its element wrapped.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array: Android's org.json JSONArray, with its errors raised as ImportFormatException.
 */
public class JsonArray {
	/**
	 * Package-private so that JsonObject.unwrap can hand the inner array to org.json.
	 */
	final JSONArray array;

	public JsonArray() {
		this(new JSONArray());
	}

	JsonArray(JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	/**
	 * Throws ImportFormatException when the index is out of range or the element is not an object.
	 */
	public JsonObject getObject(int index) {
		try {
			return new JsonObject(array.getJSONObject(index));
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	public double getDouble(int index) {
		try {
			return array.getDouble(index);
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	public JsonArray put(Object value) {
		array.put(JsonObject.unwrap(value));
		return this;
	}

	/**
	 * org.json refuses NaN and infinite doubles, and that refusal surfaces here as
	 * ImportFormatException.
	 */
	public JsonArray putDouble(double value) {
		try {
			array.put(value);
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}

/*
 * Wraps an org.json object so that parsing, typed reads and writes throw the unchecked
 * ImportFormatException in place of JSONException. wrap and unwrap convert between these wrappers
 * and the org.json types, so callers see wrapped values while the stored tree holds raw JSONObject
 * and JSONArray. The get methods throw on a missing or mistyped key, while the opt methods return
 * null or the fallback instead.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: Android's org.json JSONObject, with its errors raised as ImportFormatException.
 */
public class JsonObject {
	/**
	 * Stands for an explicit JSON null. unwrap passes it through unchanged, so put stores it and
	 * isNull reports it, whereas a Java null given to org.json's put removes the key.
	 */
	public static final Object NULL = JSONObject.NULL;

	final JSONObject object;

	public JsonObject() {
		this(new JSONObject());
	}

	public JsonObject(String json) {
		this(parse(json));
	}

	/**
	 * Package-private so that JsonArray and wrap can build a wrapper that shares an object they
	 * already hold.
	 */
	JsonObject(JSONObject object) {
		this.object = object;
	}

	/**
	 * Parsing has to sit in a static method because this(...) must be the constructor's first
	 * statement and cannot be wrapped in a try.
	 */
	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	/**
	 * Gives org.json's objects and arrays their wrappers; other values stay as they are.
	 */
	static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value;
	}

	/**
	 * Gives org.json its own types, so nested values are stored as JSONObject and JSONArray, which
	 * getJsonObject and getJsonArray need in order to find them again.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JsonObject) {
			return ((JsonObject) value).object;
		} else if (value instanceof JsonArray) {
			return ((JsonArray) value).array;
		}
		return value;
	}

	public boolean has(String key) {
		return object.has(key);
	}

	public boolean isNull(String key) {
		return object.isNull(key);
	}

	public int length() {
		return object.length();
	}

	/**
	 * Throws ImportFormatException when the key is missing or holds null.
	 */
	public String getString(String key) {
		try {
			return object.getString(key);
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	public JsonArray getJsonArray(String key) {
		try {
			return new JsonArray(object.getJSONArray(key));
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	public JsonObject getJsonObject(String key) {
		try {
			return new JsonObject(object.getJSONObject(key));
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	/**
	 * Returns null when the key is missing or its value is not an array; this method never throws.
	 */
	public JsonArray optJsonArray(String key) {
		JSONArray array = object.optJSONArray(key);
		return array == null ? null : new JsonArray(array);
	}

	public JsonObject optJsonObject(String key) {
		JSONObject value = object.optJSONObject(key);
		return value == null ? null : new JsonObject(value);
	}

	/**
	 * Returns the fallback when the key is missing or its value cannot be read as a number.
	 */
	public int optInt(String key, int fallback) {
		return object.optInt(key, fallback);
	}

	public long optLong(String key, long fallback) {
		return object.optLong(key, fallback);
	}

	public boolean optBoolean(String key, boolean fallback) {
		return object.optBoolean(key, fallback);
	}

	public String optString(String key, String fallback) {
		return object.optString(key, fallback);
	}

	/**
	 * Wrappers are unwrapped first. org.json raises JSONException for a null key or for a NaN or
	 * infinite number.
	 */
	public JsonObject put(String key, Object value) {
		try {
			object.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
		return this;
	}

	/**
	 * Boxes the value and goes through put, so the same unwrap and error handling apply.
	 */
	public JsonObject putInt(String key, int value) {
		return put(key, value);
	}

	public JsonObject putLong(String key, long value) {
		return put(key, value);
	}

	public JsonObject putBoolean(String key, boolean value) {
		return put(key, value);
	}

	/**
	 * Pretty-prints with indentSpaces spaces per nesting level; toString() gives the compact
	 * single-line form.
	 */
	public String toString(int indentSpaces) {
		try {
			return object.toString(indentSpaces);
		} catch (JSONException e) {
			throw new ImportFormatException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}

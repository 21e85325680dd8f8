/*
 * Mutable JSON object mapping string keys to JsonValue through a LinkedHashMap, so printing and
 * comparison follow the order in which keys were first put. Typed getters return null for a
 * missing key. The OrCreate getters insert an empty container when no value of the right type is
 * present.
 */
package com.daltafen.dip.jvpms.json.value;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JsonObject extends JsonValue {

	private LinkedHashMap<String, JsonValue> valueMap = new LinkedHashMap<String, JsonValue>();

	/**
	 * Requires JsonValue.mapper to be set; otherwise it throws UnsupportedOperationException.
	 */
	public <T> T asObject(Class<T> clazz) {
		return asObject(this, clazz);
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		return valueSwitch.doSwitch(this);
	}

	/**
	 * Returns a live view of the map, so changes made through it affect this object.
	 */
	public Set<Map.Entry<String, JsonValue>> entrySet() {
		return this.valueMap.entrySet();
	}
	
	public JsonValue get(String key) {
		return valueMap.get(key);
	}

	public JsonArray getJsonArray(String key) {
		JsonValue jsonValue = this.get(key);
		if (jsonValue != null && jsonValue.isJsonArray()) {
			return (JsonArray) jsonValue;
		} else {
			return null;
		}
	}

	/**
	 * Attempts to find a JsonArray object at the given <code>key</code>. If no
	 * such object exists, {@link JsonArray} is created, added, and returned.
	 * 
	 * @param key
	 * @return a JsonArray object at the given <code>key</code>
	 */
	public JsonArray getJsonArrayOrCreate(String key) {
		JsonArray result = getJsonArray(key);
		// A non-array value already stored at the key is replaced by the new empty array.
		if (result == null) {
			result = new JsonArray();
			this.put(key, result);
		}
		return result;
	}

	public JsonObject getJsonObject(String key) {
		JsonValue jsonValue = this.get(key);
		if (jsonValue != null && jsonValue.isJsonObject()) {
			return (JsonObject) jsonValue;
		} else {
			return null;
		}
	}

	public JsonObject getJsonObjectOrCreate(String key) {
		JsonObject result = getJsonObject(key);
		// As with arrays, a value at the key that is not an object is overwritten by the new empty
		// object.
		if (result == null) {
			result = new JsonObject();
			this.put(key, result);
		}
		return result;
	}

	public String getString(String key) {
		JsonValue value = get(key);
		// A JsonInteger gives its decimal text, while a JsonBoolean throws
		// UnsupportedOperationException because it keeps the base getString.
		return value == null ? null : value.getString();
	}

	public Integer getInteger(String key) {
		JsonValue value = get(key);
		return value == null ? null : value.getInteger();
	}

	public Boolean getBoolean(String key) {
		JsonValue value = get(key);
		if (value == null) {
			return null;
		} else {
			// Any value that is not a boolean, including JsonNull, yields null rather than
			// throwing.
			return value.isBoolean() ? ((JsonBoolean) value).getBoolean() : null;
		}
	}
	
	@Override
	public boolean isJsonObject() {
		return true;
	}

	public Set<String> keySet() {
		return valueMap.keySet();
	}

	public void put(String key, int integer) {
		this.valueMap.put(key, new JsonInteger(integer));
	}

	public void put(String key, JsonValue value) {
		// A null value is stored as the shared JsonValue.NULL, so get returns that instance for
		// this key instead of null.
		if (value == null) {
			this.valueMap.put(key, JsonValue.NULL);
		} else {
			this.valueMap.put(key, value);
		}
	}

	public void put(String key, String string) {
		this.valueMap.put(key, new JsonString(string));
	}
}

/*
 * Ordered, mutable JSON array backed by a list, with typed getters that either cast an element to
 * a container type or delegate to the element's own getInteger or getString.
 */
package com.daltafen.dip.jvpms.json.value;

import java.util.ArrayList;
import java.util.List;

public class JsonArray extends JsonValue {

	/**
	 * getValues returns this same list, so a caller that modifies it changes the array.
	 */
	private List<JsonValue> values = new ArrayList<JsonValue>();

	public JsonArray() {
		// NOP
	}

	public void add(int value) {
		this.values.add(new JsonInteger(value));
	}

	public void add(JsonValue value) {
		this.values.add(value);
	}

	/**
	 * A null string becomes a JsonNull element, not a JsonString.
	 */
	public void add(String value) {
		if (value == null) {
			this.values.add(new JsonNull());
		} else {
			this.values.add(new JsonString(value));
		}
	}

	public void addAll(List<JsonValue> list) {
		this.values.addAll(list);
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		return valueSwitch.doSwitch(this);
	}

	public JsonValue get(int index) {
		return this.values.get(index);
	}

	/**
	 * Returns null when the element is not an array; an index outside 0..size-1 still throws from
	 * the list.
	 */
	public JsonArray getArray(int i) {
		JsonValue jsonValue = this.get(i);
		if (jsonValue != null && jsonValue.isJsonArray()) {
			return (JsonArray) jsonValue;
		} else {
			return null;
		}
	}

	/**
	 * Delegates to the element: a JsonInteger yields its value, a JsonNull yields null, and kinds
	 * without an override, such as JsonBoolean, throw UnsupportedOperationException.
	 */
	public Integer getInteger(int index) {
		return values.get(index).getInteger();
	}

	public JsonObject getJsonObject(int i) {
		JsonValue jsonValue = this.get(i);
		if (jsonValue != null && jsonValue.isJsonObject()) {
			return (JsonObject) jsonValue;
		} else {
			return null;
		}
	}

	/**
	 * A JsonInteger element yields its decimal text, e.g. 7 gives "7"; a JsonNull yields null.
	 */
	public String getString(int index) {
		return values.get(index).getString();
	}

	public List<JsonValue> getValues() {
		return values;
	}

	@Override
	public boolean isJsonArray() {
		return true;
	}

	public void set(int index, JsonValue value) {
		this.values.set(index, value);
	}

	public int size() {
		return values.size();
	}

}

/*
 * Visitor with one typed case per JSON value kind; each JsonValue.doSwitch calls the matching
 * case.
 */
package com.daltafen.dip.jvpms.json.value;

public interface JsonValueSwitch<T> {
	T doSwitch(JsonObject value);

	T doSwitch(JsonArray value);

	T doSwitch(JsonString value);

	T doSwitch(JsonInteger value);

	T doSwitch(JsonNull value);
	
	T doSwitch(JsonBoolean jsonBoolean);
}

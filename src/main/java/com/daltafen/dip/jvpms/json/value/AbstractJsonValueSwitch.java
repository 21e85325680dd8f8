/*
 * Base JsonValueSwitch whose six cases all return null, so a subclass overrides only the value
 * kinds it handles; JsonValuePrinter is one such subclass and inherits the null default for any
 * case it leaves alone.
 */
package com.daltafen.dip.jvpms.json.value;

public class AbstractJsonValueSwitch<T> implements JsonValueSwitch<T> {

	@Override
	public T doSwitch(JsonObject value) {
		return null;
	}

	@Override
	public T doSwitch(JsonArray value) {
		return null;
	}

	@Override
	public T doSwitch(JsonString value) {
		return null;
	}

	@Override
	public T doSwitch(JsonInteger value) {
		return null;
	}

	@Override
	public T doSwitch(JsonNull value) {
		return null;
	}
	
	@Override
	public T doSwitch(JsonBoolean value) {
		return null;
	}

}

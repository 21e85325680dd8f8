/*
 * Immutable JSON true/false leaf; JsonValue.TRUE and FALSE are shared instances, but the public
 * constructor still allows new ones.
 */
package com.daltafen.dip.jvpms.json.value;

public class JsonBoolean extends JsonValue {

	private boolean value;

	public JsonBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		return valueSwitch.doSwitch(this);
	}

	public boolean getBoolean() {
		return value;
	}

	@Override
	public boolean isBoolean() {
		return true;
	}
}

/*
 * JSON null leaf whose getInteger and getString return null instead of throwing like the JsonValue
 * defaults.
 */
package com.daltafen.dip.jvpms.json.value;

public class JsonNull extends JsonValue {

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		return valueSwitch.doSwitch(this);
	}

	@Override
	public Integer getInteger() {
		return null;
	}

	@Override
	public String getString() {
		return null;
	}

	@Override
	public boolean isNull() {
		return true;
	}
}

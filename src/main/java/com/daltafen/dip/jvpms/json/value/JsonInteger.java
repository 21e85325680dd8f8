/*
 * Immutable JSON integer leaf holding a Java int; getString gives its decimal text, e.g. 42
 * becomes "42".
 */
package com.daltafen.dip.jvpms.json.value;

public class JsonInteger extends JsonValue {

	private int value;

	public JsonInteger(int value) {
		this.value = value;
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		return valueSwitch.doSwitch(this);
	}

	@Override
	public Integer getInteger() {
		return this.value;
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	@Override
	public String getString() {
		return "" + this.value;
	}
}

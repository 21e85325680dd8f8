/*
 * Holds one JSON string in plain form and turns it into JSON escape syntax only on request:
 * getDecodedString and getString return the stored text, while getEncodedString passes it through
 * encode.
 */
package com.daltafen.dip.jvpms.json.value;

/**
 * Immutable JSON string; it holds the plain text and escapes it only when printed.
 */
public class JsonString extends JsonValue {

	private String value;

	public JsonString(String value) {
		this.value = value;
	}

	/**
	 * Escapes quote, backslash and control characters for use between JSON quotes.
	 */
	public static String encode(String string) {
		// The extra 8 is only an initial capacity; the builder grows as escapes are added.
		StringBuilder result = new StringBuilder(string.length() + 8);
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '"':
				result.append("\\\"");
				break;
			case '\\':
				result.append("\\\\");
				break;
			case '\b':
				result.append("\\b");
				break;
			case '\f':
				result.append("\\f");
				break;
			case '\n':
				result.append("\\n");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\t':
				result.append("\\t");
				break;
			default:
				if (c < 0x20) {
					result.append(String.format("\\u%04x", (int) c));
				} else {
					result.append(c);
				}
			}
		}
		return result.toString();
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch) {
		// Calls the switch's overload for JsonString, so visitors handle this type without casts.
		return valueSwitch.doSwitch(this);
	}

	public String getDecodedString() {
		return value;
	}

	public String getEncodedString() {
		return encode(value);
	}

	@Override
	public String getString() {
		return value;
	}

	@Override
	public boolean isString() {
		return true;
	}
}

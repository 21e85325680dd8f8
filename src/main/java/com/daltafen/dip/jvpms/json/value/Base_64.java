package com.daltafen.dip.jvpms.json.value;

import java.util.Base64;

/**
 * Base64 text for binary session states carried in JSON strings.
 */
public class Base_64 {

	public static String encodeBase64String(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Invalid Base64 text throws IllegalArgumentException, not an IOException.
	 */
	public static byte[] decodeBase64String(String string) {
		return Base64.getDecoder().decode(string);
	}
}

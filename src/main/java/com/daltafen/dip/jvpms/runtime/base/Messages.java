/*
 * Looks up strings in the messages resource bundle, which is loaded once when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, for example "x" gives
 * "!x!".
 */
package com.daltafen.dip.jvpms.runtime.base;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.daltafen.dip.jvpms.runtime.base.messages";
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}

	public static String getString(String key) {

		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

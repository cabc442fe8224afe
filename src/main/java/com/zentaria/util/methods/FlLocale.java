package com.zentaria.util.methods;

import java.util.ResourceBundle;

public class FlLocale {

	private static final ResourceBundle errors = ResourceBundle.getBundle("com.zentaria.util.methods.ErrorStrings");

	/**
	 * @return the text of the message key, or the key itself when there is none
	 */
	public static String getErrorString(String key) {
		return errors.containsKey(key) ? errors.getString(key) : key;
	}
}

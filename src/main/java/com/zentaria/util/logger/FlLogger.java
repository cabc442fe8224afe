package com.zentaria.util.logger;

/**
 * The product log, which is standard error.
 */
public class FlLogger {

	public static void logMessage(String message) {
		System.err.println(message);
	}
}

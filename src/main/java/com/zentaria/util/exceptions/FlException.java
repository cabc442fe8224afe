package com.zentaria.util.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's error: the message is a message key (FlLocale gives its text), and the parameter
 * pairs say what it concerns, in the order they were added.
 */
public class FlException extends RuntimeException {

	private final ArrayList<String[]> parameterPairs = new ArrayList<String[]>();

	public FlException(String key) {
		super(key);
	}

	public void addParameterPair(String name, String value) {
		parameterPairs.add(new String[]{ name, value });
	}

	/**
	 * @return the pairs in the order they were added, each as {name, value}
	 */
	public List<String[]> getParameterPairs() {
		return parameterPairs;
	}
}

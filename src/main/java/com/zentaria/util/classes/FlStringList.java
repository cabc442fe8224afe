/*
 * Growable list of strings that gives them back as an array in insertion order.
 */
package com.zentaria.util.classes;

import java.util.ArrayList;

public class FlStringList {

	private final ArrayList<String> strings = new ArrayList<String>();

	public void add(String s) {
		strings.add(s);
	}

	public String[] toArray() {
		return strings.toArray(new String[strings.size()]);
	}
}

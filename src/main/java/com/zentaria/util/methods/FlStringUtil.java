package com.zentaria.util.methods;

import com.zentaria.util.classes.FlStringList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlStringUtil {

	/**
	 * Appends c to s until it is width characters long; a longer s is returned as it is.
	 */
	public static String padRight(String s, char c, int width) {
		final StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width) sb.append(c);
		return sb.toString();
	}

	public static String delimitedString(String[] strings, String delimiter) {
		return String.join(delimiter, strings);
	}

	/**
	 * Pads every row with filler to the length of the longest row.
	 */
	public static List<String[]> padStringArrayList(List<String[]> rows, String filler) {
		int width = 0;
		for (String[] row : rows) width = Math.max(width, row.length);
		final List<String[]> padded = new ArrayList<String[]>();
		for (String[] row : rows) {
			final String[] p = Arrays.copyOf(row, width);
			Arrays.fill(p, row.length, width, filler);
			padded.add(p);
		}
		return padded;
	}

	/**
	 * Joins each row with the delimiter, one string a row.
	 */
	public static FlStringList delimitedStringArrayList(List<String[]> rows, String delimiter) {
		final FlStringList list = new FlStringList();
		for (String[] row : rows) list.add(delimitedString(row, delimiter));
		return list;
	}
}

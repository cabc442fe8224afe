/*
 * Reads and writes whole text files as line arrays, opens buffered readers and closes streams
 * quietly, always in UTF-8 through java.nio.file.
 */
package com.zentaria.util.methods;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Text files, all in UTF-8.
 */
public class FlFileUtil {

	public static String[] readLines(File file) throws IOException {
		// Bytes that are not valid UTF-8 make readAllLines throw a MalformedInputException, which
		// is an IOException.
		final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		return lines.toArray(new String[lines.size()]);
	}

	public static void writeLines(File file, String[] lines) throws IOException {
		// The file is created or truncated, and each line ends with the platform line separator.
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/**
	 * The caller owns the returned reader and must close it, for example with closeQuietly.
	 */
	public static BufferedReader openReader(File file) throws IOException {
		return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Closes c, if any, and ignores a failure to close.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

package com.zentaria.util.classes;

import java.nio.file.Path;
import java.nio.file.Paths;

public class FilePathUtil {

	private static final FilePathUtil instance = new FilePathUtil();

	public static FilePathUtil getInstance() {
		return instance;
	}

	/**
	 * Writes the part of the path that lies in the folder held by the system property
	 * <code>variable</code> as "${variable}", so that messages don't show where the product is
	 * installed. Any other path is returned as given.
	 */
	public String formatPath(String path, String variable) {
		final String folder = System.getProperty(variable);
		if (folder != null && !folder.isEmpty()) {
			final Path base = Paths.get(folder);
			if (Paths.get(path).startsWith(base)) {
				return "${" + variable + "}" + path.substring(base.toString().length());
			}
		}
		return path;
	}
}

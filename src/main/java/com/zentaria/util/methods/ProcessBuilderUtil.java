package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;

public class ProcessBuilderUtil {

	/**
	 * What every child process of the product gets: its standard input reads from the null device,
	 * as the readers take everything from their arguments.
	 */
	public static void configure(ProcessBuilder pb) {
		pb.redirectInput(new File(SystemUtil.isWindowsClient() ? "NUL" : "/dev/null"));
	}
}

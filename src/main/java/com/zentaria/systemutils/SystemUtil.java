package com.zentaria.systemutils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The platform the product runs on and where its install root keeps things. The settings are
 * system properties: cs.root (the install root, else the working folder) and cs.compiler.
 */
public class SystemUtil {

	public static final boolean isARM64macOS = isMacClient() && System.getProperty("os.arch").equals("aarch64");

	public static boolean isWindowsClient() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isLinuxClient() {
		return System.getProperty("os.name").startsWith("Linux");
	}

	private static boolean isMacClient() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	/**
	 * @return 7 macOS arm64, 9 Linux x86-64, 10 Windows x64, 12 macOS x86-64, -1 any other platform
	 */
	public static int getArch() {
		if (isARM64macOS) return 7;
		final String arch = System.getProperty("os.arch");
		if (!arch.equals("amd64") && !arch.equals("x86_64")) return -1;
		return isLinuxClient() ? 9 : isWindowsClient() ? 10 : isMacClient() ? 12 : -1;
	}

	/**
	 * @return the compiler code of the native build: 0 unless cs.compiler says otherwise
	 */
	public static int getCompiler() {
		return Integer.getInteger("cs.compiler", 0);
	}

	public static String getCsRoot() {
		return System.getProperty("cs.root", System.getProperty("user.dir"));
	}

	public static String getLibDir() {
		return getLibDir(getArch());
	}

	/**
	 * @return the native library folder of the platform with that arch code
	 */
	public static String getLibDir(int arch) {
		return getCsRoot() + "/lib/" + switch (arch) {
			case 7 -> "macarm64";
			case 9 -> "glnxa64";
			case 10 -> "win64";
			case 12 -> "maci64";
			default -> System.getProperty("os.arch");
		};
	}

	/**
	 * @return the absolute path of the native library file with that name in getLibDir
	 */
	public static String getLibPath(String name) {
		return new File(getLibDir(), System.mapLibraryName(name)).getAbsolutePath();
	}

	/**
	 * @return the name of the library search path variable, on Windows spelled as in the given
	 * environment
	 */
	public static String getPathName(Map<String, String> env) {
		if (isWindowsClient()) {
			for (String key : env.keySet()) {
				if (key.equalsIgnoreCase("PATH")) return key;
			}
			return "PATH";
		}
		return isMacClient() ? "DYLD_LIBRARY_PATH" : "LD_LIBRARY_PATH";
	}

	/**
	 * @return the licence file that the readers are given
	 */
	public static String setLicenseFile() {
		return getCsRoot() + "/license/license.dat";
	}

	public static String getEnvironmentVariable(String name) {
		return System.getenv(name);
	}

	/**
	 * @return a new temp file with that suffix, deleted when the JVM exits
	 */
	public static File createTempFile(String suffix) throws IOException {
		final File file = File.createTempFile("cs_", suffix);
		file.deleteOnExit();
		return file;
	}
}

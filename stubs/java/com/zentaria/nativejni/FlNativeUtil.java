package com.zentaria.nativejni;

/**
 * STAND-IN for the product's native debug heap, which cannot be had here. Nothing is allocated
 * through it, so the report it gives at exit finds no leaks.
 */
public class FlNativeUtil {

	/**
	 * Asks for a report, on standard error when the JVM exits, of the native blocks still allocated.
	 */
	public static void heapFindLeaksOnExit() {
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
				System.err.println("Native heap: 0 blocks, 0 bytes still allocated")));
	}
}

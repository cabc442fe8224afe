/*
 * Captures System.err to check what the plugin logs between start and stop. The static instance is
 * set by start and cleared by stop. Logging only writes while the instance is set, as "LEVEL:
 * message". throwError throws the given exception whether or not the plugin runs, and logs it as
 * an ERROR while it runs.
 */
package com.zentaria.nativebasicutil.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class CsPluginTest {

	@Test
	void hostStartsUsesAndStopsThePlugin() throws Exception {
		final PrintStream err = System.err;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		final CsPlugin plugin = new CsPlugin();
		final IllegalStateException failure = new IllegalStateException("Out_of_memory");
		try {
			plugin.start();
			assertSame(plugin, CsPlugin.getInstance());
			CsPlugin.log(LogLevel.WARNING, "slow");
			assertSame(failure, assertThrows(IllegalStateException.class, () -> CsPlugin.throwError(failure)));
			// An absolute path to a library shipped with the JDK loads, while the bare file name
			// is expected to fail.
			plugin.loadLib(Path.of(System.getProperty("java.home"), "lib", System.mapLibraryName("prefs")).toString());
			assertThrows(UnsatisfiedLinkError.class, () -> plugin.loadLib(System.mapLibraryName("prefs")));

			plugin.stop();
			assertNull(CsPlugin.getInstance());
			CsPlugin.log(LogLevel.INFO, "not logged");
			assertSame(failure, assertThrows(IllegalStateException.class, () -> CsPlugin.throwError(failure)));
		} finally {
			System.setErr(err);
		}
		// Line separators are normalised so the expected text holds on every platform. Only one
		// ERROR line appears because the second throwError came after stop.
		assertEquals("WARNING: slow\nERROR: Out_of_memory (" + failure + ")\n", log.toString().replace(System.lineSeparator(), "\n"));
	}
}

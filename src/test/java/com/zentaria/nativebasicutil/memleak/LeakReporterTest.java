/*
 * Writes a debug-heap leak dump where the reporter looks for it and runs the report with standard
 * output captured. Blocks are summed per source file, with the extension dropped. A block with no
 * file is counted as unaccounted, and the Data line adds nothing. The last test only checks that
 * asking for an exit report does not throw.
 */
package com.zentaria.nativebasicutil.memleak;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import org.junit.jupiter.api.Test;

class LeakReporterTest {

	@Test
	void reportsTotalsFromTheDump() throws Exception {
		// the dump's fixed path "h:/memoryleaks.txt" is, off Windows, the folder "h:" in the working folder
		final Path dump = Path.of("h:", "memoryleaks.txt");
		// The folder must exist before the dump can be written.
		Files.createDirectories(dump.getParent());
		// x gets 48 + 16 = 64 bytes in 2 blocks, and src/y gets 8 bytes in 1 block. The 100-byte
		// block has no file, so it is unaccounted. The total is 64 + 8 + 100 = 172.
		Files.write(dump, ("x.cpp(3) : {12} normal block, 48 bytes long.\n"
				+ "x.cpp(9) : {13} normal block, 16 bytes long.\n"
				+ "src/y.cpp(1) : {14} client block, 8 bytes long.\n"
				+ "{15} normal block at 0x00A, 100 bytes long.\n"
				+ "Data: <    > CD CD CD CD\n").getBytes());
		final PrintStream out = System.out;
		final ByteArrayOutputStream report = new ByteArrayOutputStream();
		System.setOut(new PrintStream(report, true));
		try {
			LeakReporter.reportLeaks(new String[0]);
		} finally {
			System.setOut(out);
			// The dump and its folder are removed even when the report fails.
			Files.delete(dump);
			Files.delete(dump.getParent());
		}
		final String[] lines = report.toString().split(System.lineSeparator());
		// The per-file lines are compared as a set, since the test does not rely on their order.
		assertEquals(Set.of("x:                    64 bytes, 2 blocks", "src/y:                8 bytes, 1 blocks"),
				Set.of(lines[0], lines[1]));
		assertEquals("Leaks that aren't accounted for: 100 bytes, 1 blocks", lines[2]);
		assertEquals("Total sum of leaks:  172 bytes", lines[3]);
	}

	@Test
	void reportsLeaksOnExit() {
		assertDoesNotThrow(LeakReporter::reportLeaksOnExit);
	}
}

/*
 * Tests CadImport, CadImporterInfo and CadPaths against the stub readers under cs.root. Every
 * check that starts or configures a reader goes through onReaderPlatform. On Linux x86-64 the full
 * command line, environment and import failure are checked. On any other platform only the
 * expected internal error is checked.
 */
package com.zentaria.nativebasicutil.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.nativebasicutil.cad.CadImporterInfo.CadReaders;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs with cs.root at stubs/csroot, whose readers always find their licence refused.
 */
class CadImportTest {

	/**
	 * Read once when the class loads: cs.root, or the working folder when that property is unset.
	 */
	private static final String ROOT = SystemUtil.getCsRoot();

	@TempDir
	Path dir;

	/**
	 * readerCommandLine sets these two properties, so clearing them after each test keeps the
	 * other tests from seeing them.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty("cs.ckl");
		System.clearProperty("cs.csl");
	}

	/**
	 * Where CadPaths has no folder for this platform (Linux on Arm), launching throws as the code
	 * says: asserts that and gives false.
	 */
	private static boolean onReaderPlatform(Executable launch) {
		// Code 9 from getArch is Linux x86-64, the only platform whose reader paths these tests
		// expect.
		if (SystemUtil.getArch() == 9) return true;
		assertEquals("Internal_error_CAD_import", assertThrows(RuntimeException.class, launch).getMessage());
		return false;
	}

	@Test
	void importRunsTheReaderBehindItsRefusedLicence() throws Exception {
		for (CadReaders type : new CadReaders[]{ CadReaders.Step, CadReaders.Sat }) {
			// The input name contains a space, and the log assertion below shows the reader got
			// that path unchanged.
			final String input = Files.writeString(dir.resolve("part 1." + type), "solid").toString();
			final String log = dir.resolve(type + ".log").toString();
			final Executable launch = () -> new CadImport(type, new String[0])
					.importCad(new String[]{ input }, new String[]{ dir.resolve("out.mph").toString() }, log, null);
			if (onReaderPlatform(launch)) {
				// Because the licence is refused, the import fails with Unsupported_file_type. The
				// exception's pairs name the upper-cased type and the input file. The log still
				// shows the reader read the input and was given the licence file under cs.root.
				final FlException e = assertThrows(FlException.class, launch);
				assertEquals("Unsupported_file_type", e.getMessage());
				assertEquals(List.of("File_type=" + type.name().toUpperCase(), "Filename=" + input), CadReaderTest.pairs(e));
				final String written = Files.readString(Path.of(log));
				assertTrue(written.contains("Reading " + input), written);
				assertTrue(written.contains("licence file: " + ROOT + "/license/license.dat"), written);
			}
		}
	}

	@Test
	void platformCheck() {
		// The AutoCAD check is expected to throw on the platforms these tests run on, while
		// SolidWorks and Step pass.
		assertEquals("This_format_is_only_supported_on_Windows",
				assertThrows(FlException.class, () -> new CadImporterInfo(CadReaders.AutoCAD).checkPlatformSupport()).getMessage());
		new CadImporterInfo(CadReaders.SolidWorks).checkPlatformSupport();
		new CadImporterInfo(CadReaders.Step).checkPlatformSupport();
	}

	@Test
	void readerCommandLine() {
		// The values themselves never reach the command line: a set cs.ckl or cs.csl only adds
		// --ckl=1 or --csl=1.
		System.setProperty("cs.ckl", "secret");
		System.setProperty("cs.csl", "x");
		final CadImporterInfo step = new CadImporterInfo(CadReaders.Step);
		if (!onReaderPlatform(() -> step.buildArgs(new String[0], new String[0], new String[0], "/l.txt", null))) return;
		// Expected order for Step: the reader binary, then input, output, info file and log, all
		// hex-encoded, then the two flags and the hex path of libcsnutil. The extra arguments come
		// last.
		assertEquals(List.of(ROOT + "/bin/cad/glnxa64/readstep",
				"--input-file-hex=" + CadPaths.encodeHex("/a.stp"), "--output-file-hex=" + CadPaths.encodeHex("/b.mph"),
				"--infofile=" + CadPaths.encodeHex("/i.txt"), "--log-file-hex=" + CadPaths.encodeHex("/l.txt"),
				"--ckl=1", "--csl=1", "--csnutil=" + CadPaths.encodeHex(ROOT + "/lib/glnxa64/libcsnutil.so"), "--extra"),
				List.of(step.buildArgs(new String[]{ "--extra" }, new String[]{ "/a.stp" }, new String[]{ "/b.mph" }, "/l.txt", "/i.txt")));
		clearSettings();
		// With two inputs, no output, no info file and the properties cleared, the Sat command
		// carries only the log and csnutil arguments, and its binary lies under the acis folder.
		assertEquals(List.of(ROOT + "/bin/cad/acis/glnxa64/readsat",
				"--log-file-hex=" + CadPaths.encodeHex("/l.txt"), "--csnutil=" + CadPaths.encodeHex(ROOT + "/lib/glnxa64/libcsnutil.so")),
				List.of(new CadImporterInfo(CadReaders.Sat).buildArgs(new String[0], new String[]{ "/a", "/b" }, new String[0], "/l.txt", null)));
	}

	@Test
	void readerEnvironment() {
		final CadImporterInfo satInfo = new CadImporterInfo(CadReaders.Sat);
		if (onReaderPlatform(() -> satInfo.createProcess(new String[]{ "x" }, dir.toFile()))) {
			final String inherited = System.getenv("LD_LIBRARY_PATH");
			final String lib = ROOT + "/lib/glnxa64:" + ROOT + "/lib/glnxa64/gcc/";
			final String ext = ROOT + "/ext/cadimport/glnxa64/";
			final ProcessBuilder sat = satInfo.createProcess(new String[]{ "x" }, dir.toFile());
			final Map<String, String> env = sat.environment();
			// For Sat the search path is the acis bin folder, then the cadimport folder, then the
			// two lib folders. The inherited LD_LIBRARY_PATH is appended after a colon only when
			// it is set and not empty.
			assertEquals(ext + "acis/code/bin:" + ext + ":" + lib + (inherited == null || inherited.isEmpty() ? "" : ":" + inherited),
					env.get("LD_LIBRARY_PATH"));
			assertEquals("TRUE", env.get("KMP_DUPLICATE_LIB_OK"));
			assertFalse(env.containsKey("KMP_AFFINITY"));
			assertEquals(ROOT + "/license/license.dat", env.get("LMCOMSOL_LICENSE_FILE"));
			assertEquals(ROOT + "/ext/cadimport/schema", env.get("P_SCHEMA"));
			assertEquals(dir.toFile(), sat.directory());
			// Standard input must come from /dev/null, as expected on Linux.
			assertEquals(new File("/dev/null"), sat.redirectInput().file());

			final Map<String, String> step = new CadImporterInfo(CadReaders.Step).createProcess(new String[]{ "x" }, null).environment();
			// Step gets the same path without the acis folder in front and no P_SCHEMA. A null
			// working folder is accepted, and CatiaV5 additionally gets DISPLAY set to :0.0.
			assertTrue(step.get("LD_LIBRARY_PATH").startsWith(ext + ":" + lib));
			assertNull(step.get("P_SCHEMA"));
			assertEquals(":0.0", new CadImporterInfo(CadReaders.CatiaV5).createProcess(new String[]{ "x" }, null).environment().get("DISPLAY"));
		}
	}

	@Test
	void encodeHexGivesFourDigitsEachChar() {
		// Each UTF-16 char becomes four lowercase hex digits: 'C' is 0x43, giving 0043, and ':' is
		// 0x3a, giving 003a.
		assertEquals("0043003a", CadPaths.encodeHex("C:"));
		// A character outside the BMP is two chars, so '/' plus the surrogate pair gives twelve
		// digits. The timeout turns a hang on that pair into a test failure.
		assertEquals("002fd83dde00", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> CadPaths.encodeHex("/\uD83D\uDE00")));
	}
}

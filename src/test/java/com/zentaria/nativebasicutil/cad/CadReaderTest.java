/*
 * Feeds reader lines through its err and out channels and checks what collectResults makes of
 * them. Lines with the [ZENTARIA] prefix set metadata, warnings, missing parts or exceptions, and
 * some known noise is dropped. The first test checks the messages and metadata that come back. The
 * second checks that Exception lines are thrown as one FlException whose parameter pairs hold the
 * file type, resolved part file, details and file name.
 */
package com.zentaria.nativebasicutil.cad;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Reader output as the readers give it once their licence is granted.
 */
class CadReaderTest {

	@Test
	void metadataWarningsAndMissingParts() {
		final CadReader reader = new CadReader();
		// Metadata is read from both channels: the length unit comes on err and the scale factor
		// on out.
		reader.err("[ZENTARIA] LENGTH UNIT: 3");
		reader.out("[ZENTARIA] SCALE FACTOR: 0.001");
		reader.err("[ZENTARIA] TYPE: STEP");
		reader.err("[ZENTARIA] MISSING-PART: /parts/a.prt");
		reader.err("[CSDEBUG] opened");
		reader.err("Error in dictionary CATIA");
		reader.out("OMP: Info #1");
		reader.out("42.5");
		// A second, non-numeric length unit is expected to leave the earlier value 3 in place.
		reader.out("[ZENTARIA] LENGTH UNIT: metre");
		reader.err("[ZENTARIA] Warning: Unsupported_file_type");
		reader.err("[ZENTARIA] Warning: Surface_X_dropped");
		reader.err("plain remark");

		// The warning Unsupported_file_type comes back as a readable sentence, while an unknown
		// warning keeps its text after a "#". Missing parts are gathered into one entry with each
		// path on its own line. The debug, dictionary and OMP lines add nothing.
		assertArrayEquals(new String[]{ "#Unsupported file type.", "#Surface_X_dropped",
				"Linked_part_files_not_found_X#\n/parts/a.prt" },
				reader.collectResults(new String[]{ "/a.stp" }, null, null, null, false));
		assertEquals(3, reader.getLengthUnit());
		assertEquals(0.001, reader.getScaleFactor());
		assertEquals("STEP", reader.fileType);
		assertEquals(42.5, reader.parsedValue);
		// With the last flag true, unprefixed lines such as "plain remark" are reported too, and
		// the test expects that one at index 2.
		assertEquals("#plain remark", reader.collectResults(new String[]{ "/a.stp" }, null, null, null, true)[2]);
	}

	@Test
	void exceptionLinesBecomeOneExceptionWithPairs() {
		final CadReader reader = new CadReader();
		reader.err("[ZENTARIA] Exception: Unsupported_file_type");
		reader.err("[ZENTARIA] Exception: Part_file:C:\\x.prt");
		reader.err("[ZENTARIA] Exception: cannot read");
		reader.err("[ZENTARIA] Warning: Surface_X_dropped");
		// The input path lies under this property, so the Filename pair is expected as
		// ${cs.library}/a.stp. The finally block clears the property so later tests do not see it.
		System.setProperty("cs.library", "/lib/models");
		try {
			final FlException e = assertThrows(FlException.class, () -> reader.collectResults(
					new String[]{ "/lib/models/a.stp" }, name -> "resolved " + name, "IGES", null, false));
			// The first Exception line becomes the message. The part file goes through the
			// resolver given as the second argument, and later Exception and Warning lines become
			// Detail pairs, all in the order shown.
			assertEquals("Unsupported_file_type", e.getMessage());
			assertEquals(List.of("File_type=IGES", "Part_file=resolved C:\\x.prt", "Detail=cannot read",
					"Detail=Surface_X_dropped", "Filename=${cs.library}/a.stp"), pairs(e));
		} finally {
			System.clearProperty("cs.library");
		}
		// A reader built with true still throws but is expected to attach no parameter pairs.
		final CadReader quiet = new CadReader(true);
		quiet.err("[ZENTARIA] Exception: Out_of_memory");
		assertEquals(List.of(), pairs(assertThrows(FlException.class,
				() -> quiet.collectResults(new String[]{ "/a.stp" }, null, null, null, false))));
	}

	/**
	 * Flattens the pairs to "key=value" strings in their order so that one List equality checks
	 * both content and sequence.
	 */
	static List<String> pairs(FlException e) {
		final List<String> pairs = new ArrayList<String>();
		for (String[] p : e.getParameterPairs()) pairs.add(p[0] + "=" + p[1]);
		return pairs;
	}
}

/*
 * Exercises the Excel helper in two ways. First comes a round trip: a tab-delimited sample file is
 * imported into a sheet, and a range is exported back as text, in both xlsx and xls. Then come the
 * single calls, which return 0 on success and 1 on failure and leave the reason in getLastError.
 * Failures of the whole-file calls are expected as FlException with the workbook path as the first
 * pair. After each such failure no workbook stays open.
 */
package com.zentaria.nativebasicutil.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelHelperTest {

	/**
	 * The path is relative, so tests must run from the project folder.
	 */
	private static final String SAMPLE = "src/test/resources/sample.txt";

	@TempDir
	Path dir;

	@Test
	void isAvailable() {
		assertTrue(ExcelHelper.isAvailable());
	}

	@Test
	void importThenExportGivesTheTextBack() throws IOException {
		final String book = dir.resolve("book.xlsx").toString();
		// The import is placed at B2, so the export must name the same B2:E4 window. That range is
		// four columns wide, and empty cells inside it come back as empty fields, which gives the
		// trailing tabs.
		ExcelHelper.importFromTextFile(SAMPLE, book, "Data", "B2", false);

		assertEquals(List.of("name\tvalue\tnote\t", "alpha\t1.5\t\t", "beta\t\t\tlast"),
				Files.readAllLines(ExcelHelper.exportToTextFile(book, "Data", "B2:E4").toPath()));
	}

	@Test
	void appendKeepsTheSheetsThere() throws IOException {
		final String book = dir.resolve("book.xls").toString();
		ExcelHelper.importFromTextFile(SAMPLE, book, "Data", "A1", false);
		// Append mode adds the sheet "More" beside "Data", with its text starting at C3.
		ExcelHelper.importFromTextFile(SAMPLE, book, "More", "C3", true);

		assertEquals(List.of("alpha\t1.5"), Files.readAllLines(ExcelHelper.exportToTextFile(book, "Data", "A2:B2").toPath()));
		assertEquals(List.of("name"), Files.readAllLines(ExcelHelper.exportToTextFile(book, "More", "C3").toPath()));
		// Importing without append rebuilds the workbook, so "More" is gone afterwards.
		ExcelHelper.importFromTextFile(SAMPLE, book, "Data", "A1", false);
		assertFailsWith("Sheet_not_found", book, () -> ExcelHelper.exportToTextFile(book, "More", "A1"));
	}

	@Test
	void missingSheetOrFileFailsAfterClosing() {
		final String book = dir.resolve("book.xlsx").toString();
		ExcelHelper.importFromTextFile(SAMPLE, book, "Data", "A1", false);
		assertFailsWith("Sheet_not_found", book, () -> ExcelHelper.exportToTextFile(book, "Other", "A1"));
		final String missing = dir.resolve("missing.xlsx").toString();
		assertFailsWith("Unable_to_open_Excel_file", missing, () -> ExcelHelper.exportToTextFile(missing, "Data", "A1"));
		// "1A" is not a cell reference, and the error names the workbook.
		assertFailsWith("Invalid_Excel_cell_or_range", book, () -> ExcelHelper.importFromTextFile(SAMPLE, book, "Data", "1A", true));
		// the workbook was closed each time
		assertEquals(0, ExcelHelper.openRead(book));
		assertEquals(0, ExcelHelper.closeFile());
	}

	private static void assertFailsWith(String error, String book, org.junit.jupiter.api.function.Executable call) {
		final FlException e = assertThrows(FlException.class, call);
		assertEquals(error, e.getMessage());
		assertArrayEquals(new String[]{ "Filename", book }, e.getParameterPairs().get(0));
	}

	@Test
	void singleCalls() {
		final String book = dir.resolve("single.xlsx").toString();
		// Only one workbook may be open at a time, so the following openRead fails.
		assertEquals(0, ExcelHelper.openWrite(book, false));
		assertEquals(1, ExcelHelper.openRead(book));
		assertEquals("Excel_file_already_open", ExcelHelper.getLastError());
		assertEquals(0, ExcelHelper.setSheet("S"));
		assertEquals(0, ExcelHelper.setCell("B2"));
		// Text written with writeLine is split on tabs. Writing starts at B2, and each write goes
		// to the next row down.
		assertEquals(0, ExcelHelper.writeLine("a\t2"));
		assertEquals(0, ExcelHelper.writeRow(new String[]{ "b", "x3" }));
		assertEquals(0, ExcelHelper.writeRows(List.of(new String[]{ "c" }, new String[]{ "", "-1e2" })));
		assertEquals(0, ExcelHelper.closeFile());

		// A workbook opened for reading refuses writes.
		assertEquals(0, ExcelHelper.openRead(book));
		assertEquals(1, ExcelHelper.writeLine("no"));
		assertEquals(0, ExcelHelper.setSheet("S"));
		// Counts reach from A1 to the last written cell, C5, giving 5 rows and 3 columns.
		assertEquals(5, ExcelHelper.getNumRows());
		assertEquals(3, ExcelHelper.getNumCols());
		assertEquals(0, ExcelHelper.setCell("B3"));
		// Sets a 3-row by 2-column window from B3, so the counts now report the window.
		assertEquals(0, ExcelHelper.setSize(3, 2));
		assertEquals(3, ExcelHelper.getNumRows());
		assertEquals(2, ExcelHelper.getNumCols());
		// getRow(n) reads n cells of the next row in the window and advances. After the third row
		// it returns null. "-1e2" was stored as a number and reads back as "-100", while "x3"
		// stays text.
		assertArrayEquals(new String[]{ "b", "x3" }, ExcelHelper.getRow(2));
		assertArrayEquals(new String[]{ "c", "" }, ExcelHelper.getRow(2));
		assertArrayEquals(new String[]{ "", "-100", "" }, ExcelHelper.getRow(3));
		assertNull(ExcelHelper.getRow(2));
		assertEquals(0, ExcelHelper.closeFile());

		// Expected answers of the feature queries for a known and an unknown feature.
		assertEquals(0, ExcelHelper.featureVersion("charts"));
		assertEquals("xlsx,xls", ExcelHelper.featureType("version"));
		assertNull(ExcelHelper.featureType("charts"));
	}
}

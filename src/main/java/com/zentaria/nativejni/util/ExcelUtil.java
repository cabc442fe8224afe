package com.zentaria.nativejni.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel workbooks (.xlsx and .xls) through Apache POI, one open workbook at a time. The calls that
 * return an int give zero on success and nonzero on failure; getLastError then says why.
 */
public class ExcelUtil {

	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private static Workbook workbook;
	private static File workbookFile;
	private static boolean writeMode;
	private static Sheet sheet;
	/** The active range, and the row that getRow or write takes next. */
	private static int firstRow, firstCol, lastRow, lastCol, nextRow;
	private static String lastError = "";

	public static int openRead(String file) {
		return open(file, true, false);
	}

	/**
	 * @param append true keeps an existing workbook's sheets, false starts a new workbook
	 */
	public static int openWrite(String file, boolean append) {
		return open(file, append, true);
	}

	private static int open(String file, boolean load, boolean write) {
		if (workbook != null) return fail("Excel_file_already_open");
		final File f = new File(file);
		try {
			if (load && (!write || f.exists())) {
				try (InputStream in = new FileInputStream(f)) {
					workbook = WorkbookFactory.create(in);
				}
			} else {
				workbook = WorkbookFactory.create(!file.toLowerCase(Locale.ROOT).endsWith(".xls"));
			}
		} catch (IOException | RuntimeException e) {
			return fail("Unable_to_open_Excel_file");
		}
		workbookFile = f;
		writeMode = write;
		sheet = null;
		return 0;
	}

	/**
	 * Closes the open workbook, writing it first when it was opened for writing. With no open
	 * workbook there is nothing to do, and the last error stays.
	 */
	public static int close() {
		if (workbook == null) return 0;
		try (Workbook wb = workbook) {
			if (writeMode) {
				try (OutputStream out = new FileOutputStream(workbookFile)) {
					wb.write(out);
				}
			}
			return 0;
		} catch (IOException e) {
			return fail("Unable_to_write_Excel_file");
		} finally {
			workbook = null;
			sheet = null;
		}
	}

	/**
	 * Makes the sheet active, created when the workbook is open for writing, and its used area the
	 * active range.
	 */
	public static int setSheet(String name) {
		if (workbook == null) return fail("No_Excel_file_open");
		final Sheet s = workbook.getSheet(name);
		if (s == null && !writeMode) return fail("Sheet_not_found");
		sheet = s != null ? s : workbook.createSheet(name);
		int cols = 1;
		for (Row row : sheet) cols = Math.max(cols, row.getLastCellNum());
		return setRange(0, 0, Math.max(0, sheet.getLastRowNum()), cols - 1);
	}

	/**
	 * @param name a cell ("B2") or a range ("A1:C3"), which becomes the active range
	 */
	public static int setCell(String name) {
		if (sheet == null) return fail("No_Excel_sheet_set");
		try {
			final CellRangeAddress range = CellRangeAddress.valueOf(name);
			if (range.getFirstRow() >= 0 && range.getFirstColumn() >= 0) {
				return setRange(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
			}
		} catch (RuntimeException e) {
		}
		return fail("Invalid_Excel_cell_or_range");
	}

	/**
	 * Resizes the active range from its first cell.
	 */
	public static int setSize(int rows, int cols) {
		if (sheet == null) return fail("No_Excel_sheet_set");
		return setRange(firstRow, firstCol, firstRow + rows - 1, firstCol + cols - 1);
	}

	private static int setRange(int row, int col, int toRow, int toCol) {
		firstRow = nextRow = row;
		firstCol = col;
		lastRow = toRow;
		lastCol = toCol;
		return 0;
	}

	/**
	 * Writes one row, the line split at tabs.
	 */
	public static int write(String line) {
		return write(line.split("\t", -1));
	}

	public static int write(String[] row) {
		return write(new String[][]{ row });
	}

	/**
	 * Writes the rows from the next row of the active range on, each from its first column; numeric
	 * text becomes a number cell.
	 */
	public static int write(String[][] rows) {
		if (sheet == null || !writeMode) return fail("No_Excel_sheet_set_for_writing");
		for (String[] values : rows) {
			Row row = sheet.getRow(nextRow);
			if (row == null) row = sheet.createRow(nextRow);
			nextRow++;
			for (int i = 0; i < values.length; i++) {
				final Cell cell = row.createCell(firstCol + i);
				if (NUMBER.matcher(values[i]).matches()) {
					cell.setCellValue(Double.parseDouble(values[i]));
				} else if (!values[i].isEmpty()) {
					cell.setCellValue(values[i]);
				}
			}
		}
		return 0;
	}

	public static int getNumRows() {
		return sheet == null ? 0 : lastRow - firstRow + 1;
	}

	public static int getNumCols() {
		return sheet == null ? 0 : lastCol - firstCol + 1;
	}

	/**
	 * @return the next row of the active range as the text its first n cells show, or null after
	 * its last row
	 */
	public static String[] getRow(int n) {
		if (sheet == null || nextRow > lastRow) return null;
		final Row row = sheet.getRow(nextRow++);
		final DataFormatter formatter = new DataFormatter();
		final FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		final String[] values = new String[n];
		for (int i = 0; i < n; i++) {
			values[i] = formatter.formatCellValue(row == null ? null : row.getCell(firstCol + i), evaluator);
		}
		return values;
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * @return 1 for "version", 0 for a feature this does not have
	 */
	public static int queryFeatureVersion(String feature) {
		return "version".equals(feature) ? 1 : 0;
	}

	/**
	 * @return for "version" the kinds of workbook file handled, null for a feature this does not have
	 */
	public static String queryFeatureType(String feature) {
		return "version".equals(feature) ? "xlsx,xls" : null;
	}

	private static int fail(String key) {
		lastError = key;
		return 1;
	}
}

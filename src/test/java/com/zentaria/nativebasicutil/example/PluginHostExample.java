package com.zentaria.nativebasicutil.example;

import com.zentaria.nativebasicutil.excel.ExcelHelper;
import com.zentaria.nativebasicutil.internal.CsPlugin;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.apache.poi.ss.util.CellReference;

/**
 * Plays the host of the plug-in: starts it, has it import the tab-delimited text file given as the
 * argument into a workbook and export it back, prints the exported text, and stops it.
 */
public class PluginHostExample {

	public static void main(String[] args) throws Exception {
		final CsPlugin plugin = new CsPlugin();
		plugin.start();
		CsPlugin.log(LogLevel.INFO, "started");

		final List<String> lines = Files.readAllLines(Path.of(args[0]));
		int cols = 1;
		for (String line : lines) cols = Math.max(cols, line.split("\t", -1).length);
		final File book = SystemUtil.createTempFile(".xlsx");
		ExcelHelper.importFromTextFile(args[0], book.getPath(), "Data", "A1", false);
		CsPlugin.log(LogLevel.INFO, "imported " + args[0] + " into " + book);
		final String range = "A1:" + new CellReference(lines.size() - 1, cols - 1).formatAsString();
		System.out.print(Files.readString(ExcelHelper.exportToTextFile(book.getPath(), "Data", range).toPath()));

		plugin.stop();
	}
}

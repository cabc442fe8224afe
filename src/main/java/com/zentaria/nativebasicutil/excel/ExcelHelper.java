package com.zentaria.nativebasicutil.excel;

import com.zentaria.nativejni.util.ExcelUtil;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the native ExcelUtil class and turns its error codes into exceptions, so
 * the client does not need to perform its own error handling. It also allows the developer to import/export
 * data to/from Excel without performing individual calls to the API.
 */
public class ExcelHelper {
	
	/**
	 * 
	 * @return True if the native Excel support reports version 1
	 */
	public static boolean isAvailable() {
		
		try {
			// Only version 1 of the native support counts as available. Load failures return
			// false, and any other FlException is rethrown rather than hidden.
			return featureVersion("version") == 1;
		} 
		catch (FlException e) {
			// These two message prefixes are the only errors read as "not installed"; matching is
			// by prefix of the message key.
			if(e.getMessage().startsWith("Failed_to_load_library") || e.getMessage().startsWith("The_library_does_not")){
				return false;
			}
			else{
				throw e;
			}
		}
	}
	
	/**
	 * Extracts the contents of a specified cell or range in a specified sheet and
	 * stores it to a tab delimited text file.
	 * @param file Name of Excel file
	 * @param sheet Name of Excel sheet
	 * @param range Range to export
	 * @return Exported text file.
	 */
	public static File exportToTextFile(String file, String sheet, String range){
		// Unlike isAvailable, a library load failure is not caught here and propagates as its own
		// FlException.
		if(featureVersion("version") != 1) 
		{
			throw new FlException("Failed_to_locate_appropriate_Excel_installation");
		}
		
		// stores the contents of the delimited line
		final List<String[]> lines = new ArrayList<String[]>();
		
		// open the spreadsheet for reading
		boolean good = openRead(file) == 0;
		// Each step runs only if all earlier ones returned zero, so the first failure skips the
		// rest. closeFile runs in finally even when openRead failed, and its return code is
		// ignored.
		try {
			// set active sheet
			if(good){
				good = setSheet(sheet) == 0;
			}
			// select the range to read
			if(good){
				good = setCell(range) == 0;
			}
			// read the active range in the sheet, querying the size of the range for each row
			if(good){
				while(true){
					// The column count is queried again for every row. getRow returning null is
					// the only loop exit.
					String[] row = getRow(getNumCols());
					if(row == null) break;
					lines.add(row);
				}
			}
		}finally{
			// required to close the file after reading
			closeFile();
		}

		// if any step failed, throw Fl exception with last error message
		if(!good){
			// The error is raised only after the file is closed. It carries the native last error
			// text plus the Excel file name.
			FlException ex = new FlException(ExcelHelper.getLastError());
			ex.addParameterPair("Filename", file);
			throw ex;
		}
		// pad rows to equal length
		final FlStringList outputStrings = FlStringUtil.delimitedStringArrayList(
				FlStringUtil.padStringArrayList(lines, ""), "\t");
		// put contents in a temp text file
		try{
			final File textFile = SystemUtil.createTempFile(".txt");
			FlFileUtil.writeLines(textFile, outputStrings.toArray());
			return textFile;
		}
		catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new FlException(e.getMessage());
		}
	}
	
	/**
	 * Imports a tab delimited text file and stores its contents in the Excel file
	 * @param infile Name of text file
	 * @param file Name of Excel file
	 * @param sheet Name of Excel sheet
	 * @param start Starting cell for importing text
	 * @param append Append flag passed on when opening the Excel file
	 */
	public static void  importFromTextFile(String infile, String file, String sheet, String start, boolean append){
		if(featureVersion("version") != 1) 
		{
			throw new FlException("Failed_to_locate_appropriate_Excel_installation");
		}
		// The append flag is passed straight to the native open.
		boolean good = openWrite(file, append) == 0;
		try{
			// set active sheet
			if(good){
				good = setSheet(sheet) == 0;
			}
			// select starting cell to write
			if(good){
				good = setCell(start) == 0;
			}
		
			if(good){
				BufferedReader reader = null;
				try{
					reader = FlFileUtil.openReader(new File(infile));
				    String s = "";
					final List<String[]> chunk = new ArrayList<String[]>();
					int currentSize = 0;
					
				    while(true){
				    	s = reader.readLine();
				    	if(s==null) break;
				    	// For example, "a\t\t" splits into ["a", "", ""] with -1, but into ["a"]
				    	// without it.
				    	final String[] strings = s.split("\t", -1); // must use -1 option so all columns parsed correctly
				    	chunk.add(strings);
				    	// Line terminators are not counted. A chunk is flushed once it exceeds
				    	// 100000 characters, so it can overshoot by one line.
				    	currentSize += s.length();
				    	
				    	// write in chunks of about 100000 characters
				    	if(currentSize > 100000){
				    		good = good && writeRows(chunk) == 0;
				    		chunk.clear();
				    		currentSize = 0;
				    		// Reading stops at the first failed write. Rows written by earlier
				    		// chunks stay in the sheet.
				    		if(!good) break; 
				    	}
				    }
				    if(good){
				    	// The remaining partial chunk is written, and writeRows is never called
				    	// with an empty list.
				    	if(!chunk.isEmpty()){
				    		good = good && writeRows(chunk) == 0;
				    	}
				    }
				}catch (IOException e){
			    	// This escapes before the good check below, but the outer finally still closes
			    	// the Excel file.
			    	throw new FlException(e.getMessage());
				}
				finally{
					// The text reader is closed before the Excel file.
					FlFileUtil.closeQuietly(reader);
				}
			}
		}finally{
			// required to close the file after writing
			closeFile();
		}

		// if any step failed, throw Fl exception with last error message
		if(!good){
			FlException ex = new FlException(getLastError());
			ex.addParameterPair("Filename", file);
			throw ex;
		}
	}
	
	/**
	 * Returns last error message thrown in a library function
	 * @return Error message
	 */
	public static String getLastError(){
		return ExcelUtil.getLastError();
	}
	
	/**
	 * Opens a file for writing
	 * @param file Spreadsheet filename
	 * @param append Append flag
	 * @return Zero if successful, nonzero if not
	 */
	public static int openWrite(final String file, final boolean append){
		return ExcelUtil.openWrite(file, append);
	}

	/**
	 * Must open a file before reading
	 * @param file Name of Excel file
	 * @return Zero if successful, nonzero if not
	 */
	public static int openRead(final String file){
		return ExcelUtil.openRead(file);
	}

	/**
	 * Closes the file opened previously
	 * @return Zero if successful, nonzero if not
	 */
	public static int closeFile(){
		return ExcelUtil.close();
	}
	
	/**
	 * Sets the active sheet
	 * @param name Sheet name
	 * @return Zero if successful, nonzero if not
	 */
	
	public static int setSheet(final String name){
		return ExcelUtil.setSheet(name);
	}
	
	/**
	 * Sets the active cell
	 * @param name Name of the cell or range
	 * @return Zero if successful, nonzero if not
	 */
	
	public static int setCell(final String name){
		return ExcelUtil.setCell(name);
	}

	/**
	 * Sets the range of cells
	 * @param rows Number of rows to set
	 * @param cols Number of cols to set
	 * @return Zero if successful, nonzero if not
	 */
	public static int setSize(final int rows, final int cols){
		return ExcelUtil.setSize(rows, cols);
	}
	
	/**
	 * Writes a line
	 * @param s Line
	 * @return Zero if successful, nonzero if not
	 */
	public static int writeLine(final String s){
		return ExcelUtil.write(s);
	}
	
	/**
	 * Writes a row
	 * @param s Data in the form of a 1-D string array
	 * @return Zero if successful, nonzero if not
	 */
	public static int writeRow(final String[] s){
		return ExcelUtil.write(s);
	}
	
	/**
	 * Writes several rows
	 * @param s Data in the form of a list of string arrays
	 * @return Zero if successful, nonzero if not
	 */
	public static  int writeRows(final List<String[]> s){
		// Rows are passed as given, so they may differ in length.
		return ExcelUtil.write(s.toArray(new String[s.size()][]));
	}
	
	/**
	 * Gets the number of rows from the current active range
	 * @return Number of rows
	 */
	public static  int getNumRows(){
		return ExcelUtil.getNumRows();
	}


	/**
	 * Gets the number of columns from the current active range
	 * @return Number of columns
	 */
	public static  int getNumCols(){
		return ExcelUtil.getNumCols();
	}
	
	/**
	 * Gets a row of cells from the current active range
	 * @param n Number of cells to read
	 * @return Cell contents, or null when no more rows are left
	 */
	public static String[] getRow(final int n){
		return ExcelUtil.getRow(n);
	}
	
	/**
	 * Returns the native version number of the named feature. The helpers above require "version"
	 * to be 1.
	 */
	public static  int featureVersion(final String feature){
		return ExcelUtil.queryFeatureVersion(feature);
	}
	
	public static  String featureType(final String feature){
		return ExcelUtil.queryFeatureType(feature);
	}
	
	
}

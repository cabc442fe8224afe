/*
 * Sorts text lines passed to out and err. Numeric lines on out become parsedValue, debug lines are
 * logged, known noise is dropped, "[ZENTARIA]" marker lines set missingParts, lengthUnit,
 * scaleFactor and fileType, and every remaining line is kept in messages. collectResults then
 * turns the kept lines into a result: if any exception marker was seen it throws an FlException
 * built from the first one, with the rest and the warnings as parameters; otherwise it returns the
 * warnings and the missing parts as strings. Nothing in the class clears this state, so one
 * instance serves one read.
 */
package com.zentaria.nativebasicutil.cad;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FilePathUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.PathConstants;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class CadReader {
    /**
     * Maps a part file name taken from the messages to the path shown to the user; collectResults
     * applies it to Part_file values and to missing-part names.
     */
    public interface PathResolver {
        public String resolvePath(String filename);
    }

    /**
     * A set, so repeated MISSING-PART lines for one name give a single entry, and arrival order is
     * not kept.
     */
    protected HashSet<String> missingParts = new HashSet<>();
    /**
     * Lines that err did not consume, in arrival order; only collectResults reads them.
     */
    protected final ArrayList<String> messages = new ArrayList<>();
    /**
     * Stays -1 until a "[ZENTARIA] LENGTH UNIT: " line has been read.
     */
    protected int lengthUnit = -1; // undefined
    /**
     * Stays 1 until a "[ZENTARIA] SCALE FACTOR: " line has been read.
     */
    protected double scaleFactor = 1;
    /**
     * Each line given to out that parses as a double overwrites this value.
     */
    protected double parsedValue = 0;
    /**
     * Set by a "[ZENTARIA] TYPE: " line; collectResults has a parameter of the same name and uses
     * that parameter, not this field.
     */
    protected String fileType = null;
    private boolean suppressFilename = false;
    
    /**
     * @param suppressFilename true = don't add a "Filename" pair to FlException parameter hash
     */
    public CadReader(boolean suppressFilename) {
        this.suppressFilename = suppressFilename;
    }

    public CadReader() {
    }
    
    /**
     * Lines matching one of these patterns are dropped, except debug lines, which go to the log.
     * The "[ZENTARIA]" markers fill fields, and every other line is kept in order for
     * collectResults. "[ZENTARIA] Exception: " and "[ZENTARIA] Warning: " lines are kept here and
     * parsed later.
     */
    public void err(String message) {
        // Debug lines are logged with a "readcad: " prefix and are not stored.
        if (message.startsWith("[CSDEBUG] ")) {
            FlLogger.logMessage("readcad: " + message.substring("[CSDEBUG] ".length()));
            return;
        }
        if(message.startsWith("[E] ")) return;
        
        if(message.contains("building late types")) return;
        if(message.contains("cannot find CATContainer")) return;
        if(message.startsWith(" at ") && message.contains("CATCGMThrow.cpp")) return;

        if(message.startsWith("Error in dictionary")) return;
        if(message.startsWith("EnoDictionary")) return;
        if(message.startsWith("Can not add interface")) return;
        if(message.startsWith("The interface name is already defined")) return;
        if(message.startsWith("Check dictionaries")) return;
        if(message.startsWith("Cannot open library")) return;
        if(message.startsWith("EnoDicData")) return;

        if(message.contains("CATMfPartExtMLK")) return;

        if(message.startsWith("ERROR: field[0] in")) return;
        if(message.startsWith("ERROR, IID usage")) return;

        if(message.startsWith("-- initializing CATPLMAdapter:0")) return;
        if(message.startsWith("Invalid Symbol Driver_IsInitWithOSMesa in DLL")) return;

        if (message.startsWith("[ZENTARIA] MISSING-PART: ")) {
            missingParts.add(message.substring("[ZENTARIA] MISSING-PART: ".length()));
            return;
        }
        if(message.startsWith("[ZENTARIA] LENGTH UNIT: ")) {
            // A malformed number throws NumberFormatException; when the line came through out that
            // exception is discarded, so lengthUnit keeps its old value.
            lengthUnit = Integer.parseInt(message.substring("[ZENTARIA] LENGTH UNIT: ".length()));
            return;
        }
        if(message.startsWith("[ZENTARIA] SCALE FACTOR: ")) {
            // Double.valueOf fails the same way on bad text, leaving scaleFactor unchanged.
            scaleFactor = Double.valueOf(message.substring("[ZENTARIA] SCALE FACTOR: ".length()));
            return;
        }
        if(message.startsWith("[ZENTARIA] TYPE: ")) {
            fileType = message.substring("[ZENTARIA] TYPE: ".length());
            return;
        }

        if(message.contains("LD_PRELOAD cannot be preloaded")) return;
        if(message.contains("OMP:"))return;

        // Everything that got this far is kept, including the Exception and Warning markers and
        // empty lines.
        messages.add(message);
    }
    
    public void out(String message) {
        try {
            // Any text Double.parseDouble accepts counts as a value, so "2.5", "1e3" and "NaN" all
            // set parsedValue and are not passed on to err.
            parsedValue = Double.parseDouble(message);
        }
        catch(NumberFormatException e) {
            try {
                // Exceptions raised by err, such as a bad LENGTH UNIT number, are discarded here.
                err(message);
            }
            catch(Exception e2) {
            }
        }
    }
    
    public HashSet<String> getMissingParts() {
        return missingParts;
    }

    /**
     * filenames[0] is read only when an exception is thrown and suppressFilename is false, so
     * filenames must then hold at least one element; the fileType argument is used only for an
     * "Unsupported_file_type" exception.
     */
    public String[] collectResults(String[] filenames, PathResolver pathResolver, String fileType, File logFile, boolean verboseWarnings) throws FlException {
        ArrayList<String> exceptions = new ArrayList<>();
        ArrayList<String> warnings = new ArrayList<>();
            
        // Exception and warning markers with empty text are dropped; warning text is translated
        // through FlLocale.getErrorString; other non-empty lines become warnings only when
        // verboseWarnings is true.
        for (String line : messages) {
            if (line.startsWith("[ZENTARIA] Exception: ")) {
                line = line.substring("[ZENTARIA] Exception: ".length());
                if (line.length() > 0) {
                    exceptions.add(line);
                }
            } else if (line.startsWith("[ZENTARIA] Warning: ")) {
                line = line.substring("[ZENTARIA] Warning: ".length());
                if (line.length() > 0) {
                    warnings.add(FlLocale.getErrorString(line));
                }
            } else if (verboseWarnings && line.length() > 0) {
                warnings.add(line);
            }
        }

        if (exceptions.size() > 0) {
            FlException e = new FlException(exceptions.get(0));

            if (e.getMessage().equals("Unsupported_file_type")) {
                // With no type given, the log file is searched for one; if none is found, no
                // File_type pair is added.
                if (fileType == null && logFile != null)
                    fileType = findFileType(logFile);

                if (fileType != null)
                    e.addParameterPair("File_type", fileType);
            }

            // Index 0 already became the message. Each further entry is split at its first colon,
            // so "Part_file: a.prt" gives name "Part_file" and value " a.prt" with its space kept,
            // and "x:y:z" gives "x" and "y:z"; an entry with no colon becomes a Detail pair.
            for (int i = 1; i < exceptions.size(); i++) {
                if (exceptions.get(i) != null && exceptions.get(i).length() > 0) {
                    int colonIndex = exceptions.get(i).indexOf(':');
                    if (colonIndex == -1) {
                        e.addParameterPair("Detail", exceptions.get(i));
                    } else {
                        String name = exceptions.get(i).substring(0, colonIndex);
                        String value = exceptions.get(i).substring(colonIndex + 1);
                        if (name.equals("Part_file") && pathResolver != null)
                            value = pathResolver.resolvePath(value);
                        e.addParameterPair(name, value);
                    }
                }
            }

            // Warnings follow the exception parameters as further Detail pairs.
            for (String s : warnings)
                e.addParameterPair("Detail", s);
            if (!suppressFilename) {
                e.addParameterPair("Filename", FilePathUtil.getInstance().formatPath(filenames[0], PathConstants.LIBRARY_PATH_VARIABLE));
            }
            throw e;
        }
        FlStringList retval = new FlStringList();
        // With no exception, each warning is returned with a "#" prefix, ahead of the missing-part
        // entry.
        for (String s : warnings)
            retval.add("#" + s);
        if (missingParts.size() > 0) {
            String[] missing = new String[missingParts.size()];
            // The names come out in HashSet iteration order, not in the order they were reported.
            missingParts.toArray(missing);
            if (pathResolver != null) {
                for (int i = 0; i < missing.length; i++) {
                    missing[i] = pathResolver.resolvePath(missing[i]);
                }
            }
            // All missing parts form one entry, e.g. {"a.prt", "b.prt"} gives
            // "Linked_part_files_not_found_X#\na.prt\nb.prt", with the two names in set order.
            retval.add("Linked_part_files_not_found_X#\n" + FlStringUtil.delimitedString(missing, "\n"));
        }
        return retval.toArray();
    }    
    
    /**
     * Returns the text between the first double quote on a line and the marker, e.g. "Product
     * \"XYZ_R\" is not authorized" gives "XYZ". The marker holds a quote itself, so on a line with
     * no earlier quote firstQuote lands past the marker and that line is skipped. An IOException
     * gives null, the same as no match.
     */
    private static String findFileType(File file) {
        try {
            for (String line : FlFileUtil.readLines(file)) {
                int notAuthorizedIndex = line.indexOf("_R\" is not authorized");
                if (notAuthorizedIndex > 0) {
                    int firstQuote = line.indexOf("\"") + 1;
                    if (firstQuote < notAuthorizedIndex)
                        return line.substring(firstQuote, notAuthorizedIndex);
                }
            }
        } catch (IOException ex) {
        }
        return null;
    }
    
    /**
     * Returns -1 if no LENGTH UNIT line was read.
     */
    public int getLengthUnit() {
        return lengthUnit;
    }
    public double getScaleFactor() {
        return scaleFactor;
    }
}

/*
 * Runs the external CAD reader for one reader type as a child process and passes everything it
 * prints to a CadReader. importCad first lets CadImporterInfo check the platform, build the
 * command line and configure the process. The process then starts in the folder of the first
 * output file. One extra thread feeds standard error while the calling thread feeds standard
 * output, both into the same reader. Once both streams have ended and the process has exited, the
 * reader's warnings are logged and its length unit and scale factor are returned. I/O failure or
 * interruption while running becomes an FlException carrying the cause's message.
 */
package com.zentaria.nativebasicutil.cad;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Imports CAD files by running the external reader of one type and reading what it prints.
 */
public class CadImport implements ICadImport {

	private final CadImporterInfo info;
	private final String[] extraImportArgs;

	public CadImport(CadImporterInfo.CadReaders readerType, String[] extraImportArgs) {
		this.info = new CadImporterInfo(readerType);
		this.extraImportArgs = extraImportArgs;
	}

	public ImportResult importCad(String[] theInputFiles, String[] theOutputFiles,
			String theLogFilename, String theInfoFilename) {
		info.checkPlatformSupport();
		final String[] cmd = info.buildArgs(extraImportArgs, theInputFiles, theOutputFiles, theLogFilename, theInfoFilename);
		final CadReader reader = new CadReader();
		try {
			// theOutputFiles needs at least one entry, since its first path gives the working
			// folder; the absolute form makes a bare file name resolve to the current folder.
			final Process p = info.createProcess(cmd, new File(theOutputFiles[0]).getAbsoluteFile().getParentFile()).start();
			// standard error is read beside standard output, so that neither pipe fills up
			final Thread err = new Thread(() -> feed(p.getErrorStream(), reader, true));
			err.start();
			feed(p.getInputStream(), reader, false);
			// Joining the error thread before collectResults means every standard error line has
			// reached the reader before results are read.
			err.join();
			p.waitFor();
		} catch (IOException | InterruptedException e) {
			throw new FlException(e.getMessage());
		}
		for (String warning : reader.collectResults(theInputFiles, null, reader.fileType, new File(theLogFilename), false)) {
			FlLogger.logMessage(warning);
		}
		return new ImportResult(reader.getLengthUnit(), reader.getScaleFactor());
	}

	private static void feed(InputStream stream, CadReader reader, boolean isErr) {
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream))) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				// Both feeding threads share one reader, so the lock keeps an out call and an err
				// call from running at the same time.
				synchronized (reader) {
					if (isErr) reader.err(line); else reader.out(line);
				}
			}
		} catch (IOException e) {
			throw new FlException(e.getMessage());
		}
	}
}

package com.zentaria.util.classes;

import com.zentaria.util.logger.FlLogger;

/**
 * Base of a plug-in. The host that loads the plug-in drives it through start, stop and loadLib;
 * the plug-in does the work in doStart, doStop and internalLoadLib.
 */
public abstract class CsAbstractPlugin {

	public enum LogLevel {
		INFO, WARNING, ERROR;
	}

	public final void start() throws Exception {
		doStart();
	}

	public final void stop() throws Exception {
		doStop();
	}

	/**
	 * @param absolutePath absolute path of the native library file
	 */
	public final void loadLib(String absolutePath) throws Exception {
		internalLoadLib(absolutePath);
	}

	protected void internalLog(LogLevel level, String message, Throwable cause) {
		FlLogger.logMessage(level + ": " + message + (cause == null ? "" : " (" + cause + ")"));
	}

	protected abstract void doStart() throws Exception;

	protected abstract void doStop() throws Exception;

	protected abstract void internalLoadLib(String libPath) throws Exception;
}

/*
 * Plugin singleton: doStart publishes the running object as instance and doStop clears it. The
 * static log and throwError methods go through whatever instance is current and skip logging when
 * there is none. internalLoadLib loads a native library from the given path with System.load.
 */
package com.zentaria.nativebasicutil.internal;

import com.zentaria.util.classes.CsAbstractPlugin;

public class CsPlugin extends CsAbstractPlugin {
    private static CsPlugin instance = null;

    public static synchronized CsPlugin getInstance() {
        return instance;
    }

    protected final void internalLoadLib(String libPath) throws Exception {
        System.load(libPath);
    }

    protected void doStart() throws Exception {
        instance = this;
    }

    protected void doStop() throws Exception {
        instance = null;
    }

    public static void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public static void log(LogLevel level, String message, Throwable cause) {
        // Reads the field once into a local, so a doStop between the null check and the call
        // cannot cause a NullPointerException.
        final CsPlugin plugin = instance;
        if (plugin != null) {
            plugin.internalLog(level, message, cause);
        }
    }

    /**
     * Always throws e again; it is logged at ERROR only while a plugin is started.
     */
    public static void throwError(RuntimeException e) {
        final CsPlugin plugin = instance;
        if (plugin != null) {
            plugin.internalLog(LogLevel.ERROR, e.getMessage(), e);
        }
        throw e;
    }
}

/*
 * Forwards the app's log level to the native logger's console output. It returns early when the
 * native library is not loaded, because the native call cannot be reached then.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.crux.CruxObject;

/**
 * Keeps the native crux logger in step with the app's log level. The levels are the
 * android.util.Log priorities (VERBOSE 2 to ASSERT 7), which the native logger uses too
 * (cruxjni CruxLogger.CruxLoggerLevel).
 */
public class CruxLogger {

    /**
     * Sets the console level of the native logger. Nothing is done when the native library is not
     * loaded.
     */
    public static void setLogLevel(int logLevel) {
        if (!CruxObject.checkLoadCrux()) {
            return;
        }
        com.ralrevio.cruxjni.crux.logger.CruxLogger.set_console_level(logLevel);
    }
}

/*
 * Stand-in for the ANT+ Android plugin library's log control, which no package registry serves.
 * The plugin library writes its own log; here the level is kept for the process, for a phone
 * without the ANT+ plugins. Only the members the project calls are here.
 */
package com.dsi.ant.plugins.utility.log;

import android.content.Context;

/** Sets how much the ANT+ plugin library logs. */
public final class LogAnt {

    public enum DebugLevel {
        NONE,
        ERROR,
        WARNING,
        DEBUG,
        VERBOSE
    }

    private static volatile DebugLevel sDebugLevel = DebugLevel.ERROR;

    private LogAnt() {
    }

    public static void setDebugLevel(DebugLevel level, Context context) {
        sDebugLevel = level;
    }

    public static DebugLevel getDebugLevel() {
        return sDebugLevel;
    }
}

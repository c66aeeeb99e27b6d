/*
 * Declares one native call that maps a bolt log level to a logger level.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltUtil {
    public static native int get_logger_level_from_bolt_log_level(int bolt_log_level);
}

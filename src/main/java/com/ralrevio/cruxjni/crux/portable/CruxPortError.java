/*
 * Static native bindings that map error codes and fetch debug strings.
 */
package com.ralrevio.cruxjni.crux.portable;

public class CruxPortError {
    public static native int map(int error_code);

    public static native String get_debug_string(int error_code);
}

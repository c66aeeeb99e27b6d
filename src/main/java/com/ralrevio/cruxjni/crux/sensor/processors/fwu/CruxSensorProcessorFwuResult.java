/*
 * Maps an int result code to a debug string through native code.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

@SuppressWarnings("JniMissingFunction")
public class CruxSensorProcessorFwuResult {
    public static native String get_debug_string(int start_check_result);
}

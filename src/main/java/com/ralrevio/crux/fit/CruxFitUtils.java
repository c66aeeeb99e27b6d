package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

/**
 * Fit utility functions.
 */
public class CruxFitUtils {

    /**
     * @param serial_number serial number to convert
     * @return FIT compatible serial number or 0 if crux is not supported on this platform.
     */
    public static long getFitCompatibleSerialNumber(@NonNull String serial_number) {
        // The native library must be loaded before the native call. Returning 0 signals that crux
        // is unavailable on this platform.
        if (!CruxObject.checkLoadCrux()) {
            return 0;
        }
        return get_fit_compatible_serial_number(serial_number);
    }


    private static native long get_fit_compatible_serial_number(String serial_number);

}

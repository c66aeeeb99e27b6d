/*
 * Immutable value that pairs a native auto-lap mode with one number, metres or seconds. Instances
 * come only from the shared OFF constant and the two factories, and compare by mode and value, so
 * they can be used as map keys.
 */
package com.ralrevio.crux.data_types;

import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.crux.data_types.CruxAutoLapMode;

/**
 * When laps are started automatically: never (OFF), every given distance, or every given duration.
 * The modes are the native ones (cruxjni CruxAutoLapMode). Immutable.
 */
public final class CruxAutoLapCfg {

    /**
     * The one OFF instance, with value 0. Because equals compares fields, a separately built OFF
     * with value 0 would still equal it.
     */
    public static final CruxAutoLapCfg OFF = new CruxAutoLapCfg(CruxAutoLapMode.OFF, 0);

    private final int mMode;

    /**
     * Metres for DISTANCE, seconds for DURATION.
     */
    private final int mValue;

    /**
     * Private, so the mode is always one of OFF, DISTANCE or DURATION; the value is not
     * range-checked.
     */
    private CruxAutoLapCfg(int mode, int value) {
        mMode = mode;
        mValue = value;
    }

    /**
     * @return a lap every distanceM metres
     */
    @NonNull
    public static CruxAutoLapCfg createDistance(int distanceM) {
        return new CruxAutoLapCfg(CruxAutoLapMode.DISTANCE, distanceM);
    }

    /**
     * @return a lap every durationSec seconds
     */
    @NonNull
    public static CruxAutoLapCfg createDuration(int durationSec) {
        return new CruxAutoLapCfg(CruxAutoLapMode.DURATION, durationSec);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CruxAutoLapCfg that = (CruxAutoLapCfg) o;
        // Two configurations are equal only when both mode and value match, so DISTANCE 1000 does
        // not equal DURATION 1000.
        return mMode == that.mMode && mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since it is built from the same two fields; for example, mode 1
        // and value 500 give 531.
        return 31 * mMode + mValue;
    }

    @NonNull
    @Override
    public String toString() {
        switch (mMode) {
            case CruxAutoLapMode.DISTANCE:
                return "CruxAutoLapCfg [DISTANCE " + mValue + "m]";
            case CruxAutoLapMode.DURATION:
                return "CruxAutoLapCfg [DURATION " + mValue + "s]";
            // Any other mode prints as OFF and leaves out the value.
            default:
                return "CruxAutoLapCfg [OFF]";
        }
    }
}

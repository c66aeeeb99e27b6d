/*
 * Declares the climb-trainer capability as requests and callbacks. A caller registers a Listener,
 * asks for values with the sendGet methods and changes them with the sendSet methods. Answers come
 * back through the Listener callbacks, each tagged with an event type from KickrAdvancedEventType.
 * The getters answer from what is known and return null otherwise, so a caller that needs a fresh
 * value sends a request and waits for its callback. Diagnostics follow their own order:
 * sendGetDiagnosticsData, then onDiagnosticDataAvailable, then getDiagnosticsData.
 */
package com.ralrevio.connector.capabilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;

import java.util.List;

/**
 * Settings of an advanced trainer: climb (tilt), bike geometry (hub height, wheel base), the
 * results of the spindowns the trainer runs by itself, and diagnostics.
 */
public interface KickrAdvanced extends Capability {

    /**
     * The kinds of event passed to {@link Listener} callbacks as eventType.
     */
    public static class KickrAdvancedEventType {

        /** The trainer reported a value or a change of it. */
        public static final int EVENT = 0;

        /**
         * Maps an event type to a name for logs. Any value other than EVENT still prints instead
         * of failing; for example 7 gives "UNKNOWN_7".
         */
        public static String toString(int eventType) {
            switch (eventType) {
                case EVENT:
                    return "EVENT";
                default:
                    return "UNKNOWN_" + eventType;
            }
        }
    }

    /**
     * Tilt mode of a climb-capable trainer. The code is the trainer's own.
     */
    public enum TiltMode {
        /**
         * Each constant carries the code the trainer uses. UNKNOWN is a real mode with code 0xFF,
         * which is not the same as a null from fromCode; null means no constant had the code.
         */
        UNLOCKED(0x00),
        LOCKED(0x01),
        UNKNOWN(0xFF);

        /**
         * Cached once, because values() returns a fresh array on every call and fromCode would
         * otherwise allocate one per lookup.
         */
        public static final TiltMode[] VALUES = values();

        private final int code;

        TiltMode(int code) {
            this.code = code;
        }

        /**
         * @return the mode with that code, or null if no mode has it.
         */
        @Nullable
        public static TiltMode fromCode(int code) {
            // Linear search over the constants. For example, fromCode(1) returns LOCKED,
            // fromCode(0xFF) returns UNKNOWN, and fromCode(2) matches nothing and returns null.
            for (TiltMode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * The result of a spindown the trainer ran by itself.
     */
    public interface AutoSpindownResult {

        /**
         * @return when the spindown ran.
         */
        @NonNull
        public TimeInstant getTimestamp();

        public float getSpindownTimeMs();

        public float getCovarianceMatrix();

        public float getTemperatureC();

        /**
         * @return the trainer mode during the spindown.
         */
        public Kickr.BikeTrainerMode getTrainerMode();
    }

    /**
     * Every value callback passes null when the trainer did not supply that value, so implementers
     * must check before unboxing.
     */
    public interface Listener {

        public void onHubHeight(int eventType, @Nullable Integer hubHeightMm);

        public void onTargetTilt(int eventType, @Nullable Double targetTiltPercent);

        public void onTilt(int eventType, @Nullable Double tiltPercent);

        /**
         * Both limits arrive in one call, with the maximum first and the minimum second; swapping
         * the arguments would silently invert the range.
         */
        public void onTiltLimits(int eventType, @Nullable Double tiltLimitMaximumPercent, @Nullable Double tiltLimitMinimumPercent);

        public void onTiltMode(int eventType, @Nullable TiltMode tiltMode);

        public void onWheelBase(int eventType, @Nullable Integer wheelBaseMm);

        public void onZeroTiltOffset(int eventType, @Nullable Float zeroTiltOffsetDeg);

        /**
         * @param autoSpindownResult null if the trainer has no results.
         */
        public void onAutoSpindownResult(int eventType, @Nullable AutoSpindownResult autoSpindownResult);

        /**
         * Carries no data. On this call, read the data with getDiagnosticsData.
         */
        public void onDiagnosticDataAvailable();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the auto spindown results received since connecting.
     */
    public List<AutoSpindownResult> getAutoSpindownResults();

    /** @return hub height in mm, or null if not known. */
    public Integer getHubHeight();

    /** @return the tilt asked for, in percent, or null if not known. */
    public Double getTargetTilt();

    /** @return the current tilt in percent, or null if not known. */
    public Double getTilt();

    /** @return the highest tilt allowed, in percent, or null if not known. */
    public Double getTiltLimitMaximum();

    /** @return the lowest tilt allowed, in percent, or null if not known. */
    public Double getTiltLimitMinimum();

    /** @return the tilt mode, or null if not known. */
    public TiltMode getTiltMode();

    /** @return wheel base in mm, or null if not known. */
    public Integer getWheelBase();

    /** @return the tilt offset in degrees, or null if not known. */
    public Float getZeroTiltOffset();

    /**
     * Each sendGet asks the trainer for one value. The answer is expected back through the
     * Listener callback with the matching name; for example, sendGetTiltLimits is answered by
     * onTiltLimits, which carries both limits.
     */
    public boolean sendGetAutoSpindownResults();

    public boolean sendGetHubHeight();

    public boolean sendGetTargetTilt();

    public boolean sendGetTilt();

    public boolean sendGetTiltLimits();

    public boolean sendGetTiltMode();

    public boolean sendGetWheelBase();

    public boolean sendGetZeroTiltOffset();

    /**
     * The setters use the same units as the getters: mm for hub height and wheel base, percent for
     * target tilt, and degrees for the zero tilt offset.
     */
    public boolean sendSetHubHeight(int hubHeightMm);

    public boolean sendSetTargetTilt(double targetTiltPercent);

    public boolean sendSetWheelBase(int wheelBaseMm);

    public boolean sendSetZeroTiltOffset(float zeroTiltOffsetDeg);

    /**
     * Starts the diagnostics exchange. getDiagnosticsData stays null until
     * onDiagnosticDataAvailable has fired.
     */
    public boolean sendGetDiagnosticsData();

    /**
     * @return the diagnostics data once the trainer made it available, else null.
     */
    public Object getDiagnosticsData();
}

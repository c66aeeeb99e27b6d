/*
 * Declares the request and response interface for a device's activity type and the calibration it
 * keeps per type. Each send method issues one request, and the device's answer arrives later
 * through the matching Listener callback. Calibration travels as CalibrationData, split into
 * numbered byte parts. The two concrete classes cover running with one part and X-counting with
 * two parts. Both copy their arrays on the way in and on the way out, so no caller can change a
 * calibration once it is built.
 */
package com.ralrevio.connector.capabilities;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Reads and sets the activity type of a device and the calibration it keeps per activity type.
 */
public interface ActivityControl extends Capability {

    /**
     * Receive the responses of the device to the requests sent through {@link ActivityControl}.
     */
    public interface Listener {

        /**
         * @param calibrationData the calibration read, null if success is false.
         */
        public void onGetActivityCalibration(boolean success, ActivityType activityType, CalibrationData calibrationData);

        /**
         * @param activityType the current activity type, null if success is false.
         */
        public void onGetActivityType(boolean success, ActivityType activityType);

        public void onResetActivityCalibration(boolean success, ActivityType activityType);

        public void onSetActivityCalibration(boolean success, ActivityType activityType);

        /**
         * Reports the type asked for next to the type now current, so a listener can compare the
         * two.
         */
        public void onSetActivityType(boolean success, ActivityType requestedActivityType, ActivityType currentActivityType);
    }

    /**
     * Calibration of one activity type as the device stores it. The device exchanges it in one or
     * more parts, each carried by one control point request.
     */
    public interface CalibrationData {

        public ActivityType getActivityType();

        /**
         * @param part 0 for the first part
         * @return the bytes of that part as sent to the device, or null if there is no such part.
         */
        public byte[] getData(int part);
    }

    /**
     * Running calibration: a single part.
     */
    public static class CalibrationDataRun implements CalibrationData {

        /**
         * Holds a private copy of the single part. Nothing outside this class ever gets the array
         * itself.
         */
        private final byte[] mData;

        public CalibrationDataRun(byte[] data) {
            // Cloning means later changes to the caller's array leave the calibration untouched. A
            // null data throws NullPointerException here.
            mData = data.clone();
        }

        /**
         * @return the calibration in data, or null if data holds none.
         */
        @Nullable
        public static CalibrationDataRun fromData(@Nullable byte[] data) {
            // Null and zero-length input both give null, so an empty array never becomes a
            // calibration. Any other length is kept as it is.
            if (data == null || data.length == 0) {
                return null;
            }
            return new CalibrationDataRun(data);
        }

        @Override
        public ActivityType getActivityType() {
            return ActivityType.RUNNING;
        }

        @Override
        public byte[] getData(int part) {
            // Only part 0 exists. Each call returns a fresh copy, so getData(0) twice gives two
            // equal but distinct arrays, and getData(1) gives null.
            return part == 0 ? mData.clone() : null;
        }

        @Override
        public String toString() {
            return "CalibrationDataRun [" + Arrays.toString(mData) + "]";
        }
    }

    /**
     * X-counting calibration: two parts, read and written one after the other.
     */
    public static class CalibrationDataXCount implements CalibrationData {

        /**
         * The two parts, in order. Either may be empty, since fromData checks only for null.
         */
        private final byte[] mPart0;
        private final byte[] mPart1;

        public CalibrationDataXCount(byte[] part0, byte[] part1) {
            mPart0 = part0.clone();
            mPart1 = part1.clone();
        }

        /**
         * @return the calibration joined from its two parts, or null if a part is missing.
         */
        @Nullable
        public static CalibrationDataXCount fromData(@Nullable byte[] part0, @Nullable byte[] part1) {
            // A missing part gives null. Unlike CalibrationDataRun.fromData, an empty array is
            // accepted as a part.
            if (part0 == null || part1 == null) {
                return null;
            }
            return new CalibrationDataXCount(part0, part1);
        }

        @Override
        public ActivityType getActivityType() {
            return ActivityType.X_COUNTING;
        }

        @Override
        public byte[] getData(int part) {
            // Parts 0 and 1 return copies of their arrays. Any other index, negative ones
            // included, returns null.
            switch (part) {
                case 0:
                    return mPart0.clone();
                case 1:
                    return mPart1.clone();
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            return "CalibrationDataXCount [" + Arrays.toString(mPart0) + " " + Arrays.toString(mPart1) + "]";
        }
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the activity type last read from or set on the device, null if not known yet.
     */
    public ActivityType getActivityType();

    /**
     * The calibration read comes back through Listener.onGetActivityCalibration with the same
     * activity type.
     */
    public boolean sendGetActivityCalibration(ActivityType activityType);

    public boolean sendGetActivityType();

    public boolean sendResetActivityCalibration(ActivityType activityType);

    public boolean sendSetActivityCalibration(CalibrationData calibrationData);

    public boolean sendSetActivityType(ActivityType activityType);
}

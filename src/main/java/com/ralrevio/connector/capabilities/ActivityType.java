/*
 * Lists the activity types a device can track. ActivityControl reads, sets and calibrates per
 * value.
 */
package com.ralrevio.connector.capabilities;

/**
 * The activity a device (e.g. a TICKR X) is set to track.
 */
public enum ActivityType {

    NONE,
    RUNNING,
    RUNNING_FILTERED,
    CYCLING,
    INDOOR_CYCLING,
    X_COUNTING,
    ELLIPTICAL,
    SWIMMING
}

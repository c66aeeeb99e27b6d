/*
 * Four states, of which only COMPLETE is final; isLive groups both kinds of pause with ACTIVE.
 */
package com.ralrevio.support.stdworkout;

/**
 * The state of a recorded workout: running, paused by the user or by auto-pause, or ended.
 */
public enum StdSessionWorkoutState {

    ACTIVE,
    PAUSED_USER,
    PAUSED_AUTO,
    COMPLETE;

    /**
     * @return true until the workout has ended, paused or not.
     */
    public boolean isLive() {
        return this != COMPLETE;
    }
}

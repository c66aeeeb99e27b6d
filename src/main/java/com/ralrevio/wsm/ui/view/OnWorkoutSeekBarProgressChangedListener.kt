package com.ralrevio.wsm.ui.view

/**
 * Callback for changes in the workout seek bar's progress.
 */
interface OnWorkoutSeekBarProgressChangedListener {

    /**
     * Called when the progress of the workout seek bar changes.
     *
     * @param aProgress the new progress
     */
    fun onProgressChange(aProgress: Int)
}

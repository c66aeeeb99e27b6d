package com.ralrevio.wsm.ui.view

/**
 * An interface used to notify listeners of the various states of a seek bar.
 */
interface OnSeekBarStateChangedListener {

    /**
     * Called when the state of the seek bar changes.
     *
     * @param aState the state of the seek bar
     */
    fun onSeekBarStateChanged(aState: Int)
}

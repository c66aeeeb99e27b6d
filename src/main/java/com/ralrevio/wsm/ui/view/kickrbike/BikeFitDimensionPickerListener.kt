package com.ralrevio.wsm.ui.view.kickrbike

import com.ralrevio.wsm.util.UINumberPickerDialog

/**
 * Listener class allowing [KickrBikeFitLayout] to know what dimension was changed
 */
class BikeFitDimensionPickerListener(private val dimension: Int, private val layout: KickrBikeFitLayout) : UINumberPickerDialog.Listener {
    /**
     * Other dimensions pass the picked value through as a float, e.g. 42 becomes 42.0f.
     */
    override fun onNumberSelected(value: Int) {
        var returnedValue = value.toFloat()
        // Dimension 5 is the crank length, which is picked by index
        if (dimension == 5) {
            returnedValue = layout.getCrankLengthFromIndex(value)
        }
        // With no listener set, the selection is dropped.
        layout.listener?.onBikeFitValueChange(dimension, returnedValue)
    }
}

/*
 * This is the base row model for the fit results list. viewType chooses the holder, and the
 * nullable fields carry one fit measurement with its media.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

open class BikeFitResultItem(
    val viewType: Int,
    val type: Int? = null,
    val value: Float? = null,
    val recommendedValue: Float? = null,
    val videoRes: Int? = null,
    val pictureRes: Int? = null,
    ) {

    companion object {
        const val TYPE_ERROR = 0
        const val TYPE_BIKE_FIT = 1
    }
}

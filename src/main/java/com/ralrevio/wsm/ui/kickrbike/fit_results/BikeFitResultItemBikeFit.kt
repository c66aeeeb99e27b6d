/*
 * This fit measurement row requires type, value and recommendedValue, always sets viewType to
 * TYPE_BIKE_FIT, and keeps media optional.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

class BikeFitResultItemBikeFit(
    type: Int,
    value: Float,
    recommendedValue: Float,
    videoRes: Int? = null,
    pictureRes: Int? = null,
    ) : BikeFitResultItem(
    TYPE_BIKE_FIT,
    type,
    value,
    recommendedValue,
    videoRes,
    pictureRes
)

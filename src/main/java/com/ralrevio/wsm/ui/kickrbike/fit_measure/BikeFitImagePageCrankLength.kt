/*
 * Fixed page of type CRANK_LENGTH; the adapter hides the bike image and shows preset crank
 * buttons.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageCrankLength : BikeFitImagePage(CRANK_LENGTH, R.string.bike_fit_wizard_bike_measure_step7_title, R.string.bike_fit_wizard_bike_measure_step7_description1, R.drawable.ic_crank_length_illustration)

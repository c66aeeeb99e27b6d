/*
 * Fixed page of type BOTTOM_BRACKET, where the adapter shows the bike image for placing a
 * crosshair.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageBottomBracket : BikeFitImagePage(BOTTOM_BRACKET, R.string.bike_fit_wizard_bike_measure_step4_title, R.string.bike_fit_wizard_bike_measure_step4_description, R.drawable.ic_bottom_bracket_illustration)

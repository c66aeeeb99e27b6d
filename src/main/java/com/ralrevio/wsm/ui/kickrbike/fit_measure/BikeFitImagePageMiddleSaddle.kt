/*
 * Fixed page of type MIDDLE_SADDLE, where the adapter shows the bike image for placing a
 * crosshair.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageMiddleSaddle : BikeFitImagePage(MIDDLE_SADDLE, R.string.bike_fit_wizard_bike_measure_step1_title, R.string.bike_fit_wizard_bike_measure_step1_description, R.drawable.ic_saddle_illustration)

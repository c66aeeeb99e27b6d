/*
 * Fixed page of type FRONT_HUB, where the adapter shows the bike image for placing a crosshair.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageFrontHub : BikeFitImagePage(FRONT_HUB, R.string.bike_fit_wizard_bike_measure_step3_title, R.string.bike_fit_wizard_bike_measure_step3_description, R.drawable.ic_front_hub_illustration)

/*
 * Fixed page of type REAR_HUB, where the adapter shows the bike image for placing a crosshair.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageRearHub : BikeFitImagePage(REAR_HUB, R.string.bike_fit_wizard_bike_measure_step5_title, R.string.bike_fit_wizard_bike_measure_step5_description, R.drawable.ic_rear_hub_illustration)

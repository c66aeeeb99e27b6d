/*
 * Fixed page of type WHEEL_BASE; the adapter hides the bike image and shows a typed wheelbase
 * field.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageWheelBase : BikeFitImagePage(WHEEL_BASE, R.string.bike_fit_wizard_bike_measure_step6_title, R.string.bike_fit_wizard_bike_measure_step6_description, R.drawable.ic_wheel_base_illustration)

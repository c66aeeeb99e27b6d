/*
 * Fixed page of type STEM_HANDLEBARS, where the adapter shows the bike image for placing a
 * crosshair.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import com.ralrevio.wsm.R

object BikeFitImagePageStemHandlebars : BikeFitImagePage(STEM_HANDLEBARS, R.string.bike_fit_wizard_bike_measure_step2_title, R.string.bike_fit_wizard_bike_measure_step2_description, R.drawable.ic_stem_illustration)

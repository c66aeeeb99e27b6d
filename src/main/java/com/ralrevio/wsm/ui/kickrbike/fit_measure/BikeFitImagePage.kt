/*
 * Describes one step of the bike-measure wizard: a page type string plus the title, description
 * and example-image resources shown for it. The shown steps are singleton subclasses, and the
 * measure adapter branches on pageType to pick each page's inputs.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import androidx.annotation.DrawableRes
import androidx.annotation.StringDef
import androidx.annotation.StringRes
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

open class BikeFitImagePage(
        @param:BikeFitImagePage.Companion.WFBikeFitPageTypeEnum @field:BikeFitImagePage.Companion.WFBikeFitPageTypeEnum val pageType: String,
        @param:StringRes val titleTextRes: Int,
        @param:StringRes val descriptionTextRes: Int,
        @param:DrawableRes val exampleImageRes: Int) {

    companion object {
        const val MIDDLE_SADDLE = "MIDDLE_SADDLE"
        const val STEM_HANDLEBARS = "STEM_HANDLEBARS"
        const val BOTTOM_BRACKET = "BOTTOM_BRACKET"
        const val FRONT_HUB = "FRONT_HUB"
        const val REAR_HUB = "REAR_HUB"
        const val WHEEL_BASE = "WHEEL_BASE"
        const val CRANK_LENGTH = "CRANK_LENGTH"

        /**
         * This is a source-only lint check: parameters marked with it accept only these seven
         * constants. Nothing enforces it at run time, so a new step type must be added here too.
         */
        @Retention(AnnotationRetention.SOURCE)
        @StringDef(MIDDLE_SADDLE, STEM_HANDLEBARS, BOTTOM_BRACKET, FRONT_HUB, REAR_HUB, WHEEL_BASE, CRANK_LENGTH)
        annotation class WFBikeFitPageTypeEnum
    }
}

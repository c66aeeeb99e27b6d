/*
 * Describes one assembly step by a type constant and two media resources, a video and a picture.
 * Each step shown here leaves one of the two null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

open class KickrBikeAssemblyItem(val type: Int, val videoRes: Int?, val pictureRes: Int?) {
    companion object {
        const val BOX               = 0
        const val LEGS              = 1
        const val LEVEL             = 2
        const val POWER_CABLE       = 3
        const val INSERT_HANDLEBARS = 4
        const val ROTATE_HANDLEBARS = 5
        const val INSERT_CABLES     = 6
        const val INSERT_SEAT_POST  = 7
        const val PEDALS            = 8
    }
}

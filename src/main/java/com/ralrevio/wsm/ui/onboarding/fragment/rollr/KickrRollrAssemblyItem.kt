/*
 * Describes one assembly step as a type constant plus optional video and picture resource ids. The
 * view holder treats a null or 0 video as absent.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

open class KickrRollrAssemblyItem(val type: Int,
                                  val videoRes: Int?,
                                  val pictureRes: Int?) {
    companion object {
        const val BOX = 0
        const val UNFOLD = 1
        const val REMOVE_SCREWS = 2
        const val CONNECT_FRONT_REAR_GEAR = 3
        const val SECURE_FRONT_REAR_GEAR = 4
        const val INSTALL_BIKE = 5
        const val WHEELBASE = 6
        const val TIRE_GRIPPER = 7
    }
}

/*
 * The CONNECT_FRONT_REAR_GEAR step: its video loops, and the drawable is used only when there is
 * no video.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemConnectFrontRearGear : KickrRollrAssemblyItem(
    CONNECT_FRONT_REAR_GEAR,
    R.raw.rollr_step3,
    R.drawable.kickr_rollr_assembly_connect_front_rear_body)

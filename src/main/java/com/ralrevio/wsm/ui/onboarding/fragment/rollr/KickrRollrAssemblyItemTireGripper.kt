/*
 * The TIRE_GRIPPER step plays a looping video. Its drawable shows only if the video id is null or
 * 0.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemTireGripper : KickrRollrAssemblyItem(TIRE_GRIPPER,
                                                                  R.raw.rollr_step7,
                                                                  R.drawable.kickr_rollr_assembly_tire_gripper)

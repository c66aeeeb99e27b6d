/*
 * The WHEELBASE step, with a looping video and a fallback drawable.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemWheelbase : KickrRollrAssemblyItem(
    WHEELBASE,
    R.raw.rollr_step6,
    R.drawable.kickr_rollr_assembly_wheelbase)

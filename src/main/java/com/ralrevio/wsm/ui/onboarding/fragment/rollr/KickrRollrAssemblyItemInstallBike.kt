/*
 * The INSTALL_BIKE step, with a looping video and a fallback drawable.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemInstallBike : KickrRollrAssemblyItem(
    INSTALL_BIKE,
    R.raw.rollr_step5,
    R.drawable.kickr_rollr_assembly_install_bike)

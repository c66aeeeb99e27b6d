/*
 * The SECURE_FRONT_REAR_GEAR step: the 0 video goes unused, because bind shows only its drawable.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemSecureFrontRearGear : KickrRollrAssemblyItem(
    SECURE_FRONT_REAR_GEAR,
    0,
    R.drawable.kickr_rollr_assembly_secure_front_rear_body)

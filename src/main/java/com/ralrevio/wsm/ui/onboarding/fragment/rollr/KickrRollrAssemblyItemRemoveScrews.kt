/*
 * The REMOVE_SCREWS step: bind shows its drawable in the image view and never loads video.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemRemoveScrews : KickrRollrAssemblyItem(
    REMOVE_SCREWS,
    0,
    R.drawable.kickr_rollr_assembly_remove_screws)

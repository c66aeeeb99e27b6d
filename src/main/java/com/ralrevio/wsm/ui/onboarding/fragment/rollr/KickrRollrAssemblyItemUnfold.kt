/*
 * The UNFOLD step plays its video and shows a single top description instead of the instruction
 * list.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import com.ralrevio.wsm.R

object KickrRollrAssemblyItemUnfold : KickrRollrAssemblyItem(UNFOLD,
                                                             R.raw.rollr_step1,
                                                             R.drawable.kickr_rollr_assembly_unfold)

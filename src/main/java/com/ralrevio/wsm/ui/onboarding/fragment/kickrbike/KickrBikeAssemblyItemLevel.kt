/*
 * The levelling step, shown as a video with no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemLevel : KickrBikeAssemblyItem(KickrBikeAssemblyItem.LEVEL,
    R.raw.video_bike_assembly_level_bike, null)

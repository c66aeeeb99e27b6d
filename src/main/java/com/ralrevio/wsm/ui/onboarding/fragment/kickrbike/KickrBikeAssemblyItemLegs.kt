/*
 * The legs step, given a video resource and no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemLegs : KickrBikeAssemblyItem(KickrBikeAssemblyItem.LEGS,
    R.raw.video_bike_assembly_legs, null)

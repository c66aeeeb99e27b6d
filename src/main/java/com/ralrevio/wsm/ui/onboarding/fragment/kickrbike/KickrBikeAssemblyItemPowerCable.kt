/*
 * The power-cable step, shown as a video with no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemPowerCable : KickrBikeAssemblyItem(KickrBikeAssemblyItem.POWER_CABLE,
    R.raw.video_bike_assembly_power_cable, null)

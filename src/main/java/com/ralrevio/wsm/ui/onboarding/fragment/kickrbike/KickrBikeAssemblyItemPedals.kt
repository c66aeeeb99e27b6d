/*
 * The pedals step, the only one here that has a picture instead of a video.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemPedals : KickrBikeAssemblyItem(KickrBikeAssemblyItem.PEDALS,
    null, R.drawable.asset_photo_bike_assembly_pedals)

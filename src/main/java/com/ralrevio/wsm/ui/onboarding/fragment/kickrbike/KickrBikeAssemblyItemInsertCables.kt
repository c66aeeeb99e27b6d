/*
 * The cable-insertion step, shown as a video with no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemInsertCables : KickrBikeAssemblyItem(KickrBikeAssemblyItem.INSERT_CABLES,
    R.raw.video_bike_assembly_insert_cables, null)

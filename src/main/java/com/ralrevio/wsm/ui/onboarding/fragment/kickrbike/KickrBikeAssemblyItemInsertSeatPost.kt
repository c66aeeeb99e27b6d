/*
 * The seat-post step, shown as a video with the picture left null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemInsertSeatPost : KickrBikeAssemblyItem(KickrBikeAssemblyItem.INSERT_SEAT_POST,
    R.raw.video_bike_assembly_insert_seat_post, null)

/*
 * The handlebar-rotation step, shown as a video with no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemRotateHandlebars : KickrBikeAssemblyItem(KickrBikeAssemblyItem.ROTATE_HANDLEBARS,
    R.raw.video_bike_assembly_rotate_handlebars, null)

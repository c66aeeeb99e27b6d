/*
 * The handlebar-insertion step, shown as a video with no picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.wsm.R

object KickrBikeAssemblyItemInsertHandlebars : KickrBikeAssemblyItem(KickrBikeAssemblyItem.INSERT_HANDLEBARS,
    R.raw.video_bike_assembly_insert_handlebars, null)

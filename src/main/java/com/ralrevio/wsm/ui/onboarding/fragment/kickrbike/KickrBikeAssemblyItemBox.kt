/*
 * The box step, passing 0 as its video resource and null for the picture.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

object KickrBikeAssemblyItemBox : KickrBikeAssemblyItem(KickrBikeAssemblyItem.BOX,
    0, null)

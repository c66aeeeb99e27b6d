/*
 * The BOX step has no media, since bind shows a fixed image for it.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

object KickrRollrAssemblyItemBox : KickrRollrAssemblyItem(BOX,
                                                          0,
                                                          null)

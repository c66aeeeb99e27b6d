package com.ralrevio.wsm.ui.device.details.kickrbike

import com.ralrevio.support.kickr.StdKickrClimbBikeType

/**
 * [Item] for a particular bike size.
 */
internal class BikeSizeItem(val type: StdKickrClimbBikeType) : Item(1)

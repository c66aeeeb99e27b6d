/*
 * Singleton family with code 0, the value that isKickrBike compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyKickrBike : ProductFamily(
    0,
    R.string.product_type_kickr_bike,
    R.string.product_family_desc_kickr_bike,
    R.drawable.asset_product_kickr_bike
)

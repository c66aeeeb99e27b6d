/*
 * Shares code 1 and its icon with ProductFamilyKickr, so isKickr matches it too.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyKickrFamily : ProductFamily(
    1,
    R.string.product_type_kickr_family,
    R.string.product_family_desc_kickr,
    R.drawable.asset_product_kickr_front
)

/*
 * Singleton family with code 3, the value that isHeadwind compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyKickrHeadwind : ProductFamily(
    3,
    R.string.product_type_headwind,
    R.string.product_family_desc_headwind,
    R.drawable.asset_product_kickr_headwind
)

/*
 * Singleton family with code 2, the value that isKickrRollr compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyKickrRollr : ProductFamily(
    2,
    R.string.product_type_kickr_rollr,
    R.string.product_family_desc_rollr,
    R.drawable.asset_product_kickr_rollr
)

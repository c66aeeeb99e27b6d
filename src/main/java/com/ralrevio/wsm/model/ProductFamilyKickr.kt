/*
 * Singleton family with code 1, which ProductFamilyKickrFamily also uses.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyKickr : ProductFamily(
    1,
    R.string.product_type_kickr,
    R.string.product_family_desc_kickr,
    R.drawable.asset_product_kickr_front
)

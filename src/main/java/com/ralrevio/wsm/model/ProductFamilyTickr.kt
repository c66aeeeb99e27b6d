/*
 * Singleton family with code 4, the value that isTickr compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyTickr : ProductFamily(
    4,
    R.string.product_type_tickr,
    R.string.product_family_desc_tickr,
    R.drawable.asset_product_tickr2_group
)

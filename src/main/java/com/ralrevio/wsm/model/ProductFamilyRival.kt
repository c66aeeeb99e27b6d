/*
 * Singleton family with code 7, the value that isRival compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyRival : ProductFamily(
    7,
    R.string.product_type_rival,
    R.string.product_family_desc_rival,
    R.drawable.asset_product_elemnt_rival
)

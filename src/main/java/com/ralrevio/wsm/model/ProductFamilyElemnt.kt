/*
 * Singleton family with code 6, the value that isElemnt compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyElemnt : ProductFamily(
    6,
    R.string.product_type_elemnt,
    R.string.product_family_desc_elemnt,
    R.drawable.asset_product_elemnt
)

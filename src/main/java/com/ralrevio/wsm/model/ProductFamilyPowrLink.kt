/*
 * Singleton family with code 5, the value that isPowrLink compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyPowrLink : ProductFamily(
    5,
    R.string.product_type_power_pedals,
    R.string.product_family_desc_powrlink,
    R.drawable.asset_product_powrlink_dual
)

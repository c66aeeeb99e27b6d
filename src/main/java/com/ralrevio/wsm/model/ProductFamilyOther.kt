/*
 * Singleton family with code 8, the value that isOther compares against.
 */
package com.ralrevio.wsm.model

import com.ralrevio.wsm.R

object ProductFamilyOther : ProductFamily(
    8,
    R.string.OTHER_SENSORS,
    R.string.product_family_desc_other,
    R.drawable.asset_product_rpm_cadence
)

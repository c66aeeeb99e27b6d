/*
 * Declares the preference-backed "find_my_elemnt" feature, typed FIND_MY_ELEMNT, enabled by
 * default unless a stored preference says otherwise, with cruxBoltFeature 47.
 */
package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureFindMyELEMNT(context: Context) : StdFeaturePrefs(context) {
    override val key = "find_my_elemnt"
    override val defaultEnabledState = true
    override val stdFeatureType = StdFeatureType.FIND_MY_ELEMNT
    override val cruxBoltFeature: Int? =  47
}

/*
 * Packs and unpacks the single nullable profileId argument of the body-dimensions screen under the
 * key "profileId". fromBundle requires the key to be present, though its value may be null, and
 * throws IllegalArgumentException otherwise; toBundle always writes the key, so a round trip
 * succeeds.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import androidx.navigation.NavArgs

data class BikeFitBodyDimensFragmentArgs(
    val profileId: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("profileId", this.profileId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BikeFitBodyDimensFragmentArgs {
            // Sets the class loader before reading, so the bundle's contents are resolved with
            // this class's loader.
            bundle.classLoader = BikeFitBodyDimensFragmentArgs::class.java.classLoader
            val __profileId : String?
            if (bundle.containsKey("profileId")) {
                __profileId = bundle.getString("profileId")
            } else {
                throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
            }
            return BikeFitBodyDimensFragmentArgs(__profileId
            )
        }
    }
}

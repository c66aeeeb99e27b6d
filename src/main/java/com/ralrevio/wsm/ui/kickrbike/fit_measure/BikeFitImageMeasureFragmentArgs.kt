/*
 * Holds the measuring screen's two navigation arguments and converts them to and from a Bundle
 * under the keys "profileId" and "bikeImagePath".
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import android.os.Bundle
import androidx.navigation.NavArgs

data class BikeFitImageMeasureFragmentArgs(
    val profileId: String?,
    val bikeImagePath: String?,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("profileId", this.profileId)
        result.putString("bikeImagePath", this.bikeImagePath)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BikeFitImageMeasureFragmentArgs {
            // Setting the class loader before any read lets the bundle be unpacked with this app's
            // classes.
            bundle.classLoader = BikeFitImageMeasureFragmentArgs::class.java.classLoader
            // Both keys must be present, though their values may be null; toBundle always writes
            // both keys, so its output passes these checks.
            if (!bundle.containsKey("profileId")) {
                throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
            } else {
                val profileId = bundle.getString("profileId")
                if (!bundle.containsKey("bikeImagePath")) {
                    throw IllegalArgumentException("Required argument \"bikeImagePath\" is missing and does not have an android:defaultValue")
                } else {
                    val bikeImagePath = bundle.getString("bikeImagePath")
                    return BikeFitImageMeasureFragmentArgs(
                        profileId,
                        bikeImagePath
                    )
                }
            }
        }
    }
}

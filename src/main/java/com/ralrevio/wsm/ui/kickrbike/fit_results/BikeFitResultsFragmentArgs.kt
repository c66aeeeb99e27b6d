/*
 * Holds the optional profileId argument for the results screen and moves it to and from a Bundle
 * under the key "profileId".
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

import android.os.Bundle
import androidx.navigation.NavArgs

data class BikeFitResultsFragmentArgs(val profileId: String?) :
    NavArgs {

  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("profileId", profileId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BikeFitResultsFragmentArgs {
      bundle.classLoader = BikeFitResultsFragmentArgs::class.java.classLoader
      // The key must be present, but its value may be null. toBundle writes the key even when
      // profileId is null.
      if (!bundle.containsKey("profileId")) {
        throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
      }

      return BikeFitResultsFragmentArgs(
        bundle.getString("profileId")
      )
    }
  }
}

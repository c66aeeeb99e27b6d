/*
 * Carries the two navigation arguments for the pro-fit screen and converts them to and from an
 * Android Bundle under the keys "proFitType" and "profileId". A bundle made by toBundle is
 * accepted unchanged by fromBundle.
 */
package com.ralrevio.wsm.ui.kickrbike.pro_fit

import android.os.Bundle
import androidx.navigation.NavArgs

data class BikeProFitFragmentArgs(
  val proFitType: Int,
  val profileId: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("proFitType", this.proFitType)
    result.putString("profileId", this.profileId)
    return result
  }

  companion object {
    /**
     * Reads both arguments back from the bundle and throws IllegalArgumentException if either key
     * is absent.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): BikeProFitFragmentArgs {
      bundle.setClassLoader(BikeProFitFragmentArgs::class.java.getClassLoader())
      val __proFitType : Int
      if (bundle.containsKey("proFitType")) {
        __proFitType = bundle.getInt("proFitType")
      } else {
        throw IllegalArgumentException("Required argument \"proFitType\" is missing and does not have an android:defaultValue")
      }
      // profileId may be null, but its key must still be present. A key stored with a null value
      // passes the check and yields null.
      val __profileId : String?
      if (bundle.containsKey("profileId")) {
        __profileId = bundle.getString("profileId")
      } else {
        throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
      }
      return BikeProFitFragmentArgs(__proFitType, __profileId)
    }
  }
}

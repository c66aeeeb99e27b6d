/*
 * Defines the navigation actions that leave the KICKR BIKE home screen, each pairing an action id
 * with an argument Bundle. The companion's factory functions are the only way to obtain them,
 * because the outer constructor and the data classes are private. Arguments are packed into a
 * fresh Bundle on each getArguments call, and data-class equality compares them.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The class is never instantiated; it only groups the companion's factories.
 */
class KickrBikeHomeFragmentDirections private constructor() {
  private data class ActionKickrBikeHomeToBikeFitResultsFragment(
    val profileId: String?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_kickr_bike_home_to_bikeFitResultsFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // A null profileId is stored as null under the same key.
        result.putString("profileId", this.profileId)
        return result
      }
  }

  private data class ActionKickrBikeHomeToPairOtherDevicesFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_kickr_bike_home_to_pairOtherDevicesFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // sensorId is always written; it is -1 when the caller passes none.
        result.putInt("sensorId", this.sensorId)
        // The type check runs at call time and tries Parcelable before Serializable. An enum that
        // is not Parcelable passes the second check because every Java enum is Serializable. A
        // null productFamily is stored as null by either branch, and a type that is neither makes
        // the call throw.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionKickrBikeHomeToDeviceSearchFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_kickr_bike_home_to_deviceSearchFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Same serializer selection as the pair-devices action, without a sensor id.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * This action takes no arguments, so a plain action id is enough.
     */
    public fun actionKickrBikeHomeToKickrBikeAssemblyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_kickr_bike_home_to_kickrBikeAssemblyFragment)

    public fun actionKickrBikeHomeToBikeFitResultsFragment(profileId: String?): NavDirections =
        ActionKickrBikeHomeToBikeFitResultsFragment(profileId)

    public fun actionKickrBikeHomeToPairOtherDevicesFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrBikeHomeToPairOtherDevicesFragment(sensorId, productFamily)

    public fun actionKickrBikeHomeToDeviceSearchFragment(productFamily: ProductFamily?): NavDirections
        = ActionKickrBikeHomeToDeviceSearchFragment(productFamily)
  }
}

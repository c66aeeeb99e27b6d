/*
 * Builds navigation actions that leave the wattage and cadence screen for one of four
 * destinations, each carrying a sensor id and a nullable product family. Callers get an action
 * only through the companion factories, and the navigation controller then reads its action ID and
 * argument Bundle. Every action fills the Bundle the same way: the sensor id as an Int, then the
 * product family stored by whichever of Parcelable or Serializable its class implements.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point, so the class
 * itself is never created.
 */
class KickrRollrWattageCadenceFragmentDirections private constructor() {
  /**
   * A value holder; as a data class, two actions with equal sensorId and productFamily compare
   * equal.
   */
  private data class ActionKickrRollrWattageCadenceToDeviceReadyFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    /**
     * The navigation graph must define this ID, or navigating with the action fails.
     */
    override fun getActionId(): Int = R.id.action_kickr_rollr_wattage_cadence_to_deviceReadyFragment

    /**
     * Builds a new Bundle on each call, keyed by "sensorId" and "productFamily", which the
     * destination must read under the same keys.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The check runs on the class, not the value, so a null productFamily still takes a branch
        // and is stored as a null entry.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // A Java enum always implements Serializable, so an enum ProductFamily is stored here.
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // Throws on every call, whatever the value, when the class implements neither interface.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same arguments and Bundle layout as the action above, but with its own action ID.
   */
  private data class ActionKickrRollrWattageCadenceToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickr_rollr_wattage_cadence_to_registrationSuccessFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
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

  /**
   * Sends the same two arguments to the destination named by this action's ID.
   */
  private data class ActionKickrRollrWattageCadenceToKickrEcoSystem(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_kickr_rollr_wattage_cadence_to_kickrEcoSystem

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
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

  /**
   * Also leads to registration success but under a different action ID, so each ID must exist in
   * the navigation graph.
   */
  private data class ActionKickrRollrWattageCadenceFragmentToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickrRollrWattageCadenceFragment_to_registrationSuccessFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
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

  /**
   * Each factory returns the NavDirections interface, which hides the private action types from
   * callers.
   */
  companion object {
    /**
     * sensorId defaults to -1 when omitted, while productFamily has no default and must be passed,
     * even as null.
     */
    fun actionKickrRollrWattageCadenceToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections = ActionKickrRollrWattageCadenceToDeviceReadyFragment(sensorId,
        productFamily)

    fun actionKickrRollrWattageCadenceToRegistrationSuccessFragment(sensorId: Int =
        -1, productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrWattageCadenceToRegistrationSuccessFragment(sensorId, productFamily)

    fun actionKickrRollrWattageCadenceToKickrEcoSystem(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections = ActionKickrRollrWattageCadenceToKickrEcoSystem(sensorId,
        productFamily)

    /**
     * Differs from the other registration success factory only in the action ID that its result
     * carries.
     */
    fun actionKickrRollrWattageCadenceFragmentToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrWattageCadenceFragmentToRegistrationSuccessFragment(sensorId, productFamily)
  }
}

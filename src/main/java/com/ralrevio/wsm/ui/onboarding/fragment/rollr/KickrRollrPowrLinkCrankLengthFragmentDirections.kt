/*
 * Builds the three navigation actions that leave the crank-length screen, toward the device-ready,
 * registration-success and pair-other-devices destinations. Callers go through the companion
 * factory functions, which wrap a sensor id and product family in a private NavDirections holder.
 * The navigation component then asks that holder for its action id and argument Bundle. Each
 * Bundle carries only the keys sensorId and productFamily, so powrLinkSensorId is not passed on to
 * any destination.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated and serves only as a namespace for
 * the companion factories.
 */
class KickrRollrPowrLinkCrankLengthFragmentDirections private constructor() {
    /**
     * As a data class it compares by sensorId and productFamily, so two actions built with the
     * same values are equal.
     */
    private data class ActionKickrRollrPowrLinkCrankLengthToDeviceReadyFragment(
        val sensorId : Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_crank_length_to_deviceReadyFragment

        /**
         * A fresh Bundle is built on each call. sensorId is always written, so the receiver finds
         * -1 rather than a missing key when the default was used. The Parcelable check comes
         * first, so a type implementing both interfaces is stored as a Parcelable.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                // This failure surfaces only when the arguments are requested during navigation,
                // not when the action object is created.
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return result
        }
    }

    /**
     * Has the same argument layout as the device-ready action; only the action id differs.
     */
    private data class ActionKickrRollrPowrLinkCrankLengthToRegistrationSuccessFragment(
        val sensorId : Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_crank_length_to_registrationSuccessFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return result
        }
    }

    /**
     * Has the same argument layout again, with the pair-other-devices action id.
     */
    private data class ActionKickrRollrPowrLinkCrankLengthToPairOtherDevicesFragment(
        val sensorId : Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_crank_length_to_pairOtherDevicesFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return result
        }
    }

    /**
     * Each factory returns the holder typed as NavDirections, so callers never see or construct
     * the private action classes.
     */
    companion object {
        /**
         * sensorId can be skipped by naming the second argument. For example, passing
         * productFamily = f alone sends sensorId -1.
         */
        fun actionKickrRollrPowrLinkCrankLengthToDeviceReadyFragment(
            sensorId : Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
            ActionKickrRollrPowrLinkCrankLengthToDeviceReadyFragment(sensorId, productFamily)

        fun actionKickrRollrPowrLinkCrankLengthToRegistrationSuccessFragment(
            sensorId : Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
            ActionKickrRollrPowrLinkCrankLengthToRegistrationSuccessFragment(sensorId, productFamily)

        fun actionKickrRollrPowrLinkCrankLengthToPairOtherDevicesFragment(
            sensorId : Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
            ActionKickrRollrPowrLinkCrankLengthToPairOtherDevicesFragment(sensorId, productFamily)
    }
}

/*
 * Builds the NavDirections for three navigation actions that each carry the same sensorId and
 * productFamily arguments. Callers use the companion factory methods, which return the
 * NavDirections interface and keep the private data classes hidden. The navigation component then
 * calls getActionId to find the action and getArguments to get the Bundle. Each getArguments uses
 * the same keys and the same Parcelable-then-Serializable choice as
 * KickrRollrPurchasePowrLinkFragmentArgs.toBundle. The private constructor keeps the outer class
 * from being instantiated.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrRollrPurchasePowrLinkFragmentDirections private constructor() {
    /**
     * As a data class it gets structural equals and hashCode, so two directions with equal
     * sensorId and productFamily compare equal.
     */
    private data class ActionKickrRollrPurchasePowrlinkToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        /**
         * The id names an action in the navigation resources, and navigating with it only works
         * from a destination that defines this action.
         */
        override fun getActionId(): Int =
                R.id.action_kickr_rollr_purchase_powrlink_to_deviceReadyFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // Same runtime check as in the Args class: Parcelable is tried first, then
            // Serializable, and any other type throws. A null productFamily is still stored under
            // the key.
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
     * Carries the same arguments as the device-ready action, and only the action id differs.
     */
    private data class ActionKickrRollrPurchasePowrlinkToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_kickr_rollr_purchase_powrlink_to_registrationSuccessFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // This key and branch order must match the receiving side, or productFamily will not
            // be found when it is read back.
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
     * The third variant, again differing from the other two only in its action id.
     */
    private data class ActionKickrRollrPurchasePowrlinkToPairOtherDevicesFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_kickr_rollr_purchase_powrlink_to_pairOtherDevicesFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // Like the other two classes, it builds a new Bundle on every call.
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

    companion object {
        /**
         * sensorId defaults to -1, but productFamily has no default, so every caller must pass it,
         * though null is allowed.
         */
        fun actionKickrRollrPurchasePowrlinkToDeviceReadyFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
                ActionKickrRollrPurchasePowrlinkToDeviceReadyFragment(sensorId, productFamily)

        /**
         * Returns only the interface, so callers never depend on the private class.
         */
        fun actionKickrRollrPurchasePowrlinkToRegistrationSuccessFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
                ActionKickrRollrPurchasePowrlinkToRegistrationSuccessFragment(sensorId,
                productFamily)

        /**
         * Takes the same parameters as the other two factories, so switching the target
         * destination needs only a different method name.
         */
        fun actionKickrRollrPurchasePowrlinkToPairOtherDevicesFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections =
                ActionKickrRollrPurchasePowrlinkToPairOtherDevicesFragment(sensorId, productFamily)
    }
}

/*
 * Builds the navigation actions that leave the registration-success screen. Each companion factory
 * wraps a sensor id and an optional product family in a private NavDirections value. The
 * navigation controller then reads that value's action id and argument bundle. Both actions pack
 * their arguments the same way, under the keys "sensorId" and "productFamily", so any receiving
 * screen must read those same keys.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor blocks instances, so the actions can only be obtained through the
 * companion factories.
 */
class RegistrationSuccessFragmentDirections private constructor() {
    private data class ActionRegistrationSuccessToKickrEcoSystemFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_registration_success_to_kickrEcoSystemFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // The put method is chosen at runtime from the ProductFamily class, not from the
            // value. A null productFamily therefore takes the same branch and is stored as null.
            // If the class is neither Parcelable nor Serializable, building the bundle throws
            // instead.
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.getName() +
		" must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ActionRegistrationSuccessFwuToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_registration_success_fwu_to_deviceReadyFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // This packing is the same as in the other action; only the action id differs.
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.getName() +
		" must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * If the caller leaves out sensorId, it becomes -1 and is still written into the bundle.
         */
        fun actionRegistrationSuccessToKickrEcoSystemFragment(sensorId: Int = -1, productFamily:
                ProductFamily?): NavDirections = ActionRegistrationSuccessToKickrEcoSystemFragment(
                sensorId, productFamily)

        fun actionRegistrationSuccessFwuToDeviceReadyFragment(sensorId: Int = -1, productFamily:
                ProductFamily?): NavDirections = ActionRegistrationSuccessFwuToDeviceReadyFragment(
                sensorId, productFamily)
    }
}

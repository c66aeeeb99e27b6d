/*
 * Builds the three navigation requests that leave the spindown screen: to device ready, to
 * registration success and to pairing other devices. Each private action class pairs one action id
 * from R with a Bundle holding "sensorId" and "productFamily". These are the same keys that
 * SpindownFragmentArgs.fromBundle reads, so the receiving screen can rebuild its arguments from
 * the Bundle. Callers get these objects only from the companion factories, which return them typed
 * as NavDirections. Navigation then reads getActionId and getArguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class SpindownFragmentDirections private constructor() {
    /**
     * As a data class, two requests with the same sensorId and productFamily compare equal.
     */
    private data class ActionSpindownToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        /**
         * The id must match an action in the navigation graph that starts at the spindown
         * destination.
         */
        override fun getActionId(): Int =
            R.id.action_spindown_to_deviceReadyFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putInt("sensorId", this.sensorId)
                // This uses the same storage rule as SpindownFragmentArgs.toBundle: Parcelable
                // first, then Serializable, otherwise an exception.
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return __result
            }
    }

    /**
     * This class differs from the device ready action only in its action id; the Bundle it builds
     * has the same shape.
     */
    private data class ActionSpindownToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_to_registrationSuccessFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return __result
            }
    }

    /**
     * This is the third destination, and its Bundle carries the same two keys.
     */
    private data class ActionSpindownToPairOtherDevicesFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_to_pairOtherDevicesFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    __result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return __result
            }
    }

    /**
     * sensorId comes first and has a default, so a caller that omits it must name productFamily.
     * For example, actionSpindownToDeviceReadyFragment(productFamily = f) builds a Bundle with
     * sensorId -1 and productFamily f.
     */
    companion object {
        fun actionSpindownToDeviceReadyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionSpindownToDeviceReadyFragment(sensorId, productFamily)

        /**
         * A null productFamily is still written under its key, which fromBundle accepts because
         * the key exists.
         */
        fun actionSpindownToRegistrationSuccessFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionSpindownToRegistrationSuccessFragment(sensorId, productFamily)

        /**
         * Any failure over the ProductFamily type only surfaces when getArguments runs, not when
         * this factory is called.
         */
        fun actionSpindownToPairOtherDevicesFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionSpindownToPairOtherDevicesFragment(sensorId, productFamily)
    }
}

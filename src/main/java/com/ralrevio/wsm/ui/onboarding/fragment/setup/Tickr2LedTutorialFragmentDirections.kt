/*
 * Builds the two NavDirections this tutorial can leave by: one to device ready and one to
 * registration success. The class cannot be instantiated, so callers use the companion factories.
 * Each factory returns a private data class that pairs an action id with a Bundle holding sensorId
 * and productFamily. Those bundles use the same keys and encoding as
 * Tickr2LedTutorialFragmentArgs.toBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

class Tickr2LedTutorialFragmentDirections private constructor() {
    /**
     * As a data class, two instances with the same sensorId and productFamily compare equal.
     */
    private data class ActionTickr2LedTutorialToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_tickr_2_led_tutorial_to_deviceReadyFragment
        /**
         * A fresh Bundle is built on each call, with sensorId stored as an int and productFamily
         * stored as Parcelable or else Serializable, depending on its class.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable)
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ActionTickr2LedTutorialToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_tickr_2_led_tutorial_to_registrationSuccessFragment

        /**
         * Same bundle layout as the device ready action; only the action id differs.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable)
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * The sensorId default of -1 matches the one Tickr2LedTutorialFragmentArgs uses.
         */
        fun actionTickr2LedTutorialToDeviceReadyFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily
        ): NavDirections = ActionTickr2LedTutorialToDeviceReadyFragment(sensorId, productFamily)

        fun actionTickr2LedTutorialToRegistrationSuccessFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily
        ): NavDirections =
            ActionTickr2LedTutorialToRegistrationSuccessFragment(sensorId, productFamily)
    }
}

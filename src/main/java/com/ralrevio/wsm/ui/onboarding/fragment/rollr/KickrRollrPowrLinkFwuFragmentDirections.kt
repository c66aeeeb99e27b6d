/*
 * Builds the navigation actions that leave the PowrLink firmware-update screen, going to device
 * ready, to registration success, or to the PowrLink assembly screen. Each companion factory wraps
 * its arguments in a private NavDirections data class. That class pairs a fixed action id with a
 * Bundle built in getArguments, using the same key strings and the same Parcelable-or-Serializable
 * rule as KickrRollrPowrLinkFwuFragmentArgs.toBundle. Only the assembly action carries
 * powrLinkSensorId; the other two pass just sensorId and productFamily. The private constructor
 * and private classes leave the factories as the only way to obtain these actions.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrRollrPowrLinkFwuFragmentDirections private constructor() {
    /**
     * As a data class, two actions with equal arguments compare equal. The Bundle is rebuilt on
     * every getArguments call rather than kept.
     */
    private data class ActionKickrRollrPowrLinkFwuToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily
    ) : NavDirections {
        /**
         * The NavController resolves this id from the current destination, and the receiving
         * screen must read sensorId and productFamily under the same keys written below.
         */
        override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_fwu_to_deviceReadyFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // The check is on the ProductFamily class, so the branch is fixed for all values. The
            // final branch throws only if ProductFamily implements neither interface.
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

    private data class ActionKickrRollrPowrLinkFwuToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily
    ) : NavDirections {
        /**
         * This shares the argument layout of the device-ready action; only the action id differs,
         * so the two destinations receive identical Bundles.
         */
        override fun getActionId(): Int =
            R.id.action_kickr_rollr_powr_link_fwu_to_registrationSuccessFragment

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

    /**
     * Adds powrLinkSensorId, so the assembly screen receives both the main sensor id and the
     * PowrLink sensor id.
     */
    private data class ActionKickrRollrPowrLinkFwuToKickrRollrPowrLinkAssemblyFragment(
        val sensorId: Int = -1,
        val powrLinkSensorId: Int = -1,
        val productFamily: ProductFamily
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_kickr_rollr_powr_link_fwu_to_kickrRollrPowrLinkAssemblyFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            result.putInt("powrLinkSensorId", this.powrLinkSensorId)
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
         * sensorId may be omitted, in which case it arrives as -1; productFamily must always be
         * given.
         */
        fun actionKickrRollrPowrLinkFwuToDeviceReadyFragment(sensorId: Int = -1,
                productFamily: ProductFamily): NavDirections =
                ActionKickrRollrPowrLinkFwuToDeviceReadyFragment(sensorId, productFamily)

        fun actionKickrRollrPowrLinkFwuToRegistrationSuccessFragment(sensorId: Int = -1,
                productFamily: ProductFamily): NavDirections =
                ActionKickrRollrPowrLinkFwuToRegistrationSuccessFragment(sensorId, productFamily)

        /**
         * The two ids default to -1 independently, so a caller may pass only productFamily by name
         * and both ids arrive as -1.
         */
        fun actionKickrRollrPowrLinkFwuToKickrRollrPowrLinkAssemblyFragment(sensorId: Int = -1,
                powrLinkSensorId: Int = -1, productFamily: ProductFamily): NavDirections =
                ActionKickrRollrPowrLinkFwuToKickrRollrPowrLinkAssemblyFragment(sensorId,
                powrLinkSensorId, productFamily)
    }
}

/*
 * Builds the two navigation moves out of the calibrate prompt, one to calibration and one to crank
 * length. Each is a NavDirections that pairs an action id with a Bundle holding sensorId and
 * productFamily. The private constructor and the private action classes leave the companion
 * factory functions as the only way to obtain these moves, and those functions return them typed
 * as plain NavDirections. Both actions write the same keys and make the same
 * Parcelable-then-Serializable choice as PowerPedalsNeedsCalibrateFragmentArgs.toBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class PowerPedalsNeedsCalibrateFragmentDirections private constructor() {
    /**
     * As a data class, two directions built from equal sensorId and productFamily compare equal.
     */
    private data class ActionPowerPedalsNeedsCalibrateToPowerPedalsCalibrationFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_power_pedals_needs_calibrate_to_powerPedalsCalibrationFragment

        /**
         * A new Bundle is built on every call, so changing the returned bundle does not affect
         * later calls.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                // Thrown only when ProductFamily implements neither interface, and since this
                // check is on the type, it fails for every value, null included.
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Identical to the calibration action except for the action id it reports.
     */
    private data class ActionPowerPedalsNeedsCalibrateToPowerPedalsCrankLengthFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_power_pedals_needs_calibrate_to_powerPedalsCrankLengthFragment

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

    companion object {
        /**
         * sensorId falls back to -1 when omitted, but productFamily has no default and must be
         * passed, possibly as null.
         */
        fun actionPowerPedalsNeedsCalibrateToPowerPedalsCalibrationFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections = ActionPowerPedalsNeedsCalibrateToPowerPedalsCalibrationFragment(
            sensorId, productFamily)

        fun actionPowerPedalsNeedsCalibrateToPowerPedalsCrankLengthFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections = ActionPowerPedalsNeedsCalibrateToPowerPedalsCrankLengthFragment(
            sensorId, productFamily)
    }
}

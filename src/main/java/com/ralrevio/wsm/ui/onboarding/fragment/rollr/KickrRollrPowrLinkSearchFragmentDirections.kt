/*
 * Builds the navigation actions that lead out of the PowrLink search screen. Callers use the two
 * companion factories, which return the NavDirections interface and keep the data classes private.
 * Each data class pairs a fixed action id with a Bundle that is built from its fields each time
 * getArguments is called. The argument keys written here must match the names the destination
 * screens read back.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

/**
 * The private constructor means nothing creates an instance, so the companion factories are the
 * only entry point.
 */
class KickrRollrPowrLinkSearchFragmentDirections private constructor() {
    private data class ActionKickrRollrPowrLinkSearchToLocationPermissionsFragment(
        val showBluetoothRequest: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_kickr_rollr_powr_link_search_to_locationPermissionsFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // The flag is always written, even when it keeps its default of true.
                result.putBoolean("showBluetoothRequest", this.showBluetoothRequest)
                return result
            }
    }

    private data class ActionKickrRollrPowrLinkSearchToKickrRollrPowrLinkFoundFragment(
        val sensorId: Int = -1,
        val powrLinkSensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_kickr_rollr_powr_link_search_to_kickrRollrPowrLinkFoundFragment

        /**
         * Both ids are written even when they keep -1. productFamily uses the same
         * Parcelable-first check as the search screen's arguments, so a null value is stored under
         * its key rather than left out.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                result.putInt("powrLinkSensorId", this.powrLinkSensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Called with no argument, this passes true under showBluetoothRequest.
         */
        fun actionKickrRollrPowrLinkSearchToLocationPermissionsFragment(showBluetoothRequest: Boolean = true):
                NavDirections = ActionKickrRollrPowrLinkSearchToLocationPermissionsFragment(showBluetoothRequest)

        /**
         * productFamily has no default, so callers must pass it explicitly, even when it is null.
         */
        fun actionKickrRollrPowrLinkSearchToKickrRollrPowrLinkFoundFragment(
            sensorId: Int = -1,
            powrLinkSensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections = ActionKickrRollrPowrLinkSearchToKickrRollrPowrLinkFoundFragment(
            sensorId,
            powrLinkSensorId,
            productFamily
        )
    }
}

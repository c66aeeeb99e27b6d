/*
 * Builds the navigation action from the ecosystem screen to the device-ready screen, packing a
 * sensor id and an optional product family into the argument Bundle. Callers must go through the
 * companion factory, because both the outer class and the action class are private to construct.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.ecosystem

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrEcoSystemFragmentDirections private constructor() {
    private data class ActionKickrEcoSystemToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_eco_system_to_deviceReadyFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // The check runs on ProductFamily's class, not on the value, so a null productFamily
            // takes the same branch and is stored as a null entry under "productFamily".
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily",
                    this.productFamily as Parcelable?
                )
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily",
                    this.productFamily as Serializable?
                )
            } else {
                throw UnsupportedOperationException(
                    "${ProductFamily::class.java.name} must implement Parcelable or Serializable or must" +
                        " be an Enum."
                )
            }
            return result
        }
    }

    companion object {
        fun actionKickrEcoSystemToDeviceReadyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionKickrEcoSystemToDeviceReadyFragment(sensorId, productFamily)
    }
}

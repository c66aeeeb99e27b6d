/*
 * Builds the navigation step from the PowrLink description screen to the PowrLink search screen.
 * It packs the sensor id and product family into a NavDirections object, whose action id and
 * argument Bundle the navigation controller consumes.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class KickrRollrPowrLinkDescriptionFragmentDirections private constructor() {
    companion object {
        fun actionKickrRollrPowrLinkDescriptionToKickrRollrPowrLinkSearchFragment(
            sensorId: Int = -1, productFamily: ProductFamily?
        ): NavDirections = ActionKickrRollrPowrLinkDescriptionToKickrRollrPowrLinkSearchFragment(sensorId, productFamily)
    }

    private data class ActionKickrRollrPowrLinkDescriptionToKickrRollrPowrLinkSearchFragment(val sensorId: Int =
            -1, val productFamily: ProductFamily?) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_description_to_kickrRollrPowrLinkSearchFragment

        /**
         * Writes the keys the search screen's arguments read. sensorId is always put, even at its
         * -1 default, and productFamily is stored as Parcelable when the type allows it, otherwise
         * as Serializable.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}

/*
 * Converts the crank-length screen's navigation arguments between a typed object and a Bundle.
 * toBundle writes the two sensor ids and the product family under fixed string keys, and
 * fromBundle reads them back under those same keys, so a key renamed on one side would break the
 * round trip.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * Both sensor ids default to -1 when not given. productFamily has no default, so callers must pass
 * it, although null is accepted.
 */
data class KickrRollrPowrLinkCrankLengthFragmentArgs(
    val sensorId : Int = -1,
    val powrLinkSensorId : Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        // The branch depends only on the declared ProductFamily type, not on the value, so every
        // instance takes the same branch. A null productFamily is stored as a null entry under the
        // key.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkCrankLengthFragmentArgs {
            // The class loader is set before any read so that a stored Parcelable or Serializable
            // ProductFamily can be resolved when the bundle is unpacked.
            bundle.classLoader = KickrRollrPowrLinkCrankLengthFragmentArgs::class.java.classLoader
            val __sensorId : Int
            // An absent key yields -1, the same default the constructor uses, so an id of -1
            // survives a toBundle and fromBundle round trip unchanged.
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                __sensorId = -1
            }
            val __powrLinkeSensorId : Int
            if (bundle.containsKey("powrLinkSensorId")) {
                __powrLinkeSensorId = bundle.getInt("powrLinkSensorId")
            } else {
                __powrLinkeSensorId = -1
            }
            // Unlike the ids, productFamily must be present as a key. A key holding null passes
            // this check and yields a null productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
                !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            // The generic get is used because the value may have been written either as a
            // Parcelable or as a Serializable.
            val __productFamily = bundle.get("productFamily") as ProductFamily?
            return KickrRollrPowrLinkCrankLengthFragmentArgs(__sensorId, __powrLinkeSensorId, __productFamily)
        }
    }
}

/*
 * Converts the three navigation arguments of a calibration screen to and from an Android Bundle.
 * toBundle writes both sensor ids as ints and stores productFamily as Parcelable or Serializable,
 * depending on which of these ProductFamily implements. fromBundle reads the same keys back, using
 * -1 for a missing id and throwing when productFamily is absent. Because both methods share the
 * keys, a bundle from toBundle round-trips through fromBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrPowrLinkNeedsCalibrateFragmentArgs(
    val sensorId: Int = -1,
    val powrLinkSensorId: Int = -1,
    val productFamily: ProductFamily?,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        // The branch depends on the declared ProductFamily type, not the value, so a null
        // productFamily is still written under its key and later counts as present.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkNeedsCalibrateFragmentArgs {
            // Sets the class loader before any read so the stored ProductFamily value can be
            // unmarshalled with this app's classes.
            bundle.setClassLoader(KickrRollrPowrLinkNeedsCalibrateFragmentArgs::class.java.classLoader)
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                __sensorId = -1
            }
            val __powrLinkSensorId : Int
            if (bundle.containsKey("powrLinkSensorId")) {
                __powrLinkSensorId = bundle.getInt("powrLinkSensorId")
            } else {
                __powrLinkSensorId = -1
            }
            val __productFamily : ProductFamily?
            if (bundle.containsKey("productFamily")) {
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                        Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // The untyped get covers both the Parcelable and the Serializable form that
                    // toBundle may have written.
                    __productFamily = bundle.get("productFamily") as ProductFamily?
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return KickrRollrPowrLinkNeedsCalibrateFragmentArgs(__sensorId,
                    __powrLinkSensorId, __productFamily)
        }
    }
}

/*
 * Packs and unpacks the sensor id and product family navigation arguments for the device-ready
 * screen, which reads them through navArgs. toBundle and fromBundle share the "sensorId" and
 * "productFamily" keys. The family is written as a Parcelable or Serializable depending on what
 * ProductFamily implements at runtime. A missing family key is an error, while a missing id falls
 * back to -1.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * Here productFamily must be supplied but may be null, and sensorId defaults to -1.
 */
data class DeviceReadyFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Parcelable takes priority over Serializable when a type implements both.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else {
            if (!Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
		fun fromBundle(bundle: Bundle): DeviceReadyFragmentArgs {
            var sensorId: Int
            // The class loader must be set before reading so that Parcelable values can be
            // unmarshalled with the app's classes.
            bundle.classLoader = DeviceReadyFragmentArgs::class.java.classLoader
            sensorId = if (bundle.containsKey("sensorId")) {
                bundle.getInt("sensorId")
            } else {
                -1
            }
            // Only a missing key throws. A stored null passes this check and is returned as a null
            // family.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            } else if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                // One cast handles both storage forms, because bundle.get returns the stored
                // object unchanged.
                val productFamily: ProductFamily? = bundle.get("productFamily") as ProductFamily?
                return DeviceReadyFragmentArgs(
                    sensorId,
                    productFamily
                )
            } else {
                throw UnsupportedOperationException(
					ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
        }
    }
}

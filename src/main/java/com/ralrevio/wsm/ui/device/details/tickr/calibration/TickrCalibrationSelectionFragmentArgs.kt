/*
 * Holds the one sensor id the calibration selection screen needs. toBundle puts it into a Bundle
 * and fromBundle takes it back out, both under the key "sensorId".
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class TickrCalibrationSelectionFragmentArgs(
    val sensorId: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TickrCalibrationSelectionFragmentArgs {
            bundle.classLoader = TickrCalibrationSelectionFragmentArgs::class.java.classLoader
            val __sensorId : Int
            // Without this key the method throws, so it never returns getInt's default of 0. Every
            // caller must supply a sensor id.
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                throw IllegalArgumentException("Required argument \"sensorId\" is missing and does not have an android:defaultValue")
            }
            return TickrCalibrationSelectionFragmentArgs(__sensorId)
        }
    }
}

/*
 * Carries a sensor id and a calibration result between navigation destinations as two Int entries
 * in a Bundle. toBundle writes them and fromBundle reads them back under the keys "sensorId" and
 * "calibrationResult", so both sides must use the same key strings.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class TickrCalibrationResultFragmentArgs(
    val sensorId: Int,
    val calibrationResult: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("calibrationResult", this.calibrationResult)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TickrCalibrationResultFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = TickrCalibrationResultFragmentArgs::class.java.classLoader
            val __sensorId : Int
            // Both keys are required: a missing key throws IllegalArgumentException, so a missing
            // value is never replaced by getInt's default of 0.
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                throw IllegalArgumentException("Required argument \"sensorId\" is missing and does not have an android:defaultValue")
            }
            val __calibrationResult : Int
            if (bundle.containsKey("calibrationResult")) {
                __calibrationResult = bundle.getInt("calibrationResult")
            } else {
                throw IllegalArgumentException("Required argument \"calibrationResult\" is missing and does not have an android:defaultValue")
            }
            return TickrCalibrationResultFragmentArgs(__sensorId, __calibrationResult)
        }
    }
}

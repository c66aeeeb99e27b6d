/*
 * Converts the two integer navigation arguments, `sensorId` and `calibrationType`, between a
 * `Bundle` and a typed object. `toBundle` writes both under their own names. `fromBundle` reads
 * them back and throws `IllegalArgumentException` when either key is absent, because neither has a
 * default.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import androidx.navigation.NavArgs

data class TickrCalibrationFragmentArgs(
    val sensorId: Int,
    val calibrationType: Int
): NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("calibrationType", this.calibrationType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TickrCalibrationFragmentArgs {
            bundle.classLoader = TickrCalibrationFragmentArgs::class.java.classLoader
            val __sensorId : Int
            // The `containsKey` check is needed because `getInt` returns 0 for a missing key,
            // which could not be told apart from a real 0.
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                throw IllegalArgumentException("Required argument \"sensorId\" is missing and does not have an android:defaultValue")
            }
            val __calibrationType : Int
            if (bundle.containsKey("calibrationType")) {
                __calibrationType = bundle.getInt("calibrationType")
            } else {
                throw IllegalArgumentException("Required argument \"calibrationType\" is missing and does not have an android:defaultValue")
            }
            return TickrCalibrationFragmentArgs(__sensorId, __calibrationType)
        }
    }
}

/*
 * Builds the navigation action that leads from the calibration screen to the result screen. The
 * outer constructor is private, so the companion factory is the only entry point. The
 * `NavDirections` it returns supplies the action id and a bundle carrying `sensorId` and
 * `calibrationResult`.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class TickrCalibrationFragmentDirections private constructor() {
    private data class ActionTickrCalibrationToTickrCalibrationResultFragment(
        val sensorId: Int,
        val calibrationResult: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_tickrCalibration_to_tickrCalibrationResultFragment

        /**
         * These keys must match the argument names the result screen reads, such as
         * `calibrationResult`.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                result.putInt("calibrationResult", this.calibrationResult)
                return result
            }
    }

    companion object {
        fun actionTickrCalibrationToTickrCalibrationResultFragment(sensorId: Int,
                calibrationResult: Int): NavDirections =
                ActionTickrCalibrationToTickrCalibrationResultFragment(sensorId, calibrationResult)
    }
}

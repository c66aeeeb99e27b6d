/*
 * Builds the navigation action from calibration selection to the calibration screen, putting the
 * sensor id and the calibration type into a Bundle under "sensorId" and "calibrationType". Because
 * the constructor and the action class are private, the companion factory is the only way to get
 * this action.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class TickrCalibrationSelectionFragmentDirections private constructor() {
    companion object {
        fun actionTickrCalibrationSelectionToTickrCalibrationFragment(
            sensorId: Int,
            calibrationType: Int
        ): NavDirections = ActionTickrCalibrationSelectionToTickrCalibrationFragment(sensorId, calibrationType)
    }

    private data class ActionTickrCalibrationSelectionToTickrCalibrationFragment(
        val sensorId: Int,
        val calibrationType: Int
    ) : NavDirections {
        /**
         * This id must match an action in the navigation graph, or the controller cannot resolve
         * it.
         */
        override fun getActionId(): Int =
            R.id.action_tickrCalibrationSelection_to_tickrCalibrationFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                result.putInt("calibrationType", this.calibrationType)
                return result
            }
    }
}

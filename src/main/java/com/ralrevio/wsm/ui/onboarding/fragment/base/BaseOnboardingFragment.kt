/*
 * Base class for onboarding screens. Subclasses supply navigation actions, a sensor id and a
 * product family by overriding the open getters, which return null by default, and the shared
 * flows navigate only with what a subclass provides. It handles the device-ready activity result
 * and the exit-setup confirmation. When a firmware upgrade is running, the exit flow first asks
 * whether to cancel the upgrade. It also decides whether to show registration success by checking
 * the host OnboardingActivity's paired sensor list.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.base

import android.content.Intent
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdProfileManager
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.fragment.BaseFragment
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import java.util.Locale

abstract class BaseOnboardingFragment : BaseFragment() {

    open fun getDeviceReadyAction(): NavDirections? = null
    open fun getRegistrationSuccessAction(): NavDirections? = null
    open fun getKickrEcoSystemAction(): NavDirections? = null
    open fun getSensorId(): Int? = null
    open fun getProductFamily(): ProductFamily? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only DEVICE_READY_REQUEST is handled; result code 2 continues to device ready and any
        // other result closes the host activity.
        when (requestCode) {
            DEVICE_READY_REQUEST -> {
                if (resultCode == 2) {
                    navigateToDeviceReady()
                } else {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Both the sensor id and the product family must be supplied, although only the id is used;
     * the product family is only checked for null.
     */
    fun navigateToDeviceReady() {
        val sensorId = getSensorId()
        val productFamily = getProductFamily()
        if (sensorId == null || productFamily == null) {
            Log.e(TAG(), "navigateToDeviceReady no sensor id or product family")
            return
        }

        // Selects the profile for the sensor's preferred workout type; a missing sensor, workout
        // type or profile skips only this step, and navigation still follows.
        StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
            sensor.preferredCruxWorkoutType?.let {
                StdSensorProfileManager.get()
                        .getProfileForCruxWorkoutType(sensor, null, it)?.let { profile ->
                    StdProfileManager.get().selectProfile(profile)
                }
            }
        }

        // Navigates only when the subclass supplies an action and the view exists.
        getDeviceReadyAction()?.let {
            view?.findNavController()?.navigate(it)
        }
    }

    /**
     * Returns true when the exit dialog is shown directly, and false when the upgrade-cancel
     * prompt comes first; confirming that prompt cancels the upgrade on the sensor's processor and
     * then shows the exit dialog.
     */
    fun exitSensorSetup(sensorId: Int): Boolean {
        if (StdFwuManager.get().isFwuInProgress) {
            promptExitFwu(object : UserRequest.ConfirmationListener() {
                override fun onConfirmation() {
                    val sensor = StdSensorManager.get().getSensor(sensorId)
                    val processor = sensor?.getProcessor(
                            StdFirmwareUpgradeProcessor::class.java
                    )
                    processor?.cancelFwu()
                    checkExitSensorSetup(sensorId)
                }
            })
            return false
        }
        checkExitSensorSetup(sensorId)
        return true
    }

    fun checkExitSensorSetup(sensorId: Int) {
        // Without an attached context, no dialog is shown.
        val context = context ?: return
        val sensor = StdSensorManager.get().getSensor(sensorId)
        // The message names the sensor in upper case using the default locale, or the generic
        // device name when the id resolves to no sensor.
        val message = if (sensor != null) {
            getString(R.string.Exit_Setup_desc, sensor.displayName.uppercase(Locale.getDefault()))
        } else {
            Log.e(TAG(), "exitDeviceSetup current device id produces null sensor: $sensorId")
            getString(R.string.Exit_Setup_desc, getString(R.string.climb_device_name))
        }

        UserRequest.confirm(context, 0,
                R.string.Exit_Setup,
                message,
                R.string.EXIT,
                R.string.CANCEL,
                object : UserRequest.ConfirmationListener() {
                    override fun onConfirmation() {
                        // Looks the sensor up again when the user confirms. For a sensor that
                        // isKickr20 accepts, exit goes to registration success if any paired
                        // sensor is registered, otherwise to the ecosystem action. For any other
                        // sensor, the activity closes.
                        val sensor = StdSensorManager.get().getSensor(sensorId)
                        if (sensor != null && StdHardwareRevisionHelper.isKickr20(sensor)) {
                            if (checkShowRegistrationSuccess()) return
                            getKickrEcoSystemAction()?.let {
                                view?.findNavController()?.navigate(it)
                            }
                            return
                        }
                        activity?.finish()
                    }

                    // Dismissing leaves the user on the current screen.
                    override fun onDismiss() {}
                })
    }

    /**
     * Navigates to the registration success screen if it should be shown and returns whether it was.
     */
    protected fun checkShowRegistrationSuccess() =
            when {
                // Returns true even when no action is supplied or there is no view, so the caller
                // stops there either way.
                shouldShowRegistrationSuccess() -> {
                    getRegistrationSuccessAction()?.let {
                        view?.findNavController()?.navigate(it)
                    }
                    true
                }
                else -> false
            }

    /**
     * Returns true if there are sensors paired that are registered in the cloud.
     */
    protected fun shouldShowRegistrationSuccess() =
            when (activity) {
                is OnboardingActivity -> {
                    (activity as OnboardingActivity).pairedSensors
                            .filter {
                                -1 != StdCfgManager.get().getSensorCloudDeviceId(null, it)
                            }.isNotEmpty()

                }
                else -> false
            }

    /**
     * The dialog appears only when a context is attached; otherwise the listener is never called.
     */
    private fun promptExitFwu(confirmationListener: UserRequest.ConfirmationListener) {
        context?.let {
            UserRequest.confirm(it, R.drawable.ic_cogs,
                    R.string.Exit_Firmware_Upgrade,
                    R.string.Navigating_away_from_this_page_MORE,
                    R.string.Yes,
                    R.string.Cancel,
                    confirmationListener)
        }
    }

    companion object {
        /**
         * onActivityResult acts only on results returned under this request code.
         */
        private const val DEVICE_READY_REQUEST = 75
    }
}

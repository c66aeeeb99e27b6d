/*
 * Plugs OnboardingActivity into StdAppServiceManager as its activity class and turns each service
 * state into the text of the service notification.
 */
package com.ralrevio.wsm.manager

import android.content.Context

import com.ralrevio.support.R
import com.ralrevio.support.managers.StdAppServiceManager
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity

class WFAppServiceManager(context: Context) : StdAppServiceManager(context, OnboardingActivity::class.java) {

    override fun getNotifContentText(state: StdAppServiceManager.StdAppServiceState): CharSequence {
        // The when has no else branch, so adding a state to StdAppServiceState stops this from
        // compiling until that state is mapped. The strings come from the support module's R.
        return when (state) {
            StdAppServiceManager.StdAppServiceState.FWU_INSTALLING -> context.getString(R.string.Sensor_installing)
            StdAppServiceManager.StdAppServiceState.ONE_CONNECTING -> context.getString(R.string.Sensor_connecting)
            StdAppServiceManager.StdAppServiceState.ALL_CONNECTED -> context.getString(R.string.Sensor_connected)
            StdAppServiceManager.StdAppServiceState.WORKOUT_IN_PROGRESS -> context.getString(R.string.Workout_in_progress)
        }
    }

}

/*
 * Supplies the single argument-free navigation direction from the cloud log-in screen to the
 * forgot-password destination, through a companion factory.
 */
package com.ralrevio.wsm.ui.authentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class CloudLogInFragmentDirections private constructor() {
    companion object {
        fun actionCloudLoginToCloudForgotPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cloud_login_to_cloudForgotPasswordFragment)
    }
}

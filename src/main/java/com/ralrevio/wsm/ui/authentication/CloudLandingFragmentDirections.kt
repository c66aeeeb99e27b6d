/*
 * Builds argument-free navigation directions from the cloud landing screen to its log-in and
 * sign-up destinations. The private constructor leaves the companion factories as the only entry
 * points.
 */
package com.ralrevio.wsm.ui.authentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class CloudLandingFragmentDirections private constructor() {
    companion object {
        fun actionCloudLandingToCloudLogInFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cloud_landing_to_cloudLogInFragment)

        fun actionCloudLandingToCloudSignUpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cloud_landing_to_cloudSignUpFragment)
    }
}

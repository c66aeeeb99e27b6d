/*
 * Describes the one navigation from the body-dimensions screen to the results screen, pairing the
 * action id with a bundle that carries profileId under the same key the results side reads. The
 * private constructor blocks instantiation; callers use the companion factory, which hides the
 * concrete action behind NavDirections.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class BikeFitBodyDimensFragmentDirections private constructor() {
    private data class ActionBikeFitBodyDimensToBikeFitResultsFragment(
        val profileId: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_bike_fit_body_dimens_to_bikeFitResultsFragment
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("profileId", this.profileId)
            return result
        }
    }

    companion object {
        fun actionBikeFitBodyDimensToBikeFitResultsFragment(profileId: String?): NavDirections =
                ActionBikeFitBodyDimensToBikeFitResultsFragment(profileId)
    }
}

/*
 * Builds the navigation action from the pro-fit screen to the fit-results screen. The profile id
 * is the only argument carried.
 */
package com.ralrevio.wsm.ui.kickrbike.pro_fit

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class BikeProFitFragmentDirections private constructor() {
  private data class ActionBikeProFitFragmentToBikeFitResultsFragment(
    val profileId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_bikeProFitFragment_to_bikeFitResultsFragment

    /**
     * profileId is written even when null, so the "profileId" key is always present in the
     * arguments.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("profileId", this.profileId)
        return result
      }
  }

  companion object {
    fun actionBikeProFitFragmentToBikeFitResultsFragment(profileId: String?): NavDirections =
        ActionBikeProFitFragmentToBikeFitResultsFragment(profileId)
  }
}

/*
 * Builds the navigation action from the image-measure screen to the results screen, with an
 * optional profile id placed in its argument bundle.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class BikeFitImageMeasureFragmentDirections private constructor() {
  private data class ActionBikeFitImageMeasureToBikeFitResultsFragment(
    val profileId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_bike_fit_image_measure_to_bikeFitResultsFragment

    override fun getArguments(): Bundle {
          val result = Bundle()
          // A null profileId is still stored under this key, so the results screen always finds
          // the key, possibly with a null value.
          result.putString("profileId", this.profileId)
          return result
      }
  }

  companion object {
    fun actionBikeFitImageMeasureToBikeFitResultsFragment(profileId: String?): NavDirections =
        ActionBikeFitImageMeasureToBikeFitResultsFragment(profileId)
  }
}

/*
 * Builds the navigation actions that leave the bike fit image intro screen. One carries no
 * arguments; the other packs a profile id and a bike image path into a Bundle, keyed by name.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class BikeFitImageIntroFragmentDirections private constructor() {
  companion object {
    fun actionBikeFitImageIntroToPlaceholder(): NavDirections = ActionOnlyNavDirections(R.id.action_bike_fit_image_intro_to_placeholder)

    fun actionBikeFitImageIntroToBikeFitImageMeasureFragment(
      profileId: String?,
      bikeImagePath: String?
    ): NavDirections = ActionBikeFitImageIntroToBikeFitImageMeasureFragment(profileId, bikeImagePath)
  }

  private data class ActionBikeFitImageIntroToBikeFitImageMeasureFragment(
    public val profileId: String?,
    public val bikeImagePath: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_bike_fit_image_intro_to_bikeFitImageMeasureFragment

    /**
     * Both values are written even when null, so the receiving destination always finds both keys
     * present.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("profileId", this.profileId)
      result.putString("bikeImagePath", this.bikeImagePath)
      return result
    }
  }
}

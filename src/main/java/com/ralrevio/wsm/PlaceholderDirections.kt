/*
 * Supplies the NavDirections action toward the bike fit image intro destination; the constructor
 * is private, so callers go through the companion factory.
 */
package com.ralrevio.wsm

import android.os.Bundle

import androidx.navigation.NavDirections

class PlaceholderDirections private constructor() {
  private data class ActionPlaceholderToBikeFitImageIntroFragment(
    val profileId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_placeholder_to_bikeFitImageIntroFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // A null profile id is still stored under this key.
      result.putString("profileId", this.profileId)
      return result
    }
  }

  companion object {
    fun actionPlaceholderToBikeFitImageIntroFragment(profileId: String?): NavDirections =
        ActionPlaceholderToBikeFitImageIntroFragment(profileId)
  }
}

/*
 * Builds the NavDirections for the selector's three exits. Each private data class pairs a
 * navigation action id with a fresh Bundle of its arguments. The companion factories are the only
 * way to get instances, because the outer constructor is private and the classes are hidden behind
 * the NavDirections type. The receiving destinations read the arguments by the string keys used
 * here.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class FitWizardSelectorFragmentDirections private constructor() {
    private data class ActionFitWizardSelectorToBikeFitImageIntroFragment(
        val profileId: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_fit_wizard_selector_to_bikeFitImageIntroFragment

        /**
         * A new Bundle is built on each call, and a null profileId is stored as a present key with
         * a null value.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("profileId", this.profileId)
            return result
        }
    }

    private data class ActionFitWizardSelectorToBikeFitBodyDimensFragment(
        val profileId: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_fit_wizard_selector_to_bikeFitBodyDimensFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("profileId", this.profileId)
            return result
        }
    }

    /**
     * proFitType picks the pro-fit flow; the selector passes 0, 1 or 2.
     */
    private data class ActionFitWizardSelectorFragmentToBikeProFitFragment(
        val proFitType: Int,
        val profileId: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_fitWizardSelectorFragment_to_bikeProFitFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key names must match what the receiving destination reads, or that argument is
            // lost.
            result.putInt("proFitType", this.proFitType)
            result.putString("profileId", this.profileId)
            return result
        }
    }

    companion object {
        fun actionFitWizardSelectorToBikeFitImageIntroFragment(profileId: String?):
                NavDirections = ActionFitWizardSelectorToBikeFitImageIntroFragment(profileId)

        fun actionFitWizardSelectorToBikeFitBodyDimensFragment(profileId: String?):
                NavDirections = ActionFitWizardSelectorToBikeFitBodyDimensFragment(profileId)

        fun actionFitWizardSelectorFragmentToBikeProFitFragment(proFitType: Int, profileId: String?):
                NavDirections = ActionFitWizardSelectorFragmentToBikeProFitFragment(proFitType,
                profileId)
    }
}

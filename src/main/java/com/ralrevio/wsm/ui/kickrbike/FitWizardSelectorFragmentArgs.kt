/*
 * Holds the single nullable profileId argument and converts it to and from a Bundle under the key
 * "profileId".
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class FitWizardSelectorFragmentArgs(
    val profileId: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("profileId", this.profileId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FitWizardSelectorFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = FitWizardSelectorFragmentArgs::class.java.classLoader
            val __profileId : String?
            if (bundle.containsKey("profileId")) {
                __profileId = bundle.getString("profileId")
            } else {
                throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
            }
            return FitWizardSelectorFragmentArgs(__profileId)
        }
    }
}

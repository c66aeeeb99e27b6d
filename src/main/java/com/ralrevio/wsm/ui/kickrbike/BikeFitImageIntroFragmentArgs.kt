/*
 * Converts the nullable profileId argument to and from a Bundle, and fromBundle reads back what
 * toBundle writes under the same key.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavArgs

data class BikeFitImageIntroFragmentArgs(val profileId : String?): NavArgs {
    @SuppressLint("NewApi")
    fun toBundle() = Bundle().apply {
        putString("profileId", profileId)
    }
    companion object {
        @JvmStatic
        @SuppressLint("NewApi")
        fun fromBundle(bundle: Bundle): BikeFitImageIntroFragmentArgs {
            bundle.classLoader = BikeFitImageIntroFragmentArgs::class.java.classLoader
            val __profileId: String?
            if (bundle.containsKey("profileId")) {
                __profileId = bundle.getString("profileId")
            } else {
                throw IllegalArgumentException("Required argument \"profileId\" is missing and does not have an android:defaultValue")
            }
            return BikeFitImageIntroFragmentArgs(__profileId)
        }
    }
}

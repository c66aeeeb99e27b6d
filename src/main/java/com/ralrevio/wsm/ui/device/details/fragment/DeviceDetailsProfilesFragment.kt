/*
 * Shows a sensor's capability view and, when the sensor is paired to any workout profile, up to
 * four profile icons. refreshView refreshes the capabilities first, building them and wiring their
 * listener when create is true, and then shows or hides the profile container and fills the icons.
 * The binding exists only between onCreateView and onDestroyView, and every access goes through
 * binding?, so a refresh with no view does nothing. The capabilities listener leads to a brake
 * strength dialog whose value goes to the sensor's StdKickrCfgProcessor.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsProfilesFragmentBinding
import com.ralrevio.wsm.manager.WFProfileManager
import com.ralrevio.wsm.ui.view.DeviceDetailsCapabilitiesView

class DeviceDetailsProfilesFragment : BaseDeviceDetailsFragment() {

    private var binding: DeviceDetailsProfilesFragmentBinding? = null

    override fun TAG(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.binding = DeviceDetailsProfilesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; later refreshes see null and skip all view work.
        binding = null
    }

    // -------------------------------------------------------------------------------------------------

    override fun refreshView(stdSensor: StdSensor, create: Boolean) {
        refreshCapabilities(stdSensor, create)
        refreshProfilePairingViews(stdSensor)
    }

    // -------------------------------------------------------------------------------------------------

    private fun refreshCapabilities(stdSensor: StdSensor, create: Boolean) {
        if (create) {
            // A false or null result leaves the view's visibility as it was.
            val ok = binding?.ddpfSensorCapabilities?.createView(stdSensor) ?: false
            if (ok) {
                binding?.ddpfSensorCapabilities?.visibility = View.VISIBLE
            }
            // The listener captures this stdSensor, and refreshes with create false do not replace
            // it, so the dialog targets the sensor given at creation.
            binding?.ddpfSensorCapabilities?.listener =
                object : DeviceDetailsCapabilitiesView.DeviceDetailsCapabilitiesViewListener {
                    override fun onSetBrakeStrengthMenuClicked5Times() {
                        this@DeviceDetailsProfilesFragment.onSetBrakeStrengthMenuClicked5Times(stdSensor)
                    }
                }
        } else {
            binding?.ddpfSensorCapabilities?.refreshView(stdSensor)
        }
    }

    private fun refreshProfilePairingViews(stdSensor: StdSensor) {
        if (!StdSensorProfileManager.get().isPairedToAny(stdSensor)) {
            binding?.ddpfSensorWorkoutProfilesContainer?.visibility = View.GONE
        } else {
            binding?.ddpfSensorWorkoutProfilesContainer?.visibility = View.VISIBLE
            refreshWorkoutProfiles(stdSensor)
        }
    }

    private fun refreshWorkoutProfiles(stdSensor: StdSensor) {
        // The profiles are copied into a new ArrayList, so the indexing below works on that copy.
        val profileIds = ArrayList(StdSensorProfileManager.get().getProfiles(stdSensor))

        // The count is capped at MAX_PROFILES because the view has four icon slots.
        val size = profileIds.size.coerceAtMost(MAX_PROFILES)

        // Icons are filled from the last slot backwards; holds the last slot filled
        var lastSlot = -1

        if (size > 0) {
            for (i in 0 until size) {
                val profileId = profileIds[i]
                val icon = WFProfileManager.get().getProfileIconResourceForProfileId(profileId)
                // Profile i goes into slot 4 - i, so the first profile takes image4 and the fourth
                // takes image1. lastSlot ends as the 0-based index of the leftmost filled slot;
                // for example, 2 profiles leave lastSlot = 2 (image3).
                when (i) {
                    0 -> {
                        binding?.ddpfSensorWorkoutProfiles?.setImage4(icon)
                        binding?.ddpfSensorWorkoutProfiles?.setImage4Tint(R.color.textPrimaryLight)
                        lastSlot = 3
                    }
                    1 -> {
                        binding?.ddpfSensorWorkoutProfiles?.setImage3(icon)
                        binding?.ddpfSensorWorkoutProfiles?.setImage3Tint(R.color.textPrimaryLight)
                        lastSlot = 2
                    }
                    2 -> {
                        binding?.ddpfSensorWorkoutProfiles?.setImage2(icon)
                        binding?.ddpfSensorWorkoutProfiles?.setImage2Tint(R.color.textPrimaryLight)
                        lastSlot = 1
                    }
                    3 -> {
                        binding?.ddpfSensorWorkoutProfiles?.setImage1(icon)
                        binding?.ddpfSensorWorkoutProfiles?.setImage1Tint(R.color.textPrimaryLight)
                        lastSlot = 0
                    }
                }
            }
        }

        // Passes 0 to the slots left of the filled ones. With 2 profiles, lastSlot = 2 clears
        // image1 and image2. With 4 profiles, lastSlot = 0 and nothing is cleared. With no
        // profiles, lastSlot stays -1 and this block is skipped.
        if (lastSlot > 0 && size > 0) {
            for (i in 0 until lastSlot) {
                when (i) {
                    0 -> binding?.ddpfSensorWorkoutProfiles?.setImage1(0)
                    1 -> binding?.ddpfSensorWorkoutProfiles?.setImage2(0)
                    2 -> binding?.ddpfSensorWorkoutProfiles?.setImage3(0)
                    3 -> binding?.ddpfSensorWorkoutProfiles?.setImage4(0)
                }
            }
        }

        binding?.ddpfSensorWorkoutProfiles?.hideActionImageButton(true)
        binding?.ddpfSensorWorkoutProfiles?.setOnClickListener {

        }
    }

    // -------------------------------------------------------------------------------------------------

    private fun onSetBrakeStrengthMenuClicked5Times(stdSensor: StdSensor) {
        // When the fragment has no context there is nothing to show the dialog in, so the method
        // returns.
        val context = context ?: return
        UserRequest.requestDouble(
            context,
            0,
            R.string.device_details_item_brake_strength,
            R.string.device_details_item_brake_strength_dlg,
            null,
            null,
        ) { percent: Double ->
            if (percent <= 0) return@requestDouble

            // Input of zero or below has already returned. The factor is sent only if the sensor
            // has a StdKickrCfgProcessor; otherwise the input is dropped.
            val kickrCfgProcessor = stdSensor.getProcessor(StdKickrCfgProcessor::class.java)

            kickrCfgProcessor?.sendSetBrakeStrengthFactor(percent)
        }
    }

    // -------------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "DeviceDetailsStatusFragment"

        /**
         * Matches the four image slots filled in refreshWorkoutProfiles.
         */
        private const val MAX_PROFILES = 4
    }
}

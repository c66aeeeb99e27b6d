/*
 * Fills the Kickr bike profile settings screen from one stored profile and routes every user edit
 * back to the shared bike manager. The profile config is looked up by id from the manager
 * singleton. The shifting, braking, chainring, cassette and fit sections are each refreshed from
 * it and given a listener. Each listener captures the activity, the manager and the profile id,
 * and either writes a change to the manager or opens another screen. Shifting and braking are
 * skipped when their value is 0xFF, while the fit section also shows a tilt range read from the
 * sensor's advanced processor.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike

import android.app.Activity
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeProfileCfgLayoutBinding
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity
import com.ralrevio.wsm.ui.kickrbike.KickrBikeShiftingExplainedActivity
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeBrakingLayout
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeFitLayout
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeCassetteLayout
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeChainRingLayout
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeShiftingLayout

object KickrBikeProfileUIHelper {

    private const val TAG = "KickrBikeProfileUIHelper"

    /**
     * Returns early, with nothing refreshed, when the profile id is null or the manager has no
     * config for it. A null binding skips every view update, but the tilt limits are still read.
     * Calling this again replaces each section's listener instead of adding another.
     */
    fun refreshKickrBikeProfileViews(activity: Activity, binding: KickrBikeProfileCfgLayoutBinding?,
                                     sensor: StdSensor?, pId: String?) {
        if (pId == null) {
            Log.e(TAG, "refreshKickrBikeProfileViews profileId null")
            return
        }
        val kickrBikeManager: StdKickrBikeManager = StdKickrBikeManager.get()
        val profileCfg: CruxKickrBikeProfileCfg? = kickrBikeManager.getProfileCfg(pId)
        if (profileCfg == null) {
            Log.e(TAG, "refreshKickrBike no profileCfg")
            return
        }

        // The code treats 0xFF as a missing value and logs it as null; the shifting section is
        // then left as it was and gets no new listener.
        val shiftingCfgType = profileCfg.getShiftingCfgType()
        if (shiftingCfgType == 0xFF) {
            Log.e(TAG, "refreshKickrBike shiftingCfgType is null")
        } else {
            // The brake location is passed as read, without the 0xFF check that guards the braking
            // section below.
            binding?.kbpclShifting?.refreshView(shiftingCfgType, profileCfg.getBrakeLocation())
            if (binding != null) {
                binding.kbpclShifting.listener = object : UIKickrBikeShiftingLayout.OnShiftingBrakingLayoutClickListener {
                    override fun onShiftingInfoClick() {
                        KickrBikeShiftingExplainedActivity.launch(activity)
                    }

                    override fun onBrakingInfoClick() {}
                    override fun onShiftingTypeClick(shiftingType: Int) {
                        // Only the manager is updated here; this method does not redraw the
                        // shifting section after the change.
                        kickrBikeManager.setShiftingCfgType(pId, shiftingType)
                    }

                    override fun onBrakeLocationClick(brakeLocation: Int) {}
                }
            }
        }

        val brakeLocation = profileCfg.getBrakeLocation()
        if (brakeLocation == 0xFF) {
            Log.e(TAG, "refreshKickrBike brakeLocation is null")
        } else {
            binding?.kbpclBraking?.refreshView(brakeLocation)
            if (binding != null) {
                binding.kbpclBraking.listener = object : KickrBikeBrakingLayout.OnBrakingLayoutClickListener {
                    override fun onBrakingInfoClick() {
                        UserRequest.showMessage(activity, 0,
                                R.string.bike_config_shifting_braking_alert_title,
                                R.string.bike_config_shifting_braking_alert_message)
                    }

                    override fun onBrakeLocationClick(brakeLocation: Int) {
                        kickrBikeManager.setBrakeLocation(pId, brakeLocation)
                    }
                }
            }
        }
        // The flag is used the same way throughout: true for the chainring section and its
        // setters, false for the cassette section and its setters.
        val chainRingGearCfg: CruxBikeGearCfg = profileCfg.getGearCfg(true)

        // The shifting type is read again here with no 0xFF check, so the chainring section is
        // refreshed even when shifting was skipped above.
        binding?.kbpclChainring?.refreshView(chainRingGearCfg, profileCfg.getShiftingCfgType())
        if (binding != null) {
            binding.kbpclChainring.listener = object : UIKickrBikeChainRingLayout.OnChainRingLayoutClickListener {
                override fun onChainRingInfoClick() {
                    UserRequest.showMessage(activity, 0,
                            R.string.bike_config_chainring_unknown_info_alert_title,
                            R.string.bike_config_chainring_unknown_info_alert_message)
                }

                override fun onChainRingNumberClick(numChainRing: Int) {
                    kickrBikeManager.setGearCfgCount(pId, true, numChainRing)
                }

                override fun onChainRingToothCountChange(index: Int, toothCount: Int) {
                    kickrBikeManager.setGearCfgToothCount(pId, true, index, toothCount)
                }
            }
        }

        val cassetteGearCfg: CruxBikeGearCfg = profileCfg.getGearCfg(false)

        binding?.kbpclCassette?.refreshView(activity, cassetteGearCfg)
        if (binding != null) {
            binding.kbpclCassette.listener = object : UIKickrBikeCassetteLayout.OnCassetteLayoutClickListener {
                override fun onCassetteNumberClick(cogCount: Int) {
                    kickrBikeManager.setGearCfgCount(pId, false, cogCount)
                }

                override fun onCassetteCustomToothCountChange(index: Int, toothCount: Int) {
                    kickrBikeManager.setGearCfgToothCount(pId, false, index, toothCount)
                }

                // A null range is ignored, so no rear range is written to the manager.
                override fun onCassetteRangeClick(range: IntArray?) {
                    if (range != null) {
                        kickrBikeManager.setGearCfgRearRange(pId, range)
                    }
                }
            }
        }

        // The value stays null when there is no sensor, no advanced processor, or either limit is
        // missing, and the fit section then receives null.
        var tiltRange: String? = null

        val kickrAdvancedProcessor: StdKickrAdvancedProcessor? = sensor?.getProcessor(StdKickrAdvancedProcessor::class.java)
        if (kickrAdvancedProcessor != null) {
            val tiltLimitMinimum: Double? = kickrAdvancedProcessor.getTiltLimitMinimum()
            val tiltLimitMaximum: Double? = kickrAdvancedProcessor.getTiltLimitMaximum()

            if (tiltLimitMinimum != null && tiltLimitMaximum != null) {
                // Limits above 100 are reported in hundredths
                val minValue = if (Math.abs(tiltLimitMinimum) > 100) tiltLimitMinimum / 100 else tiltLimitMinimum
                val maxValue = if (tiltLimitMaximum > 100) tiltLimitMaximum / 100 else tiltLimitMaximum
                // Each bound is rounded to a whole number, and a literal plus sign goes before the
                // maximum, so -10 and 15 give "-10% - +15%".
                tiltRange = String.format(LocaleUtils.getDefault(), "%.0f%% - +%.0f%%", minValue, maxValue)
            }
        }

        binding?.kbpclFit?.setTiltRange(tiltRange)
        binding?.kbpclFit?.refreshView(activity, profileCfg.getDimensions())
        if (binding != null) {
            binding.kbpclFit.listener = object : KickrBikeFitLayout.OnFitLayoutClickListener {

                override fun onBikeFitCustomStemChange(isCustom: Boolean) {
                    kickrBikeManager.setDimensionsIsUsingCustomStem(pId, isCustom)
                }

                override fun onBikeFitCustomSeatPostChange(isCustom: Boolean) {
                    kickrBikeManager.setDimensionsIsUsingCustomSeatPost(pId, isCustom)
                }

                // Starting and redoing the fit both open the same wizard for this profile id.
                override fun onStartFitWizardClick() {
                    FitWizardSelectorActivity.launch(activity, pId)
                }

                override fun onRedoFitWizardClick() {
                    FitWizardSelectorActivity.launch(activity, pId)
                }

                override fun onHowToAdjustClick() {
                    BikeFitAdjustmentsActivity.launch(activity, pId)
                }

                // Switching edit mode redraws the fit section from the profileCfg captured when
                // this method ran, not from a new manager lookup.
                override fun onEditModeChange(isEditMode: Boolean) {
                    binding?.kbpclFit?.refreshView(activity, profileCfg.getDimensions())
                }

                // Each manual dimension edit goes straight to the manager under this profile id.
                override fun onBikeFitValueChange(dimension: Int, value: Float) {
                    kickrBikeManager.setDimensionsManual(pId, dimension, value)
                }

            }
        }
    }
}

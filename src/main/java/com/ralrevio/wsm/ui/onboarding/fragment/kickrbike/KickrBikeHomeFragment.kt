/*
 * Runs the setup home screen for the bike: three steps (assembly, fit wizard, pairing to the
 * phone), each shown either as done or as a call to action, plus live power, speed, cadence and
 * signal strength and editors for shifting, chainrings and cassette once a paired bike sensor
 * exists. StdKickrBikeManager supplies the profile, fit and gear settings. refreshView runs on
 * every resume; it sets texts, step visibility and every click or edit listener, then calls the
 * two data refresh methods. Poll ticks re-run refreshBikeProfileData, and the manager listener,
 * active between onStart and onStop, re-runs refreshBikeManagerData. Gear edits write back to the
 * manager for the profile id read when refreshView ran.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.navigation.findNavController

import com.ralrevio.common.datatypes.Rate
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdworkout.StdValue
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeHomeFragmentBinding
import com.ralrevio.wsm.model.ProductFamilyKickrBike
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity
import com.ralrevio.wsm.ui.kickrbike.KickrBikeShiftingExplainedActivity
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeCassetteLayout
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeChainRingLayout
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeShiftingLayout

import java.text.DecimalFormat

import kotlin.math.abs

/**
 * Inherits getBikeStdSensor, getSensorId and exitSensorSetup from KickrBikeOnboardingFragment;
 * which sections of the screen are visible depends on whether getBikeStdSensor returns a sensor.
 */
class KickrBikeHomeFragment : KickrBikeOnboardingFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses ?. so a poll tick or
     * manager callback that arrives after the view is gone does nothing.
     */
    private var binding: KickrBikeHomeFragmentBinding? = null

    /**
     * Both arguments are ignored; any profile change triggers a full redraw of the gear layouts.
     */
    private val mKickrBikeListener: StdKickrBikeManager.Listener = object : StdKickrBikeManager.Listener() {
        override fun onBikeProfileChanged(profileId: String, isSelected: Boolean) {
            refreshBikeManagerData()
        }
    }

    /**
     * Formatted tilt limits such as "-10% - +20%", or null when none are known. Written in
     * refreshBikeProfileData just before setupBikeDimensionsLayout reads it, and not reset while
     * the fit is incomplete.
     */
    private var tiltRange: String? = null

    override fun TAG(): String {
        return TAG
    }

    /**
     * Returning true asks the base class to poll; each tick arrives in onPoll and refreshes the
     * live sensor section.
     */
    override fun usePoller(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with attachToRoot false because the fragment manager attaches the root itself;
        // the binding is stored before the root is returned.
        return KickrBikeHomeFragmentBinding.inflate(inflater, container, false)
            .apply { binding = this }
            .root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only on recreation and restores the offset saved in onSaveInstanceState; a missing
        // key reads as 0, the top.
        savedInstanceState?.let {
            binding?.kbhfScrollView?.scrollTo(0, it.getInt(SAVED_STATE_SCROLL_POSITION))
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(R.string.Setup) + " " + getString(R.string.product_type_kickr_bike))
        // Rebuilds the whole screen on every resume, so step states reflect work done in screens
        // opened from here, such as assembly or the fit wizard.
        refreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves 0 when the view is already gone.
        outState.putInt(SAVED_STATE_SCROLL_POSITION, binding?.kbhfScrollView?.scrollY ?: 0)
    }

    override fun onStart() {
        super.onStart()
        // With no context the listener is not started, yet onStop still calls stop.
        context?.let {
            mKickrBikeListener.start(it)
        }
    }

    override fun onStop() {
        super.onStop()
        mKickrBikeListener.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items added by the activity or other fragments so only the sensor menu remains.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Exit is handled only when a bike sensor is known; otherwise this item, like every other
        // one, falls through to the default handling.
        if (itemId == R.id.sm_exit) {
            val stdSensor = getBikeStdSensor()
            if (stdSensor != null) {
                return exitSensorSetup(stdSensor.sensorId)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPoll() {
        refreshBikeProfileData()
    }

    /**
     * Redraws the shifting, chainring and cassette layouts from the selected profile. The boolean
     * passed to getGearCfg picks the chainring set (true) or the cassette set (false), matching
     * the setters used in refreshView.
     */
    fun refreshBikeManagerData() {
        val stdKickrBikeManager: StdKickrBikeManager = StdKickrBikeManager.get()
        val kickrBikeProfileCfg: CruxKickrBikeProfileCfg? = stdKickrBikeManager.selectedProfileCfg
        // With no selected profile the layouts keep whatever they showed before.
        if (kickrBikeProfileCfg == null) {
            Log.e(TAG, "refreshView BIKE profile cfg is null")
            return
        }
        binding?.kbhfShifting?.refreshView(
            kickrBikeProfileCfg.shiftingCfgType,
            kickrBikeProfileCfg.brakeLocation
        )
        binding?.kbhfChainring?.refreshView(
            kickrBikeProfileCfg.getGearCfg(true),
            kickrBikeProfileCfg.shiftingCfgType
        )
        // The cassette layout needs the activity; when there is none only the cassette redraw is
        // skipped.
        activity?.let {
            binding?.kbhfCassette?.refreshView(it, kickrBikeProfileCfg.getGearCfg(false))
        }
    }

    /**
     * Called on every poll tick and from refreshView. A missing profile id is treated as an empty
     * string, as in refreshView.
     */
    private fun refreshBikeProfileData() {
        // One-decimal pattern for speed, e.g. 36.04 becomes "36.0"; DecimalFormat uses the default
        // locale's separator and half-even rounding.
        val decimalFormat = DecimalFormat("0.0")
        val stdKickrBikeManager: StdKickrBikeManager = StdKickrBikeManager.get()
        val profileId: String = stdKickrBikeManager.selectedProfileId ?: ""
        val isBikeFitCompleted: Boolean = stdKickrBikeManager.isBikeFitCompleted(profileId)
        val yourBikeTitle = getString(
            R.string.bike_fit_wizard_your_BIKE_fit_titleX_android,
            getString(R.string.product_type_kickr_bike)
        )
        val bikeFitwizardTitle =
            getString(R.string.bike_setup_fit_wizard_numbered_title)
        // Fit state toggles three views together: the heading, the prompt image (shown while
        // incomplete) and the dimensions block (shown once complete).
        binding?.kbhfBikeFitTitle?.setText(if (isBikeFitCompleted) yourBikeTitle else bikeFitwizardTitle)
        binding?.kbhfFitImage?.setVisibility(if (isBikeFitCompleted) View.GONE else View.VISIBLE)
        binding?.kbhfBikeFitDimensionsLayout?.setVisibility(if (isBikeFitCompleted) View.VISIBLE else View.GONE)
        if (isBikeFitCompleted) {
            val dimensions: CruxKickrBikeDimensions? = stdKickrBikeManager.getDimensions(profileId)
            // tiltRange must be assigned before setupBikeDimensionsLayout runs, since that method
            // reads the field rather than an argument. If the profile has no dimensions, the block
            // keeps its previous text.
            tiltRange = getTiltRange(profileId)
            dimensions?.let {
                setupBikeDimensionsLayout(it)
            }
        }
        // Pairing section. With a sensor, the pair prompt is swapped for the paired panel and the
        // gear editors and Next are revealed.
        val stdSensor = getBikeStdSensor()
        if (stdSensor != null) {
            binding?.kbhfPairDescText?.setVisibility(View.GONE)
            binding?.kbhfPairPhoneButton?.setVisibility(View.GONE)
            binding?.kbhfPairImage?.setVisibility(View.GONE)
            binding?.kbhfPairPhoneLayoutPaired?.setVisibility(View.VISIBLE)
            binding?.kbhfPairCheckmark?.setVisibility(View.VISIBLE)
            binding?.kbhfPairRssi?.setVisibility(View.VISIBLE)
            binding?.kbhfNextLayout?.setVisibility(View.VISIBLE)
            binding?.kbhfShifting?.setVisibility(View.VISIBLE)
            binding?.kbhfChainring?.setVisibility(View.VISIBLE)
            binding?.kbhfCassette?.setVisibility(View.VISIBLE)
            binding?.kbhfShiftingDivider?.setVisibility(View.VISIBLE)
            binding?.kbhfChainringDivider?.setVisibility(View.VISIBLE)


            // Only a sensor paired to some profile counts; an unpaired one falls through to the
            // hidden state below, undoing the visibility just set.
            if (StdSensorProfileManager.get().isPairedToAny(stdSensor.connectionParamsSet)) {
                val powerData: StdValue? = stdSensor.getValue(CruxDefn.POWER_BIKE)
                val speedData: StdValue? = stdSensor.getValue(CruxDefn.SPEED_BIKE)
                val cadenceData: StdValue? = stdSensor.getValue(CruxDefn.CADENCE_BIKE)
                // While neither connecting nor connected, the live values and signal strength keep
                // what they last showed.
                if (stdSensor.getConnectionState()
                        .isConnecting || stdSensor.getConnectionState().isConnected
                ) {
                    val isUserMetric: Boolean =
                        StdCfgManager.get().isUserMetric_SpeedDistance()
                    if (isUserMetric) {
                        binding?.kbhfPairSpeedUnits?.setText(R.string.kph)
                    } else {
                        binding?.kbhfPairSpeedUnits?.setText(R.string.mph)
                    }
                    if (powerData != null) {
                        val dataValue = powerData.value
                        if (dataValue != null) {
                            // toInt truncates, e.g. 245.9 shows "245"; a null value and a null
                            // StdValue both show n/a.
                            binding?.kbhfPairPowerValue?.setText(dataValue.toInt().toString())
                        } else {
                            binding?.kbhfPairPowerValue?.setText(R.string.n_a)
                        }
                    } else {
                        binding?.kbhfPairPowerValue?.setText(R.string.n_a)
                    }
                    if (speedData != null) {
                        val dataValue = speedData.value
                        // The raw value is read as metres per second, e.g. 10.0 gives "36.0" kph
                        // or "22.4" mph.
                        if (dataValue != null) {
                            if (isUserMetric) {
                                binding?.kbhfPairSpeedValue?.setText(
                                    decimalFormat.format(
                                        Speed.fromMetersPerSecond(
                                            dataValue
                                        ).asKph()
                                    )
                                )
                            } else {
                                binding?.kbhfPairSpeedValue?.setText(
                                    decimalFormat.format(
                                        Speed.fromMetersPerSecond(
                                            dataValue
                                        ).asMph()
                                    )
                                )
                            }
                        } else {
                            binding?.kbhfPairSpeedValue?.setText(R.string.n_a)
                        }
                    } else {
                        binding?.kbhfPairSpeedValue?.setText(R.string.n_a)
                    }
                    if (cadenceData != null) {
                        val dataValue = cadenceData.value
                        if (dataValue != null) {
                            // Converted from events per second to per minute and truncated, e.g.
                            // 1.5 gives "90".
                            binding?.kbhfPairCadenceValue?.setText(
                                Rate.fromEventsPerSecond(
                                    dataValue
                                ).asEventsPerMinute().toInt().toString()
                            )
                        } else {
                            binding?.kbhfPairCadenceValue?.setText(R.string.n_a)
                        }
                    } else {
                        binding?.kbhfPairCadenceValue?.setText(R.string.n_a)
                    }
                    binding?.kbhfPairRssi?.setRssi(stdSensor.getRssi())
                }
                // Returning here skips the reset below, which would hide everything just shown.
                return
            }
        }
        // No sensor, or one not paired to any profile: show the pair prompt and hide the paired
        // panel, the gear editors and Next.
        binding?.kbhfPairDescText?.setVisibility(View.VISIBLE)
        binding?.kbhfPairPhoneButton?.setVisibility(View.VISIBLE)
        binding?.kbhfPairImage?.setVisibility(View.VISIBLE)
        binding?.kbhfPairPhoneLayoutPaired?.setVisibility(View.GONE)
        binding?.kbhfPairCheckmark?.setVisibility(View.GONE)
        binding?.kbhfPairRssi?.setVisibility(View.GONE)
        binding?.kbhfNextLayout?.setVisibility(View.GONE)
        binding?.kbhfShifting?.setVisibility(View.GONE)
        binding?.kbhfChainring?.setVisibility(View.GONE)
        binding?.kbhfCassette?.setVisibility(View.GONE)
        binding?.kbhfShiftingDivider?.setVisibility(View.GONE)
        binding?.kbhfChainringDivider?.setVisibility(View.GONE)
    }

    /**
     * Listeners are set anew on each call and replace earlier ones; they capture kickrBikeManager
     * and selectedProfileId as read here, so a profile selected later is used only after the next
     * refreshView.
     */
    private fun refreshView() {
        val sensor = getBikeStdSensor()
        val productTypeBike = resources.getString(R.string.product_type_kickr_bike)
        val kickrBikeManager = StdKickrBikeManager.get()

        val selectedProfileId = kickrBikeManager.getSelectedProfileId()
        var isAssembled: Boolean = kickrBikeManager.isBikeAssembleCompleted

        // A discovered bike sensor counts as assembled even if the manager has not recorded
        // assembly.
        if (sensor != null) {
            isAssembled = true
        }

        val isFitCompleted: Boolean = kickrBikeManager.isBikeFitCompleted(selectedProfileId ?: "")

        // The welcome block shows only while neither step is done; e.g. assembled but not fitted
        // already hides it.
        binding?.kbhfWelcomeLayout?.setVisibility(if (isAssembled || isFitCompleted) View.GONE else View.VISIBLE)
        binding?.kbhfWelcomeText
            ?.setText(getString(R.string.bike_onboarding_setup_titleX_android, productTypeBike))

        binding?.kbhfFitWizardDescText?.setVisibility(if (isFitCompleted) View.GONE else View.VISIBLE)
        binding?.kbhfFitWizardDescText?.setText(
            getString(
                R.string.bike_onboarding_setup_fit_wizard_descriptionX_android,
                productTypeBike
            )
        )
        // Each step shows either a checkmark and review button when done, or its image,
        // description and start button when not; the paired visibilities below must stay
        // complementary.
        binding?.kbhfAssembleCheckmark?.setVisibility(if (isAssembled) View.VISIBLE else View.GONE)
        binding?.kbhfAssembleButton
        binding?.kbhfFitWizardCheckmark?.setVisibility(if (isFitCompleted) View.VISIBLE else View.GONE)
        binding?.kbhfAssembleImage?.setVisibility(if (isAssembled) View.GONE else View.VISIBLE)
        binding?.kbhfAssembleDescriptionText?.setVisibility(if (isAssembled) View.GONE else View.VISIBLE)
        binding?.kbhfAssembleReviewButton?.setVisibility(if (isAssembled) View.VISIBLE else View.GONE)
        // Review and start both open the assembly screen.
        binding?.kbhfAssembleReviewButton?.setOnClickListener {
            val navController = binding?.root?.findNavController()
            val action =
                KickrBikeHomeFragmentDirections.actionKickrBikeHomeToKickrBikeAssemblyFragment()
            navController?.navigate(action)
        }
        binding?.kbhfAssembleButton?.setVisibility(if (isAssembled) View.GONE else View.VISIBLE)
        binding?.kbhfAssembleButton?.setOnClickListener {
            val navController = binding?.root?.findNavController()
            val action =
                KickrBikeHomeFragmentDirections.actionKickrBikeHomeToKickrBikeAssemblyFragment()
            navController?.navigate(action)
        }
        binding?.kbhfFitWizardReviewButton?.setVisibility(if (isFitCompleted) View.VISIBLE else View.GONE)
        binding?.kbhfFitWizardReviewButton?.setText(
            resources.getString(
                R.string.bike_setup_fit_wizard_reviewX_android,
                productTypeBike
            )
        )
        binding?.kbhfFitWizardReviewButton?.setOnClickListener {
            val navController = binding?.root?.findNavController()
            val action =
                KickrBikeHomeFragmentDirections.actionKickrBikeHomeToBikeFitResultsFragment(
                    null
                )
            navController?.navigate(action)
        }
        binding?.kbhfFitWizardButton?.setVisibility(if (isFitCompleted) View.GONE else View.VISIBLE)
        binding?.kbhfFitWizardButton?.setOnClickListener {
            FitWizardSelectorActivity.launch(
                activity, null
            )
        }
        // Next re-reads the sensor at click time and does nothing if it is gone; the button is
        // revealed only by refreshBikeProfileData's paired branch.
        binding?.kbhfNext?.setOnClickListener {
            val sensor = getBikeStdSensor()
            if (sensor != null) {
                val navController = binding?.root?.findNavController()
                val action =
                    KickrBikeHomeFragmentDirections.actionKickrBikeHomeToPairOtherDevicesFragment(
                        sensor.sensorId,
                        ProductFamilyKickrBike
                    )
                navController?.navigate(action)
            }
        }

        binding?.kbhfPairDescText
            ?.setText(
                resources.getString(
                    R.string.bike_setup_pair_to_phone_descriptionX_android,
                    productTypeBike
                )
            )

        binding?.kbhfPairPhoneButton?.setOnClickListener {
            val navController = binding?.root?.findNavController()
            val action =
                KickrBikeHomeFragmentDirections.actionKickrBikeHomeToDeviceSearchFragment(
                    ProductFamilyKickrBike
                )
            navController?.navigate(action)
        }
        // Brake location edits are skipped when no profile is selected; the other shifting,
        // chainring and cassette edits below use selectedProfileId!! and so assume a selected
        // profile.
        binding?.kbhfShifting?.listener = object :
            UIKickrBikeShiftingLayout.OnShiftingBrakingLayoutClickListener {
            override fun onBrakeLocationClick(newBrakeLocation: Int) {
                if (selectedProfileId != null) {
                    kickrBikeManager.setBrakeLocation(selectedProfileId, newBrakeLocation)
                }
            }

            override fun onBrakingInfoClick() {
                activity?.let {
                    UserRequest.showMessage(
                        it,
                        0,
                        R.string.bike_config_shifting_braking_alert_title,
                        R.string.bike_config_shifting_braking_alert_message
                    )
                }
            }

            override fun onShiftingInfoClick() {
                // Launches only while the fragment is still attached and has an activity.
                if (!this@KickrBikeHomeFragment.isDetached) {
                    activity?.let {
                        KickrBikeShiftingExplainedActivity.launch(it)
                    }
                }
            }

            override fun onShiftingTypeClick(newShiftingType: Int) {
                // Edits write only to the manager; the layouts redraw when refreshBikeManagerData
                // next runs, from the manager listener or the next resume.
                kickrBikeManager.setShiftingCfgType(selectedProfileId!!, newShiftingType)
            }
        }
        binding?.kbhfChainring?.listener = object :
            UIKickrBikeChainRingLayout.OnChainRingLayoutClickListener {
            override fun onChainRingInfoClick() {
                if (!this@KickrBikeHomeFragment.isDetached) {
                    activity?.let {
                        UserRequest.showMessage(
                            it,
                            0,
                            R.string.bike_config_chainring_unknown_info_alert_title,
                            R.string.bike_config_chainring_unknown_info_alert_message
                        )
                    }
                }
            }

            override fun onChainRingNumberClick(newChainRingCount: Int) {
                // true targets the chainrings; the cassette listener passes false to the same
                // setters.
                kickrBikeManager.setGearCfgCount(selectedProfileId!!, true, newChainRingCount)
            }

            override fun onChainRingToothCountChange(chainRingIndex: Int, newToothCount: Int) {
                kickrBikeManager.setGearCfgToothCount(
                    selectedProfileId!!,
                    true,
                    chainRingIndex,
                    newToothCount
                )
            }
        }
        binding?.kbhfCassette?.listener = object :
            UIKickrBikeCassetteLayout.OnCassetteLayoutClickListener {
            override fun onCassetteCustomToothCountChange(cassetteIndex: Int, newToothCount: Int) {
                kickrBikeManager.setGearCfgToothCount(
                    selectedProfileId!!,
                    false,
                    cassetteIndex,
                    newToothCount
                )
            }

            override fun onCassetteNumberClick(newCassetteCount: Int) {
                kickrBikeManager.setGearCfgCount(selectedProfileId!!, false, newCassetteCount)
            }

            // A null range from the layout is ignored.
            override fun onCassetteRangeClick(newRange: IntArray?) {
                if (newRange != null) {
                    kickrBikeManager.setGearCfgRearRange(selectedProfileId!!, newRange)
                }
            }
        }
        refreshBikeProfileData()
        refreshBikeManagerData()
    }

    /**
     * Length fields are divided by 10 as Floats and printed with toString, e.g. a seatPostMm of
     * 725 shows "72.5" and 700 shows "70.0".
     */
    private fun setupBikeDimensionsLayout(dimensions: CruxKickrBikeDimensions) {
        // Indexed by dimensions.frame: 0 gives 'A', 2 gives 'C', 14 gives 'O', so the frame value
        // must lie in 0..14.
        val standOverMap = charArrayOf(
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O'
        )
        binding?.kbhfFitStandoverHeight?.setText(
            getString(
                R.string.bike_setup_fit_wizard_standover_heightX_android,
                standOverMap[dimensions.frame]
            )
        )
        val saddleHeight = (dimensions.seatPostMm / 10f).toString()
        binding?.kbhfFitSaddleHeight?.setText(
            getString(
                R.string.bike_setup_fit_wizard_saddle_heightX_android,
                saddleHeight
            )
        )
        val setback = (dimensions.setbackMm / 10f).toString()
        binding?.kbhfFitSetback?.setText(
            getString(
                R.string.bike_setup_fit_wizard_setbackX_android,
                setback
            )
        )
        val reach = (dimensions.reachMm / 10f).toString()
        binding?.kbhfFitReach?.setText(getString(R.string.bike_setup_fit_wizard_reachX_android, reach))
        val stack = (dimensions.stackMm / 10f).toString()
        binding?.kbhfFitStack?.setText(getString(R.string.bike_setup_fit_wizard_stackX_android, stack))
        // Passed as a Double, so formatDecimal takes its %s branch, e.g. 172.5 shows "172.5" and
        // 170 shows "170.0".
        val crankLength = formatDecimal(dimensions.crankLengthMm.toDouble())
        binding?.kbhfFitCrankLength?.setText(
            getString(
                R.string.bike_setup_fit_wizard_crankX_android,
                crankLength
            )
        )
        // With no known tilt range, both the value and its description are hidden.
        if (tiltRange == null) {
            binding?.kbhfFitTiltRange?.setVisibility(View.GONE)
            binding?.kbhfFitTiltRangeDescription?.setVisibility(View.GONE)
        } else {
            val tiltText =
                getString(R.string.bike_settings_Fit_tilt_range) + ": " + tiltRange
            binding?.kbhfFitTiltRange?.setText(tiltText)
            binding?.kbhfFitTiltRange?.setVisibility(View.VISIBLE)
            binding?.kbhfFitTiltRangeDescription?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Prefers the limits stored in the profile and falls back to the live sensor's advanced
     * processor; each fallback step that finds nothing logs and returns null.
     */
    private fun getTiltRange(profileId: String): String? {
        val manager: StdKickrBikeManager = StdKickrBikeManager.get()
        val profileCfg: CruxKickrBikeProfileCfg? = manager.getProfileCfg(profileId)
        if (profileCfg != null) {
            val dimensions = profileCfg.dimensions
            val tiltLimitMin = dimensions.tiltLimitMinPerc
            val tiltLimitMax = dimensions.tiltLimitMaxPerc
            // Both stored limits must be non-zero; a zero on either side falls through to the
            // sensor. E.g. -10.4 and 20.0 format as "-10% - +20%", with a literal + only before
            // the maximum.
            if (tiltLimitMin != 0f && tiltLimitMax != 0f) {
                return String.format(
                    LocaleUtils.getDefault(),
                    "%.0f%% - +%.0f%%",
                    tiltLimitMin,
                    tiltLimitMax
                )
            }
        }
        // Sensor fallback: the id must resolve to a sensor whose product type is the bike and
        // which has an advanced processor.
        val sensorId = this.getSensorId()
        if (sensorId == null) {
            Log.e(TAG, "getTiltRange sensor id is null")
            return null
        }
        val stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "getTiltRange stdSensor is null")
            return null
        }
        if (!stdSensor.getProductType().isKickrBike) {
            Log.e(TAG, "getTiltRange not Bike")
            return null
        }
        val processor = stdSensor.getProcessor(
            StdKickrAdvancedProcessor::class.java
        )
        if (processor == null) {
            Log.e(TAG, "getTiltRange stdKickrAdvancedProcessor is null")
            return null
        }
        var tiltLimitMin = processor.tiltLimitMinimum
        var tiltLimitMax = processor.tiltLimitMaximum
        if (tiltLimitMin == null || tiltLimitMax == null) {
            Log.i(
                TAG,
                "getTiltRange tilt value not set",
                tiltLimitMin,
                tiltLimitMax
            )
            return null
        }
        // Values above 100 are reported multiplied by 100
        if (abs(tiltLimitMin) > 100) {
            tiltLimitMin /= 100.0
        }
        if (tiltLimitMax > 100) {
            tiltLimitMax /= 100.0
        }
        return String.format(
            LocaleUtils.getDefault(),
            "%.0f%% - +%.0f%%",
            tiltLimitMin,
            tiltLimitMax
        )
    }

    /**
     * Longs print as plain integers in the default locale; anything else, Doubles and null
     * included, goes through %s, e.g. 172.5 as "172.5" and null as "null".
     */
    private fun formatDecimal(value: Number?): String {
        val locale = LocaleUtils.getDefault()
        return when (value) {
            is Long -> String.format(locale, "%d", value)
            else -> String.format("%s", value)
        }
    }

    /**
     * TAG is also returned by TAG() for the base class; the key names the scroll offset in the
     * saved-state Bundle.
     */
    companion object {
        private const val TAG = "KickrBikeHomeFragment"
        private const val SAVED_STATE_SCROLL_POSITION = "scroll_position"
    }
}

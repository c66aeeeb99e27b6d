/*
 * Runs the firmware-update step of sensor onboarding. It finds the sensor from the navigation
 * arguments, shows whether its firmware is current or needs an update, and starts, follows or
 * skips the update through the shared StdFwuManager singleton. Progress arrives two ways: through
 * the listener callbacks, which are live only between onStart and onStop, and through the
 * base-class poller, which calls the no-argument refreshView. A result that finished while the
 * screen was away is replayed in onResume from getPreviousFwuData. The firmwareVersion and
 * isOtherSensors fields carry state between refreshView, the click handlers and exitFwuFragment,
 * which picks the next screen from the product type or finishes the activity.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.fwu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.OnboardingFwuFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.WFProductTypeResources

/**
 * Declared open, and getPowrLinkAssemblyAction is open, so a subclass can change where the
 * left-pedal flow goes after this step.
 */
open class OnboardingFwuFragment: BaseOnboardingFragment() {
    companion object {
        private const val TAG = "OnboardingFwuFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through ?. and
     * does nothing when the view is gone.
     */
    private var binding: OnboardingFwuFragmentBinding? = null

    /**
     * Filled by refreshView only while it is still null: with the recommended version when an
     * update is required, otherwise with the current one. It is never reset, so the first value
     * sticks for the fragment's life. It is what startFwu receives and what the description text
     * shows.
     */
    private var firmwareVersion: String? = null
    /**
     * Set in onViewCreated. It is true when the product is not a KICKR (isKickr(true)), not a
     * TICKR, not a HEADWIND and not a left power pedal. Such sensors finish the activity on exit
     * and get the finish-setup button labels. If onViewCreated returns early it stays false.
     */
    private var isOtherSensors = false

    /**
     * Forwards manager events to the refresh methods. It is registered in onStart and stopped in
     * onStop, so events that arrive while the fragment is stopped are only seen later through
     * getPreviousFwuData.
     */
    private val mFwuListener: StdFwuManager.Listener = object : StdFwuManager.Listener() {
        override fun onFwuStateChange(sensorId: Int, productType: ProductType, fwuManagerState: Int) {
            refreshView(sensorId, productType, fwuManagerState)
        }

        override fun onFwuInstallProgress(sensorId: Int, productType: ProductType, progress: Int) {
            // Install progress is drawn by forcing state 6, the determinate-bar branch of
            // refreshView, with the reported percentage.
            refreshView(sensorId, productType, 6, progress)
        }

        override fun onFwuSuccess(sensorId: Int, productType: ProductType, firmwareVersion: String?, numberUpdates: Int,
                                  originalId: Any?, originalAppToken: String?) {
            // numberUpdates above 1 is passed as the second argument of getProductPhotoRes, the
            // same slot that onViewCreated fills with the right pedal's paired flag.
            refreshViewSuccess(productType, firmwareVersion, numberUpdates > 1)
        }

        override fun onFwuFailed(sensorId: Int, productType: ProductType, result: Int, numberUpdates: Int,
                                 originalId: Any?, originalAppToken: String?) {
            refreshViewFail(productType, result, numberUpdates > 1)
        }
    }

    private val args: OnboardingFwuFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the exit item can never appear.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = OnboardingFwuFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stdSensorManager = StdSensorManager.get()
        val stdSensor = stdSensorManager.getSensor(getSensorId())
        // Returning here skips wiring both buttons and the first refreshView, so clicks do nothing
        // until a later view creation.
        if (stdSensor == null) {
            Log.e(TAG, "refreshView stdSensor is null")
            return
        }

        val pt = stdSensor.productType

        // Stays null when no right pedal is among the remote-only sensors, for example for any
        // non-pedal product. This gives getProductPhotoRes a third case besides paired and
        // unpaired.
        var rightPaired: Boolean? = null
        // Only the first right-pedal match is used.
        for (rs in stdSensor.getRemoteOnlySensors(false)) {
            if (rs.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                rightPaired = rs.isPaired
                break
            }
        }

        binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(pt, rightPaired))

        // Example: a HEADWIND gives false and is routed by product in exitFwuFragment. A product
        // outside these four checks gives true, and leaving finishes the activity.
        isOtherSensors = !(pt.isKickr(true) || pt.isTickr || (pt == ProductType.WAHOO_HEADWIND) || (pt == ProductType.WAHOO_POWER_PEDALS_LEFT))

        val stdFwuManager = StdFwuManager.get()

        // While an update runs, Skip first asks for confirmation. Only the SKIP choice cancels the
        // update and exits; the UPDATE choice leaves the update running. With no update running it
        // exits at once.
        binding?.ofwufSkip?.setOnClickListener {
            val fwuInProgress = stdFwuManager.isFwuInProgress
            if (fwuInProgress) {
                activity?.also { activity ->
                    UserRequest.confirm(activity, 0, R.string.fwu_Skip_Firmware_Update_question,
                        resources.getString(R.string.fwu_To_update_later_go_to_Settings_Sensors_SensorName_android, stdSensor.displayName),
                        R.string.SKIP, R.string.UPDATE,
                        object : UserRequest.ConfirmationListener() {
                            override fun onConfirmation() {
                                stdFwuManager.cancelFwu()
                                exitFwuFragment()
                            }
                        })
                }
            } else {
                exitFwuFragment()
            }
        }

        binding?.ofwufInstallUpdate?.setOnClickListener {
            // For left pedals the handler combines two checks: whether the left sensor has a
            // recommended version, and whether the right pedal requires an upgrade. Both true
            // starts with the right pedal's id and true. Only the left starts the single-sensor
            // overload. Only the right starts with the right id and false. Neither only logs.
            if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                var stdRemoteSensor: StdRemoteSensor? = null
                // This lookup passes true to getRemoteOnlySensors, while the lookups in
                // onViewCreated and refreshView pass false.
                for (rs in stdSensor.getRemoteOnlySensors(true)) {
                    if (rs.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                        stdRemoteSensor = rs
                        break
                    }
                }
                // With no right pedal found, the click returns without starting anything.
                if (stdRemoteSensor == null) {
                    Log.e(TAG, "onClick UPDATE FIRMWARE don't know the mode yet.. shouldn't be able to click update")
                    return@setOnClickListener
                }

                val pedalsHaveRecommendedFw = stdSensor.recommendedFirmwareVersion != null
                val rightPedalNeedsUpdate = stdRemoteSensor.isFirmwareUpgradeRequired

                if (pedalsHaveRecommendedFw && rightPedalNeedsUpdate) {
                    // update both left and right
                    stdFwuManager.startFwu(getSensorId(), stdRemoteSensor.getRemoteSensorId(), true, firmwareVersion)
                } else if (pedalsHaveRecommendedFw) {
                    // just update left
                    stdFwuManager.startFwu(getSensorId(), firmwareVersion)
                } else if (rightPedalNeedsUpdate) {
                    // just update right
                    stdFwuManager.startFwu(getSensorId(), stdRemoteSensor.getRemoteSensorId(), false, firmwareVersion)
                } else {
                    // neither need an update
                    Log.e(TAG, "onClick UPDATE FIRMWARE neither left or right pedal requires an update")
                }
            } else {
                // Other products update only the sensor itself, with the version chosen by
                // refreshView. It is still null if refreshView has not yet reached its version
                // comparison.
                stdFwuManager.startFwu(getSensorId(), firmwareVersion)
            }
        }

        // A stored result would make refreshView skip its check branch and make onResume replay an
        // old outcome. Clearing it here lets the screen start from a fresh check.
        stdFwuManager.clearPreviousFwuData()

        refreshView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Removes any items already in the menu. The exit item is added back only while
        // canCancelFwu is true.
        menu.clear()

        val stdFwuManager = StdFwuManager.get()
        if (stdFwuManager.canCancelFwu()) {
            inflater.inflate(R.menu.sensor_menu, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item leaves the whole sensor setup through exitSensorSetup, not just this step.
        if (item.itemId == R.id.sm_exit) {
            exitSensorSetup(getSensorId())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The title uses the sensor name, or stays blank when the sensor id is unknown.
        activity?.let { activity ->
            val stdSensorManager = StdSensorManager.get()
            val stdSensor = stdSensorManager.getSensor(getSensorId())
            activity.title = stdSensor?.name ?: ""
        }

        val stdFwuManager = StdFwuManager.get()
        // A stored result redraws the success or failure screen. Without one, a running update is
        // redrawn at its current state and progress so the screen catches up after resuming.
        val fwuResultData = stdFwuManager.getPreviousFwuData()
        if (fwuResultData != null) {
            val pt = fwuResultData.getProductType()
            val result = fwuResultData.getResult()
            // result 0 means the update succeeded
            if (result == 0) {
                refreshViewSuccess(pt, fwuResultData.getFirmwareVersion(), fwuResultData.getNumberUpdates() > 1)
            } else {
                refreshViewFail(pt, result, fwuResultData.getNumberUpdates() > 1)
            }
        } else {
            val fwuInProgress = stdFwuManager.isFwuInProgress
            if (fwuInProgress) {
                // The !! assumes the manager always has an active product type while
                // isFwuInProgress is true. It throws if that ever fails to hold.
                refreshView(stdFwuManager.activeSensorId, stdFwuManager.activeProductType!!, stdFwuManager.fwuManagerState, stdFwuManager.progressPercent)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val activity = this@OnboardingFwuFragment.activity
        // The listener needs the activity to start. Without one it is not registered, and only the
        // poller updates the screen.
        if (activity == null || isDetached) {
            Log.e(TAG, "onStart activity is null or fragment detached")
            return
        }
        mFwuListener.start(activity)
    }

    override fun onStop() {
        super.onStop()

        // The listener is stopped first, and then cancelFwu is called every time the fragment
        // stops, including when the app goes to the background.
        mFwuListener.stop()

        val stdFwuManager = StdFwuManager.get()
        stdFwuManager.cancelFwu()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the views after the view is destroyed. Later listener or poll refreshes then
        // touch nothing.
        binding = null
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Called by the base-class poller because usePoller returns true. It re-runs the check path so
     * the screen moves from pairing to checking to the result as the sensor reports data.
     */
    override fun onPoll() {
        refreshView()
    }

    /**
     * The sensor id and product family come from the navigation arguments and are passed on to
     * every outgoing navigation action.
     */
    override fun getSensorId() = args.sensorId

    override fun getProductFamily() = args.productFamily

    override fun getDeviceReadyAction() =
        OnboardingFwuFragmentDirections.actionOnboardingFwuToDeviceReadyFragment(getSensorId(), getProductFamily())

    override fun getRegistrationSuccessAction() =
        OnboardingFwuFragmentDirections.actionOnboardingFwuToRegistrationSuccessFragment(getSensorId(), getProductFamily())

    open fun getPowrLinkAssemblyAction() =
        OnboardingFwuFragmentDirections.actionOnboardingFwuToPowerPedalsAssemblyFragment(getSensorId(), getProductFamily())

    /**
     * Chooses where onboarding goes after this step. KICKR BIKE and BIKE JR press back three
     * times. HEADWIND opens its instructions. Other KICKRs (isKickr(false)) go to
     * pair-other-devices if the hardware is a KICKR 2.0, to choosing a power meter for ROLLR, and
     * otherwise to spindown. TICKRs other than TICKR FIT open the LED tutorial. Left pedals use
     * getPowrLinkAssemblyAction.
     */
    fun exitFwuFragment() {
        // Sensors outside the onboarding families end setup by closing the whole activity.
        if (isOtherSensors) {
            activity?.finish()
        } else {
            val stdSensor = StdSensorManager.get().getSensor(getSensorId())
            if (stdSensor != null) {
                val pt = stdSensor.productType
                // These products go back three screens in a row instead of navigating forward.
                if (pt == ProductType.WAHOO_KICKR_BIKE || pt == ProductType.WAHOO_KICKR_BIKE_JR) {
                    activity?.onBackPressed()
                    activity?.onBackPressed()
                    activity?.onBackPressed()
                } else if (pt == ProductType.WAHOO_HEADWIND) {
                    binding?.root?.findNavController()?.navigate(
                        OnboardingFwuFragmentDirections.actionOnboardingFwuToHeadwindInstructionsFragment(getSensorId(), getProductFamily())
                    )
                } else if (pt.isKickr(false)) {
                    if (StdHardwareRevisionHelper.isKickr20(stdSensor!!)) {
                        binding?.root?.findNavController()?.navigate(
                            OnboardingFwuFragmentDirections.actionOnboardingFwuToPairOtherDevicesFragment(getSensorId(), getProductFamily())
                        )
                    } else if (pt == ProductType.WAHOO_KICKR_ROLLR) {
                        binding?.root?.findNavController()?.navigate(
                            OnboardingFwuFragmentDirections.actionOnboardingFwuToKickrRollrChoosePowerMeterFragment(getSensorId(), getProductFamily())
                        )
                    } else {
                        binding?.root?.findNavController()?.navigate(
                            OnboardingFwuFragmentDirections.actionOnboardingFwuToSpindownInstructionsFragment(getSensorId(), getProductFamily())
                        )
                    }
                } else if (pt.isTickr && pt != ProductType.WAHOO_TICKR_FIT) {
                    binding?.root?.findNavController()?.navigate(
                        OnboardingFwuFragmentDirections.actionOnboardingFwuToTickr2LedTutorialFragment(getSensorId(), getProductFamily())
                    )
                } else if (pt == ProductType.WAHOO_POWER_PEDALS_LEFT)  {
                    binding?.root?.findNavController()?.navigate(getPowrLinkAssemblyAction())
                } else if (checkShowRegistrationSuccess()) {

                } else {
                    // Reached only when checkShowRegistrationSuccess returned false. When it
                    // returns true, this method does nothing further itself.
                    navigateToDeviceReady()
                }
            } else {
                // An unknown sensor gets the same fallback as an unmatched product type.
                if (checkShowRegistrationSuccess()) {

                } else {
                    navigateToDeviceReady()
                }
            }
        }
    }

    override fun usePoller(): Boolean {
        return true
    }

    /**
     * Builds the firmware-check screen only when no update is running and no result is stored. In
     * that case it shows pairing, checking, or the result of comparing versions. In every other
     * case it only refreshes whether Skip is enabled.
     */
    private fun refreshView() {
        val activity = this@OnboardingFwuFragment.activity
        if (activity == null || isDetached) {
            Log.e(TAG, "refreshView activity is null or detached")
            return
        }

        val stdSensor = StdSensorManager.get().getSensor(getSensorId())
        if (stdSensor == null) {
            Log.e(TAG, "refreshView stdSensor is null")
            return
        }

        val stdFwuManager = StdFwuManager.get()

        val fwuInProgress = stdFwuManager.isFwuInProgress
        val fwuResultData = stdFwuManager.getPreviousFwuData()

        if (!fwuInProgress && fwuResultData == null) {
            // This early return, like the partial one below, skips the final enable line, so Skip
            // keeps its previous enabled state while the sensor is not connected.
            if (!stdSensor.isConnected) {
                binding?.ofwufDescText?.setText(R.string.Pairing_to_sensor___)
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufCheckingProgressDeterminate?.visibility = View.GONE

                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSkip?.setText(if (isOtherSensors) R.string.SKIP_FINISH_SETUP else R.string.SKIP)

                return
            }

            val stdFwuProcessor = stdSensor.getProcessor(StdFirmwareUpgradeProcessor::class.java)
            val stdFvProcessor = stdSensor.getProcessor(StdFirmwareVersionProcessor::class.java)
            // Partial means the data needed to decide is not in yet: the version processor is
            // missing, reports no versions, or the upgrade processor is missing.
            var isPartial = stdFvProcessor == null || stdFvProcessor.getFirmwareVersions().isEmpty() || stdFwuProcessor == null

            var stdRemoteSensor: StdRemoteSensor? = null

            if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                // Iterates over a copy, so changes to the sensor's remote list during the loop do
                // not affect it.
                for (rs in ArrayList(stdSensor.getRemoteOnlySensors(false))) {
                    if (rs.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                        stdRemoteSensor = rs
                        break
                    }
                }
                // A left pedal with no right pedal known yet always stays in the checking state.
                if (stdRemoteSensor == null) {
                    isPartial = true
                } else {
                    isPartial = stdFvProcessor == null || stdFvProcessor.getFirmwareVersions().isEmpty() || stdFwuProcessor == null
                    // The right pedal only holds up the check when it is paired. For example, a
                    // paired but disconnected right pedal, or one with no versions, keeps the
                    // spinner showing. An unpaired right pedal does not.
                    if (stdRemoteSensor.isPaired) {
                        isPartial = isPartial || !stdRemoteSensor.connectionState.isConnected || stdRemoteSensor.firmwareVersions.size < 1
                    }
                }
            }

            if (isPartial) {
                binding?.ofwufDescText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.visibility = View.INVISIBLE
                binding?.ofwufDescText?.setText(R.string.Checking_firmware_version___)
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufCheckingProgressDeterminate?.visibility = View.GONE
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSkip?.setText(if (isOtherSensors) R.string.SKIP_FINISH_SETUP else R.string.SKIP)

                var partialRemoteRightPairedFlag: Boolean? = null
                if (stdRemoteSensor != null) {
                    partialRemoteRightPairedFlag = stdRemoteSensor.isPaired
                }

                // Passes the right pedal's paired flag, which is null for non-pedal sensors,
                // matching the image chosen in onViewCreated.
                binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(stdSensor.productType, partialRemoteRightPairedFlag))

                binding?.ofwufSkip?.isEnabled = stdFwuManager.canCancelFwu()
                return
            }

            // If the left sensor has no recommended version, the right pedal's recommended name is
            // used instead.
            var leftRecommendedFw = stdFvProcessor?.recommendedVersion
            if (stdRemoteSensor != null && leftRecommendedFw == null) {
                leftRecommendedFw = stdRemoteSensor.recommendedVersionName
            }
            val leftCurrentFw = stdFvProcessor?.currentVersion

            binding?.ofwufCheckingProgressIndeterminate?.visibility = View.GONE
            binding?.ofwufCheckingProgressDeterminate?.visibility = View.GONE
            binding?.ofwufTitleText?.visibility = View.VISIBLE

            // With no version at all, it returns after hiding the spinners and showing the title,
            // leaving the text and buttons as they were.
            if (leftRecommendedFw == null && leftCurrentFw == null) {
                return
            }

            // An update is offered if either the left sensor or the right pedal reports that an
            // upgrade is required.
            var updateRequiredFlag = stdFvProcessor?.isFirmwareUpgradeRequired ?: false
            if (stdRemoteSensor != null) {
                updateRequiredFlag = updateRequiredFlag || stdRemoteSensor.isFirmwareUpgradeRequired
            }

            if (updateRequiredFlag) {
                binding?.ofwufInstallUpdate?.visibility = View.VISIBLE
                binding?.ofwufTitleText?.setText(R.string.UPDATE_AVAILABLE)
                // Only the first value is kept. A version picked by an earlier poll is not
                // replaced when later polls report something different.
                if (firmwareVersion == null) {
                    firmwareVersion = leftRecommendedFw
                }
                binding?.ofwufSkip?.setText(if (isOtherSensors) R.string.SKIP_FINISH_SETUP else R.string.SKIP)
            } else {
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufTitleText?.setText(R.string.FIRMWARE_IS_UP_TO_DATE)
                if (firmwareVersion == null) {
                    firmwareVersion = leftCurrentFw
                }
                binding?.ofwufSkip?.setText(if (isOtherSensors) R.string.FINISH_SETUP else R.string.CONTINUE)
                binding?.ofwufSkip?.setStyle(activity, 2, false)
            }

            binding?.ofwufDescText?.visibility = View.VISIBLE
            binding?.ofwufUpdatingText?.visibility = View.INVISIBLE
            // Shows firmwareVersion, which may come from an earlier poll rather than from this
            // pass.
            binding?.ofwufDescText?.text = resources.getString(R.string.Remote_FWU_firmware_version_v, firmwareVersion)
        }
        // Runs on every path that does not return early, including while an update is running or a
        // result is stored, so Skip follows canCancelFwu.
        binding?.ofwufSkip?.isEnabled = stdFwuManager.canCancelFwu()
    }

    /**
     * Draws a state code from the manager. Only state 1 is allowed without a known sensor. State 0
     * is logged as unexpected; the log names it READY. Codes with no branch, such as 3, change
     * nothing. progress matters only for state 6.
     */
    private fun refreshView(sensorId: Int, productType: ProductType, state: Int, progress: Int = 0) {
        val activity = this@OnboardingFwuFragment.activity
        if (activity == null || isDetached) {
            Log.e(TAG, "refreshView activity is null or fragment is detached")
            return
        }

        val stdSensorManager = StdSensorManager.get()
        val stdSensor = stdSensorManager.getSensor(sensorId)
        if (stdSensor == null && state != 1) {
            Log.e(TAG, "refreshView sensor is null for Id: $sensorId")
            return
        }

        val stdFwuManager = StdFwuManager.get()

        // True when the manager reports more than one active update. It is passed as the photo
        // flag, as the success and failure paths do.
        val multiSensor = stdFwuManager.getNumberActiveUpdates() > 1

        when (state) {
            0 -> {
                Log.e(TAG, "refreshView unexpected state READY")
            }
            1 -> {
                binding?.ofwufTitleText?.visibility = View.GONE
                binding?.ofwufDescText?.visibility = View.INVISIBLE
                binding?.ofwufUpdatingText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.setText(R.string.Remote_FWU_Preparing_to_update)
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufInstallUpdate?.visibility = View.GONE
            }
            2, 5 -> {
                binding?.ofwufTitleText?.visibility = View.GONE
                binding?.ofwufDescText?.visibility = View.INVISIBLE
                binding?.ofwufUpdatingText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.setText(R.string.Remote_FWU_Preparing_to_update)
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
            }
            4 -> {
                binding?.ofwufTitleText?.visibility = View.GONE
                binding?.ofwufDescText?.visibility = View.INVISIBLE
                binding?.ofwufUpdatingText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.setText(R.string.settings_downloading_elipsis)
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
            }
            6 -> {
                binding?.ofwufTitleText?.visibility = View.GONE
                binding?.ofwufDescText?.visibility = View.INVISIBLE
                binding?.ofwufUpdatingText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.setText(R.string.settings_updating_elipsis)
                binding?.ofwufCheckingProgressDeterminate?.visibility = View.VISIBLE
                binding?.ofwufCheckingProgressDeterminate?.progress = progress
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.GONE
                // At 99 percent or more, the bar is pinned to 100 and the spinner is shown
                // alongside it. For example, a reported 99 displays 100.
                if (progress >= 99) {
                    binding?.ofwufCheckingProgressDeterminate?.visibility = View.VISIBLE
                    binding?.ofwufCheckingProgressDeterminate?.progress = 100
                    binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                }
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
            }
            7 -> {
                binding?.ofwufTitleText?.visibility = View.GONE
                binding?.ofwufDescText?.visibility = View.INVISIBLE
                binding?.ofwufUpdatingText?.visibility = View.VISIBLE
                binding?.ofwufUpdatingText?.setText(R.string.Remote_FWU_Verifying)
                binding?.ofwufCheckingProgressDeterminate?.visibility = View.VISIBLE
                binding?.ofwufCheckingProgressIndeterminate?.visibility = View.VISIBLE
                binding?.ofwufInstallUpdate?.visibility = View.GONE
                binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
            }
        }
    }

    /**
     * Shows the failure screen. The Install button comes back relabelled as retry and runs the
     * same click handler as the first attempt. Skip is left as it was.
     */
    private fun refreshViewFail(productType: ProductType, result: Int, multiSensor: Boolean) {
        if (activity == null || isDetached) {
            return
        }

        binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
        binding?.ofwufTitleText?.visibility = View.VISIBLE
        binding?.ofwufTitleText?.setText(R.string.UPDATE_FAILED)
        binding?.ofwufCheckingProgressDeterminate?.visibility = View.GONE
        binding?.ofwufCheckingProgressIndeterminate?.visibility = View.GONE
        binding?.ofwufDescText?.visibility = View.VISIBLE
        binding?.ofwufUpdatingText?.visibility = View.INVISIBLE
        // The numeric result code is turned into text by
        // StdFirmwareUpgradeProcessor.getResultString.
        binding?.ofwufDescText?.text = StdFirmwareUpgradeProcessor.getResultString(result, resources)

        binding?.ofwufInstallUpdate?.visibility = View.VISIBLE
        binding?.ofwufInstallUpdate?.setText(R.string.Onboarding_RETRY_UPDATE)
    }

    /**
     * Shows the success screen. With a version, it shows the complete title and that version. With
     * a null version, it hides the title and shows generic completion text. Install button
     * visibility is not changed here.
     */
    private fun refreshViewSuccess(productType: ProductType, firmwareVersion: String?, multiSensor: Boolean) {
        if (activity == null || isDetached) {
            return
        }

        binding?.ofwufSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(productType, multiSensor))
        binding?.ofwufDescText?.visibility = View.VISIBLE
        binding?.ofwufUpdatingText?.visibility = View.INVISIBLE
        if (firmwareVersion != null) {
            binding?.ofwufTitleText?.visibility = View.VISIBLE
            binding?.ofwufTitleText?.setText(R.string.UPDATE_COMPLETE)
            binding?.ofwufDescText?.text = getString(R.string.Remote_FWU_firmware_version_v, firmwareVersion)
        } else {
            binding?.ofwufTitleText?.visibility = View.GONE
            binding?.ofwufDescText?.setText(R.string.Firmware_update_complete)
        }
        binding?.ofwufCheckingProgressDeterminate?.visibility = View.GONE
        binding?.ofwufCheckingProgressIndeterminate?.visibility = View.GONE

        // After success, Skip reads as a forward action: FINISH_SETUP for other sensors, CONTINUE
        // otherwise.
        binding?.ofwufSkip?.setText(if (isOtherSensors) R.string.FINISH_SETUP else R.string.CONTINUE)

    }
}

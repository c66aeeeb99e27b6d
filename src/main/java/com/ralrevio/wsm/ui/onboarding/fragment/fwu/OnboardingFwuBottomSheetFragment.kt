/*
 * Drives a bottom sheet that, for one sensor id, waits for the sensor to connect and report
 * firmware versions, offers to install an update, follows the update through its states and shows
 * the outcome. Two sources draw into the same views: a Poller started in onViewCreated calls the
 * no-argument refreshView on each poll, and a StdFwuManager listener, registered from onStart to
 * onStop, pushes state, progress, success and failure. onResume replays the result stored in
 * StdFwuManager.previousFwuData, so a returning sheet shows the last outcome. mFirmwareVersion
 * holds the version shown and installed, and stopping the fragment cancels any running update.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.fwu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralrevio.common.log.Log
import com.ralrevio.common.threading.Poller
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.support.view.UserRequest.ConfirmationListener
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.OnboardingFwuBottomSheetFragmentBinding
import com.ralrevio.wsm.util.WFProductTypeResources

/**
 * Used both as the log tag and as the fragment tag passed to show, so it also identifies the sheet
 * in the FragmentManager.
 */
private const val TAG = "OnboardingFwuBottomSheetFragment"

class OnboardingFwuBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The sensor id is not checked here. An unknown id reaches onViewCreated, which logs and
         * returns early, leaving the buttons without click handlers and the poller unstarted.
         */
        fun show(fragmentManager: FragmentManager, sensorId: Int) {
            OnboardingFwuBottomSheetFragment().apply {
                // Kept in the arguments Bundle, so an instance the system recreates has it too.
                arguments = Bundle().apply { putInt("sensorId", sensorId) }
            }.show(fragmentManager, TAG)
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Every view access uses ?., so poller or
     * listener callbacks that arrive after the view is gone do nothing instead of crashing.
     */
    private var binding: OnboardingFwuBottomSheetFragmentBinding? = null

    /**
     * Read from the arguments on every access. It is -1 when the arguments or the key are missing,
     * and getSensor is then called with -1.
     */
    private val sensorId: Int get() = arguments?.getInt("sensorId", -1) ?: -1
    /**
     * The version shown to the user and passed to every startFwu call. refreshView fills it once
     * and never replaces a non-null value: the recommended version when an update is needed,
     * otherwise the current version.
     */
    private var mFirmwareVersion: String? = null

    override fun getTheme(): Int {
        return R.style.OnboardingBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container, because the dialog attaches the returned
        // root itself. The binding is kept for the later view updates.
        return OnboardingFwuBottomSheetFragmentBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the sensor is missing, nothing below runs: no title, no click handlers, no poller and
        // no first refresh.
        val stdSensor: StdSensor? = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onViewCreated stdSensor is null")
            return
        }

        val stdCfgManager = StdCfgManager.get()

        // The configured display name is used when it is non-empty. An empty name falls back to
        // the sensor's own displayName.
        var sensorName: String =
            stdCfgManager.getSensorDisplayName(null, stdSensor.sensorId)
        if (sensorName.isEmpty()) {
            sensorName = stdSensor.displayName
        }

        binding?.ofwubsfTitle?.setText(sensorName)

        // get the product type
        val productType = stdSensor.productType

        // Stays null when no right pedal is among the remote-only sensors; otherwise it takes that
        // pedal's paired flag. The value is passed to the product photo lookup.
        var isPaired: Boolean? = null
        val remoteOnlySensors = stdSensor.getRemoteOnlySensors(false)
        for (remote in remoteOnlySensors) {
            if (remote.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                isPaired = remote.isPaired
                break
            }
        }
        binding?.ofwubsfSensorImage?.setImageResource(
            WFProductTypeResources.getProductPhotoRes(
                productType,
                isPaired
            )
        )

        val stdFwuManager = StdFwuManager.get()

        // The skip/done button. While an update runs, it asks for confirmation first and only
        // calls cancelFwu and onButtonClicked once the user confirms. Otherwise it goes straight
        // to onButtonClicked.
        binding?.ofwubsfButton?.setOnClickListener {
            if (stdFwuManager.isFwuInProgress) {
                // ask the user if they want to cancel update

                val activity: Activity? = activity
                // Without an activity no dialog can be shown, so the click is ignored.
                if (activity != null) {

                    UserRequest.confirm(activity, 0,
                        R.string.fwu_Skip_Firmware_Update_question,
                        resources.getString(
                            R.string.fwu_To_update_later_go_to_Settings_Sensors_SensorName_android,
                            stdSensor.displayName
                        ),
                        R.string.SKIP,
                        R.string.UPDATE, object : ConfirmationListener() {
                            override fun onConfirmation() {
                                stdFwuManager.cancelFwu()
                                onButtonClicked()
                            }
                        })
                }


            } else {
                onButtonClicked()
            }
        }

        // Starts the update. For a left pedal, the call depends on which side needs new firmware.
        // Every other product updates just this sensor, using mFirmwareVersion.
        binding?.ofwubsfInstallUpdate?.setOnClickListener {
            // user requested update

            // if pedals we need to check if only on is requiring updating

            if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                // also make sure at least one needs it


                //let's find their partner... even if not paired ...

                var rightPedal: StdRemoteSensor? = null
                val remotes: Collection<StdRemoteSensor> = stdSensor.getRemoteOnlySensors(true)
                for (remote in remotes) {
                    if (remote.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                        rightPedal = remote
                        break
                    }
                }

                // If no right partner was found, the click only writes the log entry and starts
                // nothing.
                if (rightPedal == null) {
                    // hmm don't know the mode yet ... don't know if this is possible.. shouldn't be able to click update
                    Log.e(TAG, "onClick UPDATE FIRMWARE don't know the mode yet.. shouldn't be able to click update")
                    return@setOnClickListener
                }

                // The left side counts as needing an update whenever it has any recommended
                // firmware version. The right side uses its own isFirmwareUpgradeRequired flag.
                val leftNeedsUpdating =
                    if (stdSensor.recommendedFirmwareVersion == null) false else true
                val rightNeedsUpdating = rightPedal.isFirmwareUpgradeRequired

                // Both sides: one call with the right pedal's remote id and true. Left only: the
                // single-sensor call. Right only: the right pedal's id with false. For example, a
                // null left recommendation and a right pedal requiring an upgrade take the
                // right-only branch.
                if (leftNeedsUpdating && rightNeedsUpdating) {
                    stdFwuManager.startFwu(
                        sensorId, rightPedal.remoteSensorId,
                        true, mFirmwareVersion
                    )
                } else if (leftNeedsUpdating) {
                    stdFwuManager.startFwu(sensorId, mFirmwareVersion)
                } else if (rightNeedsUpdating) {
                    stdFwuManager.startFwu(
                        sensorId,
                        rightPedal.remoteSensorId,
                        false,
                        mFirmwareVersion
                    )
                } else {
                    Log.e(TAG, "onClick UPDATE FIRMWARE neither left or right pedal requires an update")
                }
            } else {
                stdFwuManager.startFwu(sensorId, mFirmwareVersion)
            }
        }

        // clear out any previous records
        stdFwuManager.clearPreviousFwuData()

        // Polling starts after the stored FWU data has been cleared, so refreshView sees the
        // no-result state. The direct call fills the views right away instead of leaving them to
        // the poller.
        mPoller.start()
        
        refreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Started in onViewCreated; also ends when the sheet is dismissed by back or outside touch.
        mPoller.stop()
        // The binding is dropped after the poller stops, so any later view update does nothing.
        binding = null
    }

    /**
     * Restores the screen from the manager. A stored result shows success or failure; otherwise a
     * running update is redrawn with its active sensor, state and progress. With neither, the
     * idle-phase refresh from the poller draws the view.
     */
    override fun onResume() {
        super.onResume()

        // Makes the sheet dismissable by back press and outside touch each time it resumes.
        setCancelable(true)

        val stdFwuManager = StdFwuManager.get()

        val stdFwuData = stdFwuManager.previousFwuData
        if (stdFwuData != null) {
            // result 0 is success
            if (stdFwuData.result == 0) {
                // A stored count above 1, for example 2 updates, is passed as true to the photo
                // lookup. The same rule applies in the failure branch.
                refreshViewSuccess(
                    stdFwuData.productType,
                    stdFwuData.firmwareVersion,
                    stdFwuData.numberUpdates > 1
                )
            } else {
                refreshViewFail(
                    stdFwuData.productType,
                    stdFwuData.result,
                    stdFwuData.numberUpdates > 1
                )
            }
        } else {
            if (stdFwuManager.isFwuInProgress) {
                refreshView(
                    stdFwuManager.activeSensorId,
                    stdFwuManager.activeProductType!!,
                    stdFwuManager.fwuManagerState,
                    stdFwuManager.progressPercent
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val activity: Activity? = activity
        // Without an activity, the listener is not registered. The sheet then shows only what the
        // poller and onResume draw.
        if (activity == null || isDetached) {
            Log.e(TAG, "onStart activity is null or fragment detached")
            return
        }

        // Registered here and unregistered in onStop, so listener callbacks arrive only while the
        // fragment is started.
        mFwuListener.start(activity)
    }


    /**
     * Stopping the fragment, for example by leaving the app, unregisters the listener and also
     * cancels any update in progress through the manager.
     */
    override fun onStop() {
        super.onStop()

        mFwuListener.stop()

        val manager = StdFwuManager.get()
        manager.cancelFwu()
    }



    /**
     * Idle-phase refresh: shows pairing, then version checking, then either "update available" or
     * "up to date", based on what the sensor reports. The large block runs only when no update is
     * running and no result is stored. Any path that reaches the end then sets the button's
     * enabled state from canCancelFwu.
     */
    private fun refreshView() {
        val context: Context? = activity
        if (context == null) {
            Log.e(TAG, "refreshView context is null")
            return
        }

        val sensorManager = StdSensorManager.get()

        // A missing sensor ends the refresh early, after logging, and leaves the views as they
        // were.
        val stdSensor: StdSensor = sensorManager.getSensor(sensorId)
            ?: run {
                Log.e(TAG, "refreshView stdSensor is null")
                return
            }

        val stdFwuManager = StdFwuManager.get()

        val isFwuInProgress = stdFwuManager.isFwuInProgress
        val stdFwuData = stdFwuManager.previousFwuData

        // if never clicked on update button yet
        if (!isFwuInProgress && stdFwuData == null) {
            // Not connected yet: shows the pairing text and returns before the button's enabled
            // state at the end is updated.
            if (!stdSensor.isConnected) {
                // have not connected to the sensor yet
                binding?.ofwubsfTitleText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
                binding?.ofwubsfWelcomeTextDesc?.setText(R.string.Pairing_to_sensor___)
                binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.GONE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfButton?.setText(R.string.SKIP)
                return
            }

            val fwProcessor = stdSensor.getProcessor(
                StdFirmwareUpgradeProcessor::class.java
            )
            val fwvProcessor = stdSensor.getProcessor(
                StdFirmwareVersionProcessor::class.java
            )


            // Checking continues while the version processor is missing or lists no versions, or
            // while the upgrade processor is missing. For example, both processors present with
            // one version listed gives false.
            var checking = (fwvProcessor == null || fwvProcessor.getFirmwareVersions()
                .isEmpty()) || fwProcessor == null

            // special case.. wait until we know if the pedals are connected and paired

            // need to check two pedals ...
            var rightPedal: StdRemoteSensor? = null

            // A left pedal also waits for its right partner. If none is found, checking stays
            // true. A paired right pedal keeps checking on until it is connected and reports at
            // least one firmware version. An unpaired right pedal does not hold up the check.
            if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                // Copies the remote sensors into a new list before looping, so the loop walks a
                // snapshot of the returned collection.
                for (remote in ArrayList<StdRemoteSensor>(stdSensor.getRemoteOnlySensors(true))) {
                    if (remote.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                        rightPedal = remote
                        break
                    }
                }

                if (rightPedal == null) {
                    checking = true // left is connected... but right isn't
                } else {
                    if (rightPedal.isPaired) {
                        // only checking if the right pedal is paired
                        checking = checking || !rightPedal.connectionState.isConnected

                        checking = checking || rightPedal.firmwareVersions.size < 1
                    }
                }
            }

            if (checking) {
                binding?.ofwubsfTitleText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
                binding?.ofwubsfWelcomeTextDesc?.setText(R.string.Checking_firmware_version___)
                binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.GONE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfButton?.setText(R.string.SKIP)

                // The photo lookup gets the right pedal's paired flag when one was found, and null
                // otherwise.
                var isPaired: Boolean? = null
                if (rightPedal != null) {
                    isPaired = rightPedal.isPaired // until we know..
                }
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        stdSensor.productType,
                        isPaired
                    )
                )
            } else {
                // The sensor's own recommended version is used when present. Only when it is null
                // does the right pedal's recommended version name stand in, so one version is
                // shown for both.
                var recommendedVersion = fwvProcessor?.recommendedVersion

                // so we'll have one recommended version for both
                if (rightPedal != null && recommendedVersion == null) {
                    recommendedVersion = rightPedal.recommendedVersionName
                }


                val currentVersion = fwvProcessor?.currentVersion

                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.GONE)
                binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.GONE)

                binding?.ofwubsfTitleText?.setVisibility(View.VISIBLE)
                // If neither version is known, the method returns after hiding both progress bars.
                // The other views and the button's enabled state stay as they were.
                if (recommendedVersion == null && currentVersion == null) {
                    // still nothing
                    return
                } else {
                    // An update is offered if the sensor or its right pedal requires one. A
                    // missing version processor counts as not required.
                    var needsUpdating: Boolean =
                        fwvProcessor?.isFirmwareUpgradeRequired ?: false
                    if (rightPedal != null) {
                        needsUpdating = needsUpdating || rightPedal.isFirmwareUpgradeRequired
                    }

                    if (needsUpdating) {
                        binding?.ofwubsfInstallUpdate?.setVisibility(View.VISIBLE)
                        binding?.ofwubsfTitleText?.setText(R.string.UPDATE_AVAILABLE)
                        // Keeps the first non-null value. Later polls that report a different
                        // version change neither the text shown nor the version passed to
                        // startFwu; the up-to-date branch below follows the same rule.
                        mFirmwareVersion = if (mFirmwareVersion == null) recommendedVersion else mFirmwareVersion
                        binding?.ofwubsfButton?.setText(R.string.SKIP)
                    } else {
                        binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                        binding?.ofwubsfTitleText?.setText( 
                            resources.getString(R.string.FIRMWARE_IS_UP_TO_DATE) )
                        mFirmwareVersion = if (mFirmwareVersion == null) currentVersion else mFirmwareVersion
                        binding?.ofwubsfButton?.setText(R.string.DONE)
                    }

                    binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
                    // Shows whichever version was kept in mFirmwareVersion, inside the localized
                    // version string.
                    binding?.ofwubsfWelcomeTextDesc?.setText(
                        String.format(
                            resources.getString(R.string.Remote_FWU_firmware_version_v),
                            mFirmwareVersion
                        )
                    )
                    binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
                }
            }
        }

        // The skip/done button is enabled only while the manager reports that the update can be
        // cancelled.
        val enabled = stdFwuManager.canCancelFwu()
        binding?.ofwubsfButton?.setEnabled(enabled)
    }

    /**
     * Used for state-change callbacks, which carry no progress, so progress is passed as 0.
     */
    private fun refreshView(sensorId: Int, productType: ProductType, state: Int) {
        refreshView(sensorId, productType, state, 0)
    }

    /**
     * Draws one update state, pushed by the listener or replayed in onResume. The sensor is looked
     * up only to check that it exists, and a missing sensor is tolerated only in state 1. States
     * without a branch, such as 3, change nothing.
     */
    private fun refreshView(
        sensorId: Int,
        productType: ProductType,
        state: Int,
        progress: Int
    ) {
        if (activity == null) {
            Log.e(TAG, "refreshView context is null")
            return
        }

        val sensorManager = StdSensorManager.get()

        val stdSensor: StdSensor? = sensorManager.getSensor(sensorId)
        if (stdSensor == null && state != 1) {
            Log.e(TAG, "refreshView sensor is null for Id: $sensorId")
            return
        }

        val stdFwuManager = StdFwuManager.get()

        // True when the manager runs more than one update at once, for example 2. States 2, 4, 5,
        // 6 and 7 pass it to the photo lookup.
        val isMultiplePedals = stdFwuManager.numberActiveUpdates > 1

        when (state) {
            0 -> {
                // shouldn't happen
                Log.e(TAG, "refreshView unexpected state READY")
            }
            1 -> {
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setText(R.string.Remote_FWU_Preparing_to_update)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
            }
            2 -> {
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setText(R.string.Remote_FWU_Preparing_to_update)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        productType,
                        isMultiplePedals
                    )
                )
            }
            4 -> {
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setText(R.string.settings_downloading_elipsis)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        productType,
                        isMultiplePedals
                    )
                )
            }
            5 -> {
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setText(R.string.Remote_FWU_Preparing_to_update)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        productType,
                        isMultiplePedals
                    )
                )
            }
            6 -> {
                binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setText(R.string.settings_updating_elipsis)
                binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfCheckingProgressDeterminate?.setProgress(progress)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.GONE)
                // From 99 on, the bar is pinned full and the spinner is shown over it. For
                // example, progress 50 shows the bar at 50 with no spinner, while 99 shows the bar
                // at 100 with the spinner.
                if (progress >= 99) {
                    // show indeterminate control rotating as you wait for verify/switch etc
                    binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.VISIBLE)
                    binding?.ofwubsfCheckingProgressDeterminate?.setProgress(100)
                    binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                }
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        productType,
                        isMultiplePedals
                    )
                )
            }
            7 -> {
                binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
                binding?.ofwubsfUpdatingText?.setVisibility(View.VISIBLE)
                binding?.ofwubsfTitleText?.setVisibility(View.GONE)
                binding?.ofwubsfWelcomeTextDesc?.setText(R.string.Remote_FWU_Verifying)
                binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.VISIBLE)
                binding?.ofwubsfInstallUpdate?.setVisibility(View.GONE)
                binding?.ofwubsfSensorImage?.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(
                        productType,
                        isMultiplePedals
                    )
                )
            }
        }
    }

    /**
     * Failure screen: a title, the result's text from StdFirmwareUpgradeProcessor.getResultString,
     * no progress bars, and the install button shown again with a retry label. Tapping it runs the
     * same install click handler set in onViewCreated.
     */
    private fun refreshViewFail(
        productType: ProductType,
        result: Int,
        isMultipleUpdates: Boolean
    ) {
        val context: Context? = activity
        // Returns without drawing once the fragment has no activity or is detached, because
        // resources would not be usable.
        if (context == null || isDetached) {
            return
        }

        binding?.ofwubsfSensorImage?.setImageResource(
            WFProductTypeResources.getProductPhotoRes(
                productType,
                isMultipleUpdates
            )
        )

        binding?.ofwubsfTitleText?.setVisibility(View.VISIBLE)
        binding?.ofwubsfTitleText?.setText(R.string.UPDATE_FAILED)
        binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.GONE)
        binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.GONE)
        binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
        binding?.ofwubsfWelcomeTextDesc?.setText(
            StdFirmwareUpgradeProcessor.getResultString(
                result,
                resources
            )
        )
        binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
        binding?.ofwubsfInstallUpdate?.setVisibility(View.VISIBLE)
        binding?.ofwubsfInstallUpdate?.setText(R.string.Onboarding_RETRY_UPDATE)
    }

    /**
     * Completion screen. With no file name, it shows only a generic completion message and no
     * title. Otherwise it shows the complete title and a version line built from fileName. Either
     * way, the button becomes DONE.
     */
    private fun refreshViewSuccess(
        productType: ProductType,
        fileName: String?,
        isMultipleUpdates: Boolean
    ) {
        val context: Context? = activity
        if (context == null || isDetached) {
            return
        }

        binding?.ofwubsfSensorImage?.setImageResource(
            WFProductTypeResources.getProductPhotoRes(
                productType,
                isMultipleUpdates
            )
        )

        if (fileName == null) {
            binding?.ofwubsfTitleText?.setVisibility(View.GONE)
            binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
            binding?.ofwubsfWelcomeTextDesc?.setText(R.string.Firmware_update_complete)
            binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
        } else {
            binding?.ofwubsfTitleText?.setVisibility(View.VISIBLE)
            binding?.ofwubsfTitleText?.setText(R.string.UPDATE_COMPLETE)
            binding?.ofwubsfWelcomeTextDesc?.setVisibility(View.VISIBLE)
            binding?.ofwubsfWelcomeTextDesc?.setText(
                resources.getString(
                    R.string.Remote_FWU_firmware_version_v,
                    fileName ) )
            binding?.ofwubsfUpdatingText?.setVisibility(View.GONE)
        }

        binding?.ofwubsfCheckingProgressDeterminate?.setVisibility(View.GONE)
        binding?.ofwubsfCheckingProgressIndeterminate?.setVisibility(View.GONE)
        binding?.ofwubsfButton?.setText(R.string.DONE)
        binding?.ofwubsfButton?.setStyle(context, 2, false)
    }

    /**
     * Shared exit path for the skip/done button. If the sensor cannot be found, it returns without
     * dismissing. While an update runs, it asks again, and on confirmation cancels, stops polling
     * and dismisses. Otherwise it stops polling and dismisses at once.
     */
    internal fun onButtonClicked() {
        // ask if they REALLY want to cancel?
        val stdSensorManager = StdSensorManager.get()
        val stdSensor = stdSensorManager.getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onButtonClicked std sensor is null")
            return
        }

        val stdFwuManager =
            StdFwuManager.get()

        // Checked again here because the caller may arrive after its own confirmation, and the
        // dialog is shown only if the manager still reports an update in progress.
        if (stdFwuManager.isFwuInProgress) {
            // have to cancel first then
            val activity: Activity? = activity
            if (activity == null || isDetached) {
                return
            }

            UserRequest.confirm(activity, 0, R.string.fwu_Skip_Firmware_Update_question,
                resources.getString(R.string.fwu_To_update_later_go_to_Settings_Sensors_SensorName_android,
                     stdSensor.displayName ),
                R.string.SKIP,
                R.string.UPDATE, object : ConfirmationListener() {
                    override fun onConfirmation() {
                        StdFwuManager.get().cancelFwu()

                        mPoller.stop()
                        dismiss()
                    }
                })
        } else {
            mPoller.stop()
            dismiss()
        }
    }

    /**
     * Built with 1000 and TAG, and each poll runs the idle-phase refreshView. As a property
     * initializer it exists from construction, so it is ready when onViewCreated starts it.
     */
    private val mPoller: Poller = object : Poller(1000, TAG) {
        override fun onPoll() {
            refreshView()
        }
    }


    /**
     * Forwards manager events to the view methods. State changes and install progress go to the
     * state refresh; success and failure go to the result screens, and a count above 1 is passed
     * to the photo lookup. The result callbacks do not use their sensor id, request id or token
     * arguments.
     */
    private val mFwuListener: StdFwuManager.Listener = object : StdFwuManager.Listener() {
        override fun onFwuStateChange(sensorId: Int, productType: ProductType, state: Int) {
            refreshView(sensorId, productType, state)
        }

        override fun onFwuInstallProgress(sensorId: Int, productType: ProductType, progress: Int) {
            // 6 is the installing-with-progress state
            refreshView(sensorId, productType, 6, progress)
        }

        override fun onFwuSuccess(
            sensorId: Int, productType: ProductType, fileName: String?,
            numberOfUpdates: Int, originalRqtId: Any?, appToken: String?
        ) {
            refreshViewSuccess(productType, fileName, numberOfUpdates > 1)
        }

        override fun onFwuFailed(
            sensorId: Int, productType: ProductType, result: Int,
            numberOfUpdates: Int, originalRqtId: Any?, appToken: String?
        ) {
            refreshViewFail(productType, result, numberOfUpdates > 1)
        }
    }
}

/*
 * Runs a firmware update for either a directly connected sensor or for remote sensors reached
 * through a proxy sensor, and shows its progress on one screen. The companion launch overloads
 * write intent extras, and onCreate reads them back to pick the direct or proxy path and start the
 * update through the StdFwuManager singleton. While the activity is started, a manager listener
 * passes state, progress, success and failure callbacks to refreshView, refreshViewSuccess or
 * refreshViewFail, which switch the binding's views on and off. onResume replays a finished result
 * or the manager's current state, so a returning screen catches up. The fields proxySensor,
 * notifiedProxyTurnoff and seenFwuVerify carry state from one callback to the next.
 */
package com.ralrevio.wsm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.FwuActivityBinding
import com.ralrevio.wsm.util.WFProductTypeResources

class FwuActivity : BaseActivity() {

    override fun TAG() = TAG

    override fun getNavigationDirection() = 1

    private lateinit var binding : FwuActivityBinding

    /**
     * Set in onCreate on the proxy path, or by onFwuRequestProxyTurnoff for an eligible sensor.
     * refreshViewSuccess reads it to decide whether to tell the user the proxy may be switched
     * back on.
     */
    private var proxySensor: StdSensor? = null

    /**
     * Becomes true on every proxy-turnoff request, even when no message is shown, because it is
     * set before the state and sensor checks.
     */
    private var notifiedProxyTurnoff = false

    /**
     * Becomes true the first time state 7 is drawn and is never reset here. After that, states 2,
     * 5 and 4 keep the determinate bar visible, and pairing or preparing on right pedals shows the
     * updating text.
     */
    private var seenFwuVerify = false

    /**
     * Registered in onStart and removed in onStop, so callbacks reach the views only while the
     * activity is started. Events missed in between are recovered by onResume.
     */
    private val mFwuManagerListener = object : StdFwuManager.Listener() {

        // The action bar is refreshed first because whether the update can be cancelled may change
        // with the state. The two-argument refreshView then draws the state with progress 0.
        override fun onFwuStateChange(id: Int, pt: ProductType, state: Int) {
            updateActionBar()
            refreshView(id, pt, state)
        }

        override fun onFwuSuccess(
            id: Int, pt: ProductType, firmwareVersion: String?, numberUpdates: Int,
            originalId: Any?, originalAppToken: String?
        ) {
            // Marks the result as success now, so the caller's onActivityResult sees it even when
            // the user leaves later with back.
            setResult(SENSOR_FWU_RESULT_FIRMWARE_UPDATE_SUCCESS)
            updateActionBar()
            refreshViewSuccess(pt, firmwareVersion, numberUpdates)
        }

        override fun onFwuFailed(
            id: Int, pt: ProductType, result: Int, numberUpdates: Int,
            originalId: Any?, originalAppToken: String?
        ) {
            updateActionBar()
            refreshViewFail(pt, result, numberUpdates)
        }

        // Progress reuses the installing branch of refreshView, and progress becomes its n
        // argument for the determinate bar.
        override fun onFwuInstallProgress(id: Int, pt: ProductType, progress: Int) {
            // 6: installing
            refreshView(id, pt, 6, progress)
        }

        // The proxy message needs three things: manager state 1, a sensor found for the id, and
        // productType.isElemnt true. Otherwise it returns quietly, with only the flag set. For
        // example, state 2 sets the flag and shows nothing.
        override fun onFwuRequestProxyTurnoff(sensorId: Int) {
            notifiedProxyTurnoff = true
            val fwuState = StdFwuManager.get().fwuManagerState
            if (fwuState == 1) {
                val stdSensor = StdSensorManager.get().getSensor(sensorId)
                if (stdSensor == null) {
                    Log.e(TAG, "<< onFwuRequestProxyTurnoff proxy sensor is null for id: $sensorId")
                    return
                } else if (!stdSensor.productType.isElemnt) {
                    return
                } else {
                    proxySensor = stdSensor
                    binding.fwuaDescLine2.visibility = View.VISIBLE
                    val productName: String =
                        WFProductTypeResources.getProductName(this@FwuActivity, stdSensor.productType)
                    binding.fwuaDescLine2.text = resources.getString(
                        R.string.Remote_FWU_Please_turn_off_proxy,
                        productName
                    )
                }
            }
        }
    }

    /**
     * The two launch forms are told apart by the SENSOR_ID extra: -1, also the default when it is
     * absent, selects the proxy path. On an early return the layout and toolbar are already set
     * up, but no update is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FwuActivityBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        binding.fwuaToolbar.initializeToolbar(this, true)
        binding.fwuaToolbar.overrideTitle(this, getString(R.string.FIRMWARE_UPDATE))
        updateActionBar()

        // This closes the screen. refreshViewSuccess shows it and every progress state hides it.
        binding.fwuaButton.setOnClickListener{ finish() }
        
        val intent = intent
        var sensorId = intent.getIntExtra(SENSOR_ID, -1)
        val firmwareVersion =
            intent.getStringExtra(FIRMWARE_VERSION)
        var productType : ProductType?

        if (sensorId != -1) {
            val stdSensor = StdSensorManager.get().getSensor(sensorId)
            if (stdSensor == null) {
                Log.e(TAG, "onViewCreated std sensor is null")
                return
            }
            productType = stdSensor.productType
            // The retry listener hides the error views, then calls startFwu again with the same
            // captured id and version.
            StdFwuManager.get().startFwu(sensorId, firmwareVersion)
            binding.fwuaButtonError.setOnClickListener {
                binding.fwuaDescError.visibility = View.GONE
                binding.fwuaButtonError.visibility = View.GONE
                StdFwuManager.get().startFwu(sensorId, firmwareVersion)
            }
            binding.fwuaDesc.setText(R.string.Remote_FWU_Preparing_to_update)
        } else {
            // Proxy path: the proxy id defaults to 0 when the extra is missing, and the looked-up
            // sensor is stored in the field as well, for refreshViewSuccess.
            sensorId = intent.getIntExtra(PROXY_SENSOR_ID, 0)
            val proxySensor = StdSensorManager.get().getSensor(sensorId)
            this.proxySensor = proxySensor
            if (proxySensor == null) {
                Log.e(TAG, "onViewCreated proxy sensor is null")
                return
            }
            val numberRemoteSensors = intent.getIntExtra(REMOTE_SENSOR_IDS_SIZE, 0)
            val remoteSensors: MutableList<StdRemoteSensor> = ArrayList()
            // Reads keys "0-remoteSensorId", "1-remoteSensorId" and so on, matching what launch
            // writes. Ids that don't parse or aren't found under the proxy are skipped. For
            // example, a size of 3 with an unknown second id leaves two sensors in the list.
            if (numberRemoteSensors > 0) {
                var i = 0
                while (i < numberRemoteSensors) {
                    val extras = intent.extras
                    if (extras != null) {
                        val remoteSensorId: CruxBoltSensorId? =
                            CruxBoltSensorId.fromBundle(extras, "$i-remoteSensorId")
                        if (remoteSensorId != null) {
                            val remoteSensor: StdRemoteSensor? =
                                proxySensor.findRemoteSensor(remoteSensorId)
                            if (remoteSensor != null) remoteSensors.add(remoteSensor)
                        }
                    }
                    i++
                }
            }
            // With updateProxy the product type comes from the proxy itself. Otherwise it comes
            // from the first resolved remote sensor, and with none resolved the method logs and
            // returns before starting anything.
            val updateProxy = intent.getBooleanExtra(UPDATE_PROXY, false)
            if (updateProxy) {
                productType = proxySensor.productType
            } else {
                val remoteSensor = remoteSensors.getOrNull(0)
                if (remoteSensor == null) {
                    Log.e(TAG, "onViewCreated remoteSensor is null")
                    return
                }
                productType = remoteSensor.productType
            }
            // The retry listener captures the same resolved list, flag and version, so a retry
            // repeats the identical request.
            StdFwuManager.get().startFwu(proxySensor, remoteSensors, updateProxy, firmwareVersion)
            binding.fwuaButtonError.setOnClickListener {
                binding.fwuaDescError.visibility = View.GONE
                binding.fwuaButtonError.visibility = View.GONE
                StdFwuManager.get().startFwu(proxySensor, remoteSensors, updateProxy, firmwareVersion)
            }
            // The wording follows the requested count from the extras, not how many sensors were
            // actually resolved.
            if (numberRemoteSensors == 1) binding.fwuaDesc.setText(R.string.Remote_FWU_Searching_for_sensor) else binding.fwuaDesc.setText(R.string.Remote_FWU_Searching_for_sensors)
        }

        // Common
        if (productType != null) {
            // This runs after startFwu, so numberActiveUpdates already counts the new request when
            // it picks the photo variant.
            binding.fwuaSensorImage.setImageResource(
                WFProductTypeResources.getProductPhotoRes(productType, StdFwuManager.get().numberActiveUpdates > 1)
            )
            binding.fwuaTitle.setText(resources.getString(R.string.device_firmware_update, WFProductTypeResources.getProductName(this, productType)))
        }
    }

    /**
     * A non-null previousFwuData means an update has completed, and a result of 0 means success.
     * Any other result code is shown as a failure. Otherwise, if an update is still running, the
     * current state and percentage are redrawn.
     */
    override fun onResume() {
        super.onResume()

        val previousFwuData: StdFwuManager.CompletedFwuData? = StdFwuManager.get().previousFwuData
        if (previousFwuData != null) {
            if (previousFwuData.result == 0) {
                // This repeats the success result here so it is still set when the success
                // callback arrived while the listener was stopped.
                setResult(SENSOR_FWU_RESULT_FIRMWARE_UPDATE_SUCCESS)
            }
        }
        updateActionBar()
        val fwuManager: StdFwuManager = StdFwuManager.get()
        if (previousFwuData != null) {
            if (previousFwuData.result == 0) {
                refreshViewSuccess(
                    previousFwuData.productType, previousFwuData.firmwareVersion, previousFwuData.numberUpdates)
            } else {
                refreshViewFail(previousFwuData.productType, previousFwuData.result, previousFwuData.numberUpdates)
            }
        } else if (fwuManager.isFwuInProgress) {
            // The code assumes activeProductType is non-null whenever isFwuInProgress is true, and
            // fails if not.
            refreshView(fwuManager.activeSensorId, fwuManager.activeProductType!!, fwuManager.fwuManagerState, fwuManager.progressPercent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar home button goes through onBackPressed, so the cancel rules apply to both
        // exits.
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * There are three cases: a non-cancellable update swallows back and only logs, a cancellable
     * running update asks for confirmation, and with nothing running the activity closes normally.
     */
    override fun onBackPressed() {
        val fwuManager: StdFwuManager = StdFwuManager.get()
        if (!fwuManager.canCancelFwu()) {
            Log.i(TAG, "onBackPressed FWU in progress that can't be cancelled")
        } else if (fwuManager.isFwuInProgress) {
            Log.v(TAG, "onBackPressed FWU in progress")

            // The update is cancelled only on confirmation. Dismissing the dialog leaves both the
            // update and the screen as they were.
            UserRequest.confirm(
                this,
                R.drawable.ic_cogs,
                R.string.Exit_Firmware_Upgrade,
                R.string.Navigating_away_from_this_page_MORE,
                R.string.Yes,
                R.string.Cancel,
                object : UserRequest.ConfirmationListener() {
                    override fun onConfirmation() {
                        fwuManager.cancelFwu()
                        // This calls the superclass directly, skipping this override, so the
                        // checks and the dialog don't run a second time.
                        super@FwuActivity.onBackPressed()
                    }
                }
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        mFwuManagerListener.start(this)
    }

    override fun onStop() {
        super.onStop()
        mFwuManagerListener.stop()
    }

    /**
     * Keeps the display awake exactly while the manager reports an update in progress.
     */
    override fun keepScreenOn(): Boolean  = StdFwuManager.get().isFwuInProgress

    private fun refreshView(id: Int, pt: ProductType, state: Int) {
        refreshView(id, pt, state, 0)
    }

    /**
     * A missing sensor stops the redraw in every state except 1. The sensor itself is only used as
     * this guard, and n is only used by state 6.
     */
    private fun refreshView(sensorId: Int, pt: ProductType, state: Int, n: Int) {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if ((sensor == null) && (state != 1)) {
            Log.e(TAG, "refreshView sensor is null for Id: $sensorId")
            return
        }
        val fwuManager = StdFwuManager.get()
        // States without a branch, such as 3, leave the views as they were.
        when (state) {
            // ready
            0 -> {
                Log.e(TAG, "refreshView unexpected state READY")
            }

            // searching
            1 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                if (fwuManager.numberActiveUpdates == 1) binding.fwuaDesc.setText(R.string.Remote_FWU_Searching_for_sensor) else binding.fwuaDesc.setText(R.string.Remote_FWU_Searching_for_sensors)
                binding.fwuaProgressDeterminate.visibility = View.GONE
                binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                binding.fwuaSensorImage.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1)
                )
            }

            // pairing
            2 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                // Already paired to some profile means the preparing text is shown. Right pedals
                // after verify show updating with the spinner INVISIBLE, which keeps its layout
                // space. Otherwise a pairing message names the product, and the string is chosen
                // by whether cruxWahooProductTypeApp equals 5.
                if (StdSensorProfileManager.get().isPairedToAny(sensorId)) {
                    binding.fwuaDesc.setText(R.string.Remote_FWU_Preparing_to_update)
                    binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                } else if (pt == ProductType.WAHOO_POWER_PEDALS_RIGHT && seenFwuVerify) {
                    binding.fwuaDesc.setText(R.string.settings_updating_elipsis)
                    binding.fwuaProgressIndeterminate.visibility = View.INVISIBLE
                } else {
                    val productName: String = WFProductTypeResources.getProductName(activity, pt)
                    val format =
                        if (StdDeviceIdManager.get().cruxWahooProductTypeApp == 5) R.string.Remote_FWU_Pairing_remote_to_Companion else R.string.Remote_FWU_Pairing_remote_to_Uber
                    binding.fwuaDesc.setText(resources.getString(format, productName))
                    binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                }
                binding.fwuaDescLine2.visibility = View.GONE
                // The determinate bar stays up only once a verify state has been seen, so it does
                // not flash during the first pairing.
                if (seenFwuVerify) binding.fwuaProgressDeterminate.visibility =
                    View.VISIBLE else binding.fwuaProgressDeterminate.visibility = View.GONE
                binding.fwuaSensorImage.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1)
                )
            }

            // preparing
            5 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaDescLine2.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                // This is the same right-pedal-after-verify rule as in pairing, so a pass after
                // verify reads as updating rather than preparing.
                if (pt == ProductType.WAHOO_POWER_PEDALS_RIGHT && seenFwuVerify) {
                    binding.fwuaDesc.setText(R.string.settings_updating_elipsis)
                    binding.fwuaProgressIndeterminate.visibility = View.INVISIBLE
                } else {
                    binding.fwuaDesc.setText(R.string.Remote_FWU_Preparing_to_update)
                    binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                }
                binding.fwuaSensorImage.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1)
                )
                if (seenFwuVerify) binding.fwuaProgressDeterminate.visibility =
                    View.VISIBLE else binding.fwuaProgressDeterminate.visibility = View.GONE
            }

            // downloading
            4 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaDesc.setText(R.string.settings_downloading_elipsis)
                binding.fwuaDescLine2.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                // Downloading only shows the spinner. Its percentage is never passed here, because
                // n is ignored outside state 6.
                binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                binding.fwuaSensorImage.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1)
                )
                if (seenFwuVerify) binding.fwuaProgressDeterminate.visibility =
                    View.VISIBLE else binding.fwuaProgressDeterminate.visibility = View.GONE
            }

            // verifying
            7 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaDescLine2.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                // For left pedals with more than one active update, updating is shown instead of
                // verifying.
                if (pt == ProductType.WAHOO_POWER_PEDALS_LEFT && fwuManager.numberActiveUpdates > 1) {
                    binding.fwuaDesc.setText(R.string.settings_updating_elipsis)
                    binding.fwuaProgressIndeterminate.visibility = View.INVISIBLE
                } else {
                    binding.fwuaDesc.setText(R.string.Remote_FWU_Verifying)
                    binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                }
                binding.fwuaDescLine2.visibility = View.GONE
                binding.fwuaProgressDeterminate.visibility = View.VISIBLE
                binding.fwuaButton.visibility = View.GONE
                binding.fwuaSensorImage.setImageResource(
                    WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1))
                // The flag is set after drawing, so it changes only the states that follow, not
                // this one.
                seenFwuVerify = true
            }

            // installing
            6 -> {
                binding.fwuaDesc.visibility = View.VISIBLE
                binding.fwuaTitle.visibility = View.GONE
                binding.fwuaDescLine2.visibility = View.GONE
                binding.fwuaButton.visibility = View.GONE
                binding.fwuaDesc.setText(R.string.settings_updating_elipsis)
                binding.fwuaProgressDeterminate.visibility = View.VISIBLE
                // Sets the progress bar to n, the installation percentage passed in through
                // onFwuInstallProgress.
                binding.fwuaProgressDeterminate.progress = n
                binding.fwuaProgressIndeterminate.visibility = View.GONE
                binding.fwuaSensorImage.setImageResource(WFProductTypeResources.getProductPhotoRes(pt, fwuManager.numberActiveUpdates > 1))
                // Near the end the bar is pinned to 100 and the spinner comes back. For example,
                // 99 shows a full bar with the spinner, and 98 shows 98 without it.
                if (n >= 99) {
                    binding.fwuaProgressDeterminate.visibility = View.VISIBLE
                    binding.fwuaProgressDeterminate.progress = 100
                    binding.fwuaProgressIndeterminate.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Everything except the photo is hidden. The error text comes from getResultString for the
     * result code, and the retry button restarts the update with the listener wired in onCreate.
     */
    private fun refreshViewFail(pt: ProductType, result: Int, numberUpdates: Int) {
        binding.fwuaSensorImage.setImageResource(WFProductTypeResources.getProductPhotoRes(pt, numberUpdates > 1))
        binding.fwuaTitle.visibility = View.GONE
        binding.fwuaDesc.visibility = View.GONE
        binding.fwuaDescLine2.visibility = View.GONE
        binding.fwuaProgressDeterminate.visibility = View.GONE
        binding.fwuaProgressIndeterminate.visibility = View.GONE
        binding.fwuaButton.visibility = View.GONE
        binding.fwuaDescError.setText(StdFirmwareUpgradeProcessor.getResultString(result, resources))
        binding.fwuaDescError.visibility = View.VISIBLE
        binding.fwuaButtonError.visibility = View.VISIBLE
    }

    /**
     * Shows a completion title and the version when firmwareVersion is known, and otherwise only a
     * generic completion text.
     */
    private fun refreshViewSuccess(pt: ProductType, firmwareVersion: String?, numberUpdates: Int) {
        binding.fwuaSensorImage.setImageResource(WFProductTypeResources.getProductPhotoRes(pt, numberUpdates > 1))

        if (firmwareVersion != null) {
            binding.fwuaTitle.visibility = View.VISIBLE
            binding.fwuaTitle.setText(R.string.UPDATE_COMPLETE)
            binding.fwuaDesc.text = resources.getString(
                R.string.Remote_FWU_firmware_version_v,
                firmwareVersion
            )
        } else {
            binding.fwuaTitle.visibility = View.GONE
            binding.fwuaDesc.setText(R.string.Firmware_update_complete)
        }
        binding.fwuaProgressDeterminate.visibility = View.GONE
        binding.fwuaProgressIndeterminate.visibility = View.GONE
        // The proxy hint needs a stored proxy, a turnoff request seen earlier, and a non-null
        // connection state that is not connected. For example, a proxy still connected hides the
        // line.
        if ((proxySensor != null) && notifiedProxyTurnoff) {
            val ct = proxySensor!!.connectionState
            if ((ct != null) && !ct.isConnected) {
                binding.fwuaDescLine2.visibility = View.VISIBLE
                val productName: String = WFProductTypeResources.getProductName(this, proxySensor!!.productType)
                binding.fwuaDescLine2.text = resources.getString(
                    R.string.Remote_FWU_You_may_turn_on_proxy,
                    productName
                )
            } else {
                binding.fwuaDescLine2.visibility = View.GONE
            }
        } else {
            binding.fwuaDescLine2.visibility = View.GONE
        }
        // The close button is shown only here, once the update has finished successfully.
        binding.fwuaButton.visibility = View.VISIBLE
    }

    /**
     * The options menu is invalidated each time, and the home-as-up cancel icon appears only while
     * the manager says the update can be cancelled. When it can't, the button is hidden and
     * onBackPressed also refuses.
     */
    private fun updateActionBar() {
        invalidateOptionsMenu()
        if (StdFwuManager.get().canCancelFwu()) {
            supportActionBar?.setShowHideAnimationEnabled(false)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_cancel)
        } else {
            supportActionBar?.setHomeButtonEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    /**
     * The extra keys are shared by launch, which writes them, and onCreate, which reads them, so a
     * rename must change both.
     */
    companion object {
        private const val TAG: String = "FwuActivity"

        private const val FIRMWARE_VERSION: String = "firmwareVersion"
        private const val SENSOR_ID: String = "sensorId"

        private const val UPDATE_PROXY: String = "updateProxy"
        private const val PROXY_SENSOR_ID: String = "proxySensorId"
        private const val REMOTE_SENSOR_IDS_SIZE: String = "remoteSensorIds_size"

        // Result for onActivityResult()
        const val SENSOR_FWU_RESULT_FIRMWARE_UPDATE_SUCCESS: Int = 1

        /**
         * Passes a null version, which onCreate forwards unchanged to startFwu.
         */
        fun launch(activity: Activity?, sensorId: Int, requestCode: Int) {
            launch(activity, sensorId, null, requestCode)
        }

        /**
         * No proxy extras are written, so onCreate takes the direct path. A sensorId of -1 would
         * instead be read as the proxy case.
         */
        fun launch(
            activity: Activity?,
            sensorId: Int,
            firmwareVersion: String?,
            requestCode: Int
        ) {
            Log.v(
                TAG, "launch",
                activity, sensorId, firmwareVersion
            )
            if (activity == null) return
            val intent = Intent(
                activity,
                FwuActivity::class.java
            )
            intent.putExtra(SENSOR_ID, sensorId)
            intent.putExtra(FIRMWARE_VERSION, firmwareVersion)
            // With a null activity nothing is launched.
            if (activity != null) activity.startActivityForResult(
                intent,
                requestCode
            )
            if (activity != null) activity.overridePendingTransition(
                R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out
            )
        }

        /**
         * Wrapper that uses updateProxy false and a null version.
         */
        fun launch(
            activity: Activity?,
            proxySensorId: Int,
            remoteSensorId: CruxBoltSensorId,
            requestCode: Int
        ) {
            launch(
                activity,
                proxySensorId,
                remoteSensorId,
                false,
                null as String?,
                requestCode
            )
        }

        /**
         * Wrapper that uses updateProxy false with the given version.
         */
        fun launch(
            activity: Activity?,
            proxySensorId: Int,
            remoteSensorId: CruxBoltSensorId,
            firmwareVersion: String?,
            requestCode: Int
        ) {
            launch(
                activity,
                proxySensorId,
                remoteSensorId,
                false,
                firmwareVersion,
                requestCode
            )
        }

        /**
         * Wrapper that keeps the given updateProxy and uses a null version.
         */
        fun launch(
            activity: Activity?,
            proxySensorId: Int,
            remoteSensorId: CruxBoltSensorId,
            updateProxy: Boolean,
            requestCode: Int
        ) {
            launch(
                activity,
                proxySensorId,
                remoteSensorId,
                updateProxy,
                null,
                requestCode
            )
        }

        /**
         * Wraps the single id in a one-element list, so onCreate always reads the indexed form.
         */
        fun launch(
            activity: Activity?,
            proxySensorId: Int,
            remoteSensorId: CruxBoltSensorId,
            updateProxy: Boolean,
            firmwareVersion: String?,
            requestCode: Int
        ) {
            val remoteSensorIds: MutableList<CruxBoltSensorId> = ArrayList()
            remoteSensorIds.add(remoteSensorId)
            launch(
                activity,
                proxySensorId,
                remoteSensorIds,
                updateProxy,
                firmwareVersion,
                requestCode
            )
        }

        /**
         * No SENSOR_ID is written, so onCreate reads -1 and takes the proxy path. Each id is
         * stored under its index before the count. With an empty list, a size of 0, and
         * updateProxy false, onCreate finds no remote sensor and returns without starting.
         */
        fun launch(
            activity: Activity?,
            proxySensorId: Int,
            remoteSensorIds: List<CruxBoltSensorId>,
            updateProxy: Boolean,
            firmwareVersion: String?,
            requestCode: Int
        ) {
            Log.v(
                TAG, "launch $activity",
                proxySensorId, remoteSensorIds.toString(), updateProxy, firmwareVersion
            )
            if (activity == null) return
            val intent = Intent(
                activity,
                FwuActivity::class.java
            )
            intent.putExtra(PROXY_SENSOR_ID, proxySensorId)
            val size = remoteSensorIds.size
            if (size > 0) {
                var i = 0
                while (i < size) {
                    val remoteSensorId = remoteSensorIds[i]
                    // The key prefix must match the "$i-remoteSensorId" form that onCreate passes
                    // to CruxBoltSensorId.fromBundle.
                    remoteSensorId.populateIntent(intent, "$i-remoteSensorId")
                    i++
                }
            }
            intent.putExtra(REMOTE_SENSOR_IDS_SIZE, size)
            intent.putExtra(UPDATE_PROXY, updateProxy)
            intent.putExtra(FIRMWARE_VERSION, firmwareVersion)
            if (activity != null) activity.startActivityForResult(intent, requestCode)
            if (activity != null) activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }

    }
}

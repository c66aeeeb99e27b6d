/*
 * Shows the firmware versions available for one sensor and starts an upgrade with the version the
 * user picks. The launch helpers put either a local sensor id, or a remote sensor id plus a proxy
 * sensor id, into the intent. onCreate turns those extras into sensors through StdSensorManager,
 * and onResume rebuilds the list each time the screen returns. refreshView gathers versions from
 * the device's firmware checker or from the remote sensor, sorts them into current, beta and older
 * sections, and feeds them to the adapter. A click passes the version to FwuActivity, after a
 * password prompt when the version has a password and the build is not a debug build.
 */
package com.ralrevio.wsm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.devices.btle.BTLEDevice
import com.ralrevio.connector.conn.devices.tnp.WFTNPDevice
import com.ralrevio.connector.firmware.FirmwareVersion
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SelectFirmwareActivityBinding
import com.ralrevio.wsm.util.WFSnackBar

class SelectFirmwareActivity: BaseActivity () {

    companion object {
        private const val TAG = "SelectFirmwareActivity"
        /**
         * Request code passed to FwuActivity.launch on every upgrade path below.
         */
        private const val REQUEST_CODE_FWU = 2001

        /**
         * Opens the screen for a directly connected sensor; a null activity returns without
         * launching, and onCreate reads the id back with a default of -1.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            val intent = Intent(activity, SelectFirmwareActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }

        /**
         * Same as the four-argument overload with updateProxy set to false.
         */
        fun launch(activity: Activity?, remoteSensorId: CruxBoltSensorId, proxySensorId: Int) {
            launch(activity, remoteSensorId, proxySensorId, false)
        }

        /**
         * Opens the screen for a remote sensor reached through a proxy; the "remoteSensorId" key
         * must match the one onCreate passes to CruxBoltSensorId.fromBundle, or the remote sensor
         * is never resolved.
         */
        fun launch(
            activity: Activity?,
            remoteSensorId: CruxBoltSensorId,
            proxySensorId: Int,
            updateProxy: Boolean,
        ) {
            activity ?: return
            val intent = Intent(activity, SelectFirmwareActivity::class.java)
            remoteSensorId.populateIntent(intent, "remoteSensorId")
            intent.putExtra("proxySensorId", proxySensorId)
            intent.putExtra("updateProxy", updateProxy)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }

    }

    /**
     * Set when the intent's sensorId resolves; proxySensor, remoteSensor and updateProxy are only
     * filled in when this stays null.
     */
    private var stdSensor: StdSensor? = null
    private var proxySensor: StdSensor? = null
    private var remoteSensor: StdRemoteSensor? = null
    private var updateProxy = false

    private lateinit var binding: SelectFirmwareActivityBinding

    // Divider drawn between list items
    private var itemDecorator: StdDividerItemDecorator? = null

    override fun TAG(): String = TAG

    override fun getNavigationDirection(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectFirmwareActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up the toolbar
        binding.sfwaToolbar.initializeToolbar(this, true)
        // Override Title
        binding.sfwaToolbar.overrideTitle(this, getString(R.string.SELECT_FIRMWARE))

        // The remote branch runs whenever this lookup returns null, including when the sensorId
        // extra is absent and the -1 default is used.
        stdSensor = StdSensorManager.get().getSensor(intent.getIntExtra("sensorId", -1))
        if (stdSensor == null) {
            // Remote sensor case
            proxySensor = StdSensorManager.get().getSensor(intent.getIntExtra("proxySensorId", -1))
            if (proxySensor != null) {
                intent.extras?.let { bundle ->
                    val remoteSensorId = CruxBoltSensorId.fromBundle(bundle, "remoteSensorId")
                    if (remoteSensorId != null) {
                        // remoteSensor stays null if the proxy, the bundle or the decoded id is
                        // missing, or the proxy has no such remote sensor; refreshView then finds
                        // no versions and finishes.
                        remoteSensor = proxySensor?.findRemoteSensor(remoteSensorId)
                    }
                }
            }
            // Read only in the remote case, so it stays false for a local sensor.
            updateProxy = intent.getBooleanExtra("updateProxy", false)
        }

        // If the drawable does not resolve, itemDecorator stays null and refreshView's calls on it
        // become no-ops.
        ContextCompat.getDrawable(this, R.drawable.wf_divider)?.let { divider ->
            itemDecorator = StdDividerItemDecorator(this, DividerItemDecoration.VERTICAL, divider, 0, true, true)
            itemDecorator?.let { itemDecorator ->
                itemDecorator.setOnDrawOver(true)
                binding.sfwaRecyclerView.addItemDecoration(itemDecorator)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume refreshes the list after returning from FwuActivity.
        refreshView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun refreshView() {
        val items: MutableList<StdItem<*>> = mutableListOf()
        val availableVersions: MutableList<FirmwareVersion> = mutableListOf()

        // A local sensor takes precedence; the remote sensor is used only when stdSensor is null.
        if (stdSensor != null) { // Versions from the sensor's firmware checker
            val sensorConnection = stdSensor?.sensorConnection
            // Returns without finishing, so the screen stays open with the list from the previous
            // refresh, or empty on first display.
            if (sensorConnection == null) {
                Log.e(TAG, "showEasterEggMenuFirmwareUpgrade sensor connection is null")
                return
            }

            val device = sensorConnection.device
            // Only BTLE and TNP devices supply a firmware checker; any other device type returns
            // here and leaves the screen open.
            val firmwareChecker = when (device) {
                is BTLEDevice -> device.firmwareChecker
                is WFTNPDevice -> device.firmwareChecker
                else -> {
                    Log.e(TAG, "refreshView not a btle or tnp device")
                    return
                }
            }
            // Unlike the two returns above, a missing checker closes the screen.
            if (firmwareChecker == null) {
                Log.e(TAG, "refresh view still finding versions")
                activity.finish()
                return
            }

            firmwareChecker.availableVersions.also { availableVersions.addAll(it) }

        } else if (remoteSensor != null) { // Versions from the remote sensor
             remoteSensor?.also { availableVersions.addAll(it.firmwareVersions) }
        }

        // Also reached when neither a local nor a remote sensor resolved, since nothing was added;
        // the screen closes instead of showing an empty list.
        if (availableVersions.size <= 0) {
            Log.e(TAG, "refresh view no firmware versions")
            finish()
            return
        }

        // Divide the available versions
        val currentVersions: MutableList<FirmwareVersion> = mutableListOf()
        val betaVersions: MutableList<FirmwareVersion> = mutableListOf()
        val olderVersions: MutableList<FirmwareVersion> = mutableListOf()

        // A version flagged both current and beta goes into both lists and shows twice; only
        // versions with neither flag count as older. For example, flags (current), (beta),
        // (current, beta) and (none) give two current, two beta and one older entry.
        for (firmwareVersion in availableVersions) {
            val version = firmwareVersion.version
            if (firmwareVersion.isBetaVersion || firmwareVersion.isCurrentVersion) {
                if (firmwareVersion.isCurrentVersion) {
                    currentVersions.add(firmwareVersion)
                }
                if (firmwareVersion.isBetaVersion) {
                    betaVersions.add(firmwareVersion)
                }
            } else {
                olderVersions.add(firmwareVersion)
            }
        }

        // Latest public releases
        if (currentVersions.isNotEmpty()) {
            // Sections always appear in the order current, beta, older, each with a header, and
            // only when non-empty.
            items.add(HeaderItem(R.string.firmware_latest_public_release))
            for (firmwareVersion in currentVersions) {
                items.add(FirmwareItem(firmwareVersion))
            }
        }

        if (betaVersions.isNotEmpty()) {
            // A spacer goes only between sections, never before the first; with only beta and
            // older versions the list is beta header, betas, spacer, older header, olders.
            if (items.isNotEmpty()) {
                items.add(SpacerItem())
            }
            // Firmware in Beta
            items.add(HeaderItem(R.string.firmware_beta_releases))
            for (firmwareVersion in betaVersions) {
                items.add(FirmwareItem(firmwareVersion))
            }
        }

        if (olderVersions.isNotEmpty()) {
            if (items.isNotEmpty()) {
                items.add(SpacerItem())
            }
            items.add(HeaderItem(R.string.firmware_older_releases))
            for (firmwareVersion in olderVersions) {
                items.add(FirmwareItem(firmwareVersion))
            }
        }

        // The adapter and its click callback are created once; later refreshes replace its items
        // through refreshItems, which relies on the adapter being this type.
        if (binding.sfwaRecyclerView.adapter == null) {
            binding.sfwaRecyclerView.adapter =
                SelectFirmwareActivityAdapter(items) {fw ->
                    onFirmwareVersionClicked(fw)
                }
        } else {
            val adapter = binding.sfwaRecyclerView.adapter as SelectFirmwareActivityAdapter
            adapter.refreshItems(items)
        }

        // The count given to the decorator includes header and spacer rows, not just firmware
        // rows.
        binding.sfwaRecyclerView.adapter?.let {
            itemDecorator?.setItemCount(it.itemCount)
            itemDecorator?.showStartDivider = true
            itemDecorator?.showEndDivider = true
        }
    }

    private fun onFirmwareVersionClicked(fw: FirmwareVersion) {
        /**
         * Password-protected firmware asks for the password outside debug builds.
         */
        val password = fw.password
        // Debug builds, and versions without a password, skip the prompt and go straight to the
        // launch in the else branch.
        if (password != null && !AppEnv.isDebug(this)){
            UserRequest.requestText(
                this, 0, R.string.Firmware_Upgrade,
                R.string.Please_enter_the_password_firmware_MORE,
                null, null, object : UserRequest.TextListener() {
                    override fun onText(text: String) {
                        // An exact, case-sensitive match is required; any other text only shows a
                        // snackbar and starts no upgrade.
                        if (text == password) {
                            stdSensor?.also {
                                // Uses the local sensor if there is one; otherwise the proxy and
                                // remote sensor together, and nothing happens if either of those
                                // is null.
                                FwuActivity.launch(activity,
                                    it.sensorId,
                                    fw.version,
                                    REQUEST_CODE_FWU
                                )
                            } ?: run {
                                // Fall back to the remote sensor via its proxy
                                val proxySensor = proxySensor
                                val remoteSensor = remoteSensor
                                if (proxySensor != null && remoteSensor != null) {
                                    FwuActivity.launch(activity,
                                        proxySensor.sensorId,
                                        remoteSensor.remoteSensorId,
                                        updateProxy,
                                        fw.version,
                                        REQUEST_CODE_FWU
                                    )
                                }
                            }
                        } else {
                            WFSnackBar.show(this@SelectFirmwareActivity,
                                binding.root,
                                resources.getString(R.string.ff_error_not_supported),
                                null,
                                null
                            )
                        }
                    }
                }
            )
        } else {
            // Same dispatch as after a correct password: local sensor first, then the proxy and
            // remote pair, passing updateProxy through.
            stdSensor?.let {
                FwuActivity.launch(this, it.sensorId, fw.version, REQUEST_CODE_FWU)
            } ?: run {
                // Fall back to the remote sensor via its proxy
                val proxySensor = proxySensor
                val remoteSensor = remoteSensor
                if (proxySensor != null && remoteSensor != null) {
                    FwuActivity.launch(this,
                        proxySensor.sensorId,
                        remoteSensor.remoteSensorId,
                        updateProxy,
                        fw.version,
                        REQUEST_CODE_FWU
                    )
                }
            }
        }
    }
}

/*
 * Shows a details screen for a remote sensor reached through a proxy std sensor: its network
 * health state, IP address, hostname, MAC address, firmware, serial, hardware version and cloud
 * registration. The launch helper packs both sensor ids into the intent, and onCreate resolves
 * them through StdSensorManager and the proxy's findRemoteSensor, finishing if any lookup fails.
 * refreshView redraws the whole screen on create, on resume and on each poll. A firmware update
 * started with request code 2001 that returns result 1 sets a flag that hides the update prompt
 * and shows the recommended version instead of the reported one.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.ralrevio.common.android.Screen
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrDirconInfoActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.FwuActivity
import com.ralrevio.wsm.ui.SelectFirmwareActivity
import com.ralrevio.wsm.util.WFSnackBar

class KickrDirconInfoActivity() : BaseActivity() {

    companion object {

        /**
         * Does nothing when activity is null. animateUD picks the vertical slide transitions and
         * is also stored in the intent, so the toolbar and getNavigationDirection can match it
         * when the screen closes.
         */
        fun launch(activity: Activity?, proxySensorId: Int, remoteSensorId: CruxBoltSensorId, animateUD: Boolean = false) {
            activity ?: return
            val intent = Intent(activity, KickrDirconInfoActivity::class.java).apply {
                // Written under the key "remoteSensorId", which onCreate reads back with
                // CruxBoltSensorId.fromIntent; the key strings here and there must stay in step.
                remoteSensorId.populateIntent(this, "remoteSensorId")
                putExtra("proxySensorId", proxySensorId)
                putExtra("animateUD", animateUD)
            }
            activity?.startActivity(intent)
            if (animateUD) {
                activity?.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
            }
        }
    }

    /**
     * Besides logging, this string is the holder name passed to request and release on the proxy
     * sensor.
     */
    private val TAG = "DirconInfoActivity"

    private lateinit var binding: KickrDirconInfoActivityBinding

    /**
     * Resolved from the "proxySensorId" extra; requested in onResume and released in onDestroy.
     */
    private var mKickrStdSensor: StdSensor? = null
    /**
     * Found on the proxy sensor; every value the screen shows is read from it or from its status
     * objects.
     */
    private var mDirconRemoteSensor: StdRemoteSensor? = null

    /**
     * Counts taps on the firmware version row; only every tenth tap goes on to firmware selection.
     */
    private var mFirmwareMenuClickCount = 0
    /**
     * Set by onActivityResult after a successful update; nothing shown here clears it, so it lasts
     * for the life of this activity instance.
     */
    private var mHasCompletedFwu = false

    override fun TAG(): String {
        return TAG
    }

    /**
     * Returns 0 when the screen was opened with animateUD, else 1, matching the transition chosen
     * in launch.
     */
    override fun getNavigationDirection(): Int {
        return if (intent.getBooleanExtra("animateUD", false)) {
            0
        } else {
            1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = KickrDirconInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val animateUD = intent.getBooleanExtra("animateUD", false)
        binding.kdiaToolbar.initializeToolbar(this, true, animateUD)
        binding.kdiaToolbar.overrideTitle(this, getString(R.string.product_type_kickr_dircon))

        // Falls back to -1 when the extra is missing; the null check below then ends the screen if
        // no sensor is found.
        val kickrId = intent.getIntExtra("proxySensorId", -1)
        mKickrStdSensor = StdSensorManager.get().getSensor(kickrId)

        // Each of the three lookups finishes and returns early, so on failure neither click
        // listener is set and refreshView is not called from here.
        if (mKickrStdSensor == null) {
            Log.e(TAG, "onCreate dircon std sensor is null")
            finish()
            return
        }

        val remoteSensorId = CruxBoltSensorId.fromIntent(intent, "remoteSensorId")
        if (remoteSensorId == null) {
            Log.e(TAG, "onCreate dircon remote id is null")
            finish()
            return
        }

        mDirconRemoteSensor = mKickrStdSensor?.findRemoteSensor(remoteSensorId)

        if (mDirconRemoteSensor == null) {
            Log.e(TAG, "onCreate dircon sensor is null")
            finish()
            return
        }

        // Tapping the version row feeds the hidden tap counter rather than acting directly.
        binding.kdiaFirmwareVersion.setOnClickListener {
            showEasterEggMenuFirmwareUpgrade()
        }

        binding.kdiaUpdateFirmware.setOnClickListener {
            onFirmwareUpdateClicked()
        }

        // Draws once right away, so the fields are filled before the first resume or poll.
        refreshView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 2001 is the request code passed to FwuActivity.launch, and result code 1 is taken as a
        // finished update. After that, refreshView hides the update button and icon and shows
        // recommendedVersionName in the version row.
        if (requestCode == 2001) {
            if (resultCode == 1) {
                mHasCompletedFwu = true
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Requests the proxy sensor before redrawing, so changes that happened while the screen
        // was away appear at once.
        mKickrStdSensor?.request(TAG)
        refreshView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mKickrStdSensor?.release(TAG)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow closes the screen; other items go to the base class.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each poll from the base class redraws the whole screen from the current sensor state.
     */
    override fun onPoll() {
        refreshView()
    }

    //
    // Easter Egg
    //
    private fun showEasterEggMenuFirmwareUpgrade() {
        if (mKickrStdSensor == null) {
            Log.e(TAG, "showEasterEggMenuFirmwareUpgrade kickr std sensor is null")
            return
        }

        if (mDirconRemoteSensor == null) {
            Log.e(TAG, "showEasterEggMenuFirmwareUpgrade dircon remote sensor is null")
            return
        }

        // Taps 1 to 9 return here. The tenth tap makes the count 10, which is above 9, so it
        // resets to 0 and continues; taps 20, 30 and so on behave the same.
        mFirmwareMenuClickCount++
        if (mFirmwareMenuClickCount > 9) {
            mFirmwareMenuClickCount = 0
        } else {
            return
        }

        // The counter is already reset at this point, so after this message ten more taps are
        // needed to try again.
        if (mDirconRemoteSensor?.firmwareVersions.isNullOrEmpty()) {
            WFSnackBar.show(this, binding.root, getString(R.string.ff_error_no_versions_found), null, null)
            return
        }

        // Copies the fields into locals so the launch below gets non-null values.
        val remoteSensor = mDirconRemoteSensor ?: return
        val stdSensor = mKickrStdSensor ?: return
        SelectFirmwareActivity.launch(this, remoteSensor.remoteSensorId, stdSensor.sensorId)
    }

    private fun onFirmwareUpdateClicked() {
        val stdSensor = mKickrStdSensor
        val dirconSensor = mDirconRemoteSensor

        if (stdSensor == null || dirconSensor == null) {
            Log.e(TAG, "onFirmwareUpdateClicked kickr or dircon sensor is null")
            return
        }

        // With Bluetooth off, the dialog only asks to enable the adapter; confirming does not
        // start the update, so the user must tap the button again.
        if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled) {
            UserRequest.confirm(this, 0, null, R.string.Onboarding_enable_bluetooth_request,  R.string.ALLOW, R.string.CANCEL, object : UserRequest.ConfirmationListener() {
                override fun onConfirmation() {
                    BluetoothAdapterFactory.getDefaultAdapter().enable()
                }
            })
        } else {
            // Passes 2001 so that the result comes back to onActivityResult.
            FwuActivity.launch(this, stdSensor.sensorId, dirconSensor.remoteSensorId, 2001)
        }
    }

    //
    // Refresh View
    //
    private fun refreshView() {
        // Both guards return before any view is touched, leaving the previous contents in place.
        if (mKickrStdSensor == null) {
            Log.e(TAG, "refreshView kickr std sensor is null")
            return
        }

        if (mDirconRemoteSensor == null) {
            Log.e(TAG, "refreshView dircon remote sensor is null")
            return
        }

        val bSensorStatus: CruxBoltSensorStatus? = mDirconRemoteSensor?.bSensorStatus
        val wftnpStatus: CruxBoltWftnpStatus? = mDirconRemoteSensor?.wftnpStatus
        // A missing remote sensor or flag counts as no update required.
        val isFwuRequired = mDirconRemoteSensor?.isFirmwareUpgradeRequired ?: false

        // A completed update takes priority over the required flag, so the button stays hidden
        // even while the remote sensor still reports that an update is required.
        if (mHasCompletedFwu) {
            binding.kdiaUpdateFirmware.visibility = View.GONE
            binding.kdiaUpdateFirmwareIcon.visibility = View.GONE
        } else if (isFwuRequired) {
            binding.kdiaUpdateFirmware.visibility = View.VISIBLE
            binding.kdiaUpdateFirmwareIcon.visibility = View.VISIBLE
        } else {
            binding.kdiaUpdateFirmware.visibility = View.GONE
            binding.kdiaUpdateFirmwareIcon.visibility = View.GONE
        }

        // Health check card per WFTNP state; unknown states hide it
        val isVisible = when (wftnpStatus?.wftnpState) {
            0 -> {
                binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_connecting),
                    getString(R.string.system_health_check_dircon_connecting_desc),
                    R.drawable.ic_sensor_dircon, R.color.textPrimary, null, null)
                true
            }
            1 -> {
                binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_discoverable_on_network),
                    getString(R.string.system_health_check_dircon_discoverable_on_network_desc),
                    R.drawable.ic_sensor_dircon, R.color.colorPrimary, null, null)
                true
            }
            2 -> {
                // Unlike states 0 and 1, this state passes an extra trailing true to the card.
                binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_no_network_access),
                    getString(R.string.system_health_check_dircon_no_network_access_desc),
                    R.drawable.ic_sensor_dircon, R.color.colorPrimary, null, null, true)
                true
            }
            3 -> {
                // State 3 picks its text by whether the proxy's preferred connection network type
                // isTnp; a missing value picks the second variant, which passes true as the
                // trailing argument, while the first passes false.
                val isPreferredNetwork = mKickrStdSensor?.preferredConnectionParams?.networkType?.isTnp ?: false
                if (isPreferredNetwork) {
                    binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_paired_to_application_Wahoo),
                        getString(R.string.system_health_check_dircon_paired_to_this_application_desc),
                        R.drawable.ic_sensor_dircon, R.color.crux_bolt_theme_color_green, null, null, false)
                } else {
                    binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_paired_to_application),
                        getString(R.string.system_health_check_dircon_paired_to_application_desc),
                        R.drawable.ic_sensor_dircon, R.color.crux_bolt_theme_color_green, null, null, true)
                }
                true
            }
            5 -> {
                binding.kdiaHealthcheckStatus.refreshView(getString(R.string.system_health_check_dircon_device_error),
                    getString(R.string.system_health_check_dircon_device_error_desc),
                    R.drawable.ic_report, R.color.zone_orange, null, null)
                true
            }
            else -> false
        }

        // The 16 dp bottom padding is applied only when the update button is also shown, which
        // spaces the card from it; otherwise the padding is cleared so it does not persist across
        // redraws.
        if (isVisible) {
            binding.kdiaHealthcheckStatus.visibility = View.VISIBLE
            if (!mHasCompletedFwu && isFwuRequired) {
                binding.kdiaHealthcheckStatus.setPadding(0, 0, 0, Screen.dpToPx(this, 16))
            } else {
                binding.kdiaHealthcheckStatus.setPadding(0, 0, 0, 0)
            }
        } else {
            binding.kdiaHealthcheckStatus.visibility = View.GONE
        }

        // The header stays visible when either the health card or the update prompt is shown; for
        // example, state 4 with no update due hides both the card and the header.
        if (isVisible || (!mHasCompletedFwu && isFwuRequired)) {
            binding.kdiaHeader.visibility = View.VISIBLE
        } else {
            binding.kdiaHeader.visibility = View.GONE
        }

        // A null or empty address shows the Loading placeholder in the lighter color, and the
        // normal color returns once a value arrives; the hostname and MAC rows below follow the
        // same rule.
        val ipAddress = wftnpStatus?.iPv4Address ?: ""
        if (ipAddress.isEmpty()) {
            binding.kdiaIpAddress.setDetail(R.string.Loading_ellipsis)
            binding.kdiaIpAddress.setDetailTextColor(R.color.textPrimaryLighter)
        } else {
            binding.kdiaIpAddress.setDetailTextColor(R.color.textPrimary)
            binding.kdiaIpAddress.setDetail(ipAddress)
        }

        val hostname = wftnpStatus?.hostname ?: ""
        if (hostname.isEmpty()) {
            binding.kdiaHostname.setDetail(R.string.Loading_ellipsis)
            binding.kdiaHostname.setDetailTextColor(R.color.textPrimaryLighter)
        } else {
            binding.kdiaHostname.setDetailTextColor(R.color.textPrimary)
            binding.kdiaHostname.setDetail(hostname)
        }

        val macAddress = wftnpStatus?.macAddress ?: ""
        if (macAddress.isEmpty()) {
            binding.kdiaMacAddress.setDetail(R.string.Loading_ellipsis)
            binding.kdiaMacAddress.setDetailTextColor(R.color.textPrimaryLighter)
        } else {
            binding.kdiaMacAddress.setDetailTextColor(R.color.textPrimary)
            binding.kdiaMacAddress.setDetail(macAddress)
        }

        // After a completed update, the row shows the recommended version name rather than the
        // firmware version reported in bSensorStatus.
        val firmwareVersion = if (mHasCompletedFwu) mDirconRemoteSensor?.recommendedVersionName else bSensorStatus?.firmwareVersion
        binding.kdiaFirmwareVersion.setDetail(firmwareVersion)

        binding.kdiaSerial.setDetail(bSensorStatus?.serialNumber)

        binding.kdiaHardwareVersion.setDetail(bSensorStatus?.hardwareVersion)

        // Despite the name, this holds the cloud device id or -1, with -1 also used when there is
        // no remote sensor; any other value shows the Registered row.
        val isCloudRegistered = mDirconRemoteSensor?.let { StdCfgManager.get().getSensorCloudDeviceId(null, it.remoteSensorId) } ?: -1

        if (isCloudRegistered != -1) {
            binding.kdiaRegistrationLayout.visibility = View.VISIBLE
            binding.kdiaRegistration.setDetail(R.string.Registered)
        } else {
            binding.kdiaRegistrationLayout.visibility = View.GONE
        }
    }
}

/*
 * Shows details for the climb accessory attached to a trainer sensor: firmware version, serial
 * number, tilt limits, hub height, registration state and an update-firmware button. onCreate
 * finds the sensor from the "sensorId" extra and picks its remote sensor whose product type is the
 * climb, finishing early if either is missing. onResume takes a request on the sensor under TAG
 * and onDestroy releases it. refreshView runs on each resume and each onPoll, reading the advanced
 * processor and the remote sensor's status. A firmware update starts FwuActivity with
 * REQUEST_CODE_FWU, and a result code of 1 sets hasCompletedFwu, which changes the shown version
 * and hides the update button.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrClimbInfoActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.FwuActivity
import com.ralrevio.wsm.ui.SelectFirmwareActivity
import com.ralrevio.wsm.util.WFSnackBar

import java.text.DecimalFormat

class KickrClimbInfoActivity : BaseActivity() {

    private lateinit var binding: KickrClimbInfoActivityBinding
    private lateinit var stdSensor: StdSensor
    private lateinit var climbRemoteSensor: StdRemoteSensor
    /**
     * Counts taps on the description icon; the tenth tap opens firmware selection and resets the
     * count to zero.
     */
    private var firmwareMenuClickCount = 0
    /**
     * Once set, it stays true for the life of this instance, so the recommended version is shown
     * instead of the version in the device status.
     */
    private var hasCompletedFwu = false

    companion object {
        private const val TAG = "KickrClimbInfoActivity"
        private const val REQUEST_CODE_FWU = 2001
        /**
         * DecimalFormat is not thread-safe and this one instance is shared through the companion,
         * so formatDF1 locks on it before formatting.
         */
        private val DF1 = DecimalFormat("0.0")

        /**
         * Passes the sensor id and the animation choice as extras; animateUD picks the slide-up
         * transition over the sideways one and is read again for the toolbar and
         * getNavigationDirection. A null activity does nothing.
         */
        fun launch(activity: Activity?, sensorId: Int, animateUD: Boolean = false) {
            activity ?: return
            val intent = Intent(activity, KickrClimbInfoActivity::class.java)
            intent.apply {
                putExtra("sensorId", sensorId)
                putExtra("animateUD", animateUD)
            }
            activity?.startActivity(intent)
            if (animateUD)
                activity?.overridePendingTransition(
                    R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            else
                activity?.overridePendingTransition(
                    R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    override fun TAG() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = KickrClimbInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val isToolbarAnimated = intent.getBooleanExtra("animateUD", false)
        binding.kciaToolbar.initializeToolbar(this, true, isToolbarAnimated)
        binding.kciaToolbar.overrideTitle(this,
            getString(R.string.product_type_kickr_climb))

        val sensorId = intent.getIntExtra("sensorId", -1)
        val stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onCreate sensor null")
            finish()
            return
        }
        this.stdSensor = stdSensor

        // Only the first remote sensor with the climb product type is used; without one the screen
        // closes.
        val climbRemoteSensor = stdSensor.getAllRemoteSensors(false)
            .find { it.productType == ProductType.WAHOO_KICKR_CLIMB }
        if (climbRemoteSensor == null) {
            Log.e(TAG, "onCreate climb remote sensor is null")
            finish()
            return
        }
        this.climbRemoteSensor = climbRemoteSensor

        binding.kciaSensorDesc.setOnIconClickListener { showEasterEggMenuFirmwareUpgrade() }
        binding.kciaUpdateFirmware.setOnClickListener { onFirmwareUpdateClicked() }
    }

    override fun onResume() {
        super.onResume()
        // Takes a request under TAG each time the screen resumes, while onDestroy releases once
        // under the same tag.
        stdSensor.request(TAG)
        refreshView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sensor is missing when onCreate finished early
        if (::stdSensor.isInitialized) {
            stdSensor.release(TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_FWU -> {
                // Only result code 1 counts as a finished update; any other result leaves the flag
                // as it was.
                if (resultCode == 1) {
                    hasCompletedFwu = true
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPoll() = refreshView()

    /**
     * Returns 0 for the slide-up launch and 1 otherwise, matching the transition chosen in launch.
     */
    override fun getNavigationDirection(): Int {
        return if (intent.getBooleanExtra("animateUD", false))
            0 else 1
    }

    private fun showEasterEggMenuFirmwareUpgrade() {
        firmwareMenuClickCount += 1
        // Taps 1 to 9 only count up; the tenth passes this check and resets the count. An empty
        // version list shows a snackbar instead of launching.
        if (firmwareMenuClickCount > 9) {
            firmwareMenuClickCount = 0

            val versions = climbRemoteSensor.firmwareVersions
            if (versions.isEmpty()) {
                WFSnackBar.show(this, binding.root,
                    getString(R.string.ff_error_no_versions_found), null, null)
                return
            }
            SelectFirmwareActivity.launch(this, climbRemoteSensor.remoteSensorId, stdSensor.sensorId)
        }
    }

    private fun onFirmwareUpdateClicked() {
        // With Bluetooth off, this only asks to enable it and does not start the update, so the
        // user must tap again once it is on.
        if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled) {
            UserRequest.confirm(this,
                0, null, R.string.Onboarding_enable_bluetooth_request, R.string.ALLOW, R.string.CANCEL,
                object : UserRequest.ConfirmationListener() {
                    override fun onConfirmation() {
                        BluetoothAdapterFactory.getDefaultAdapter().enable()
                    }
                })
        } else {
            FwuActivity.launch(this, stdSensor.sensorId,
                climbRemoteSensor.remoteSensorId, REQUEST_CODE_FWU)
            // Refresh this activity on return so we can update the FW version string.
        }
    }

    /**
     * Gives one decimal place, e.g. 12.34 becomes "12.3" and 5.0 becomes "5.0".
     */
    private fun formatDF1(tilt: Double): String {
        synchronized(DF1) {
            return DF1.format(tilt)
        }
    }

    private fun refreshView() {
        val kickr = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
        // Without the advanced processor the screen closes, whether reached from onResume or from
        // a poll.
        if (kickr == null) {
            finish()
            return
        }

        val na = getString(R.string.n_a)
        val cruxStatus: CruxBoltSensorStatus = climbRemoteSensor.bSensorStatus

        // Refresh the details display
        val remoteSensor: StdRemoteSensor = climbRemoteSensor
        binding.kciaSensorDesc.refreshView(remoteSensor)

        // Display the climb sensor firmware information
        val deviceFirmwareVersion = cruxStatus.firmwareVersion
        // After a successful update, the recommended version name replaces the version reported in
        // the status.
        val displayFirmwareVersion =
            if (this.hasCompletedFwu) climbRemoteSensor.recommendedVersionName
            else deviceFirmwareVersion
        binding.kciaFirmwateVersion.setDetail(displayFirmwareVersion)

        // Display common status items (ANT ID and Serial Number)
        binding.kciaAntId.setDetail(climbRemoteSensor.antDeviceNumber.toString())
        // The ANT id is filled in, but its row is hidden.
        binding.kciaAntIdLayout.visibility = View.GONE
        binding.kciaSerial.setDetail(cruxStatus.serialNumber)

        // Unique Settings
        val minTilt = kickr.tiltLimitMinimum
        // A tilt limit of 20.0 shows as "20.0%"; a null limit shows the n/a string. Hub height is
        // shown unformatted with "mm" appended.
        if (minTilt != null) binding.kciaMinimumTilt.setDetail(formatDF1(minTilt) + "%")
        else binding.kciaMinimumTilt.setDetail(na)
        val maxTilt = kickr.tiltLimitMaximum
        if (maxTilt != null) binding.kciaMaximumTilt.setDetail(formatDF1(maxTilt) + "%")
        else binding.kciaMaximumTilt.setDetail(na)
        val hubHeight = kickr.hubHeight
        if (hubHeight != null) binding.kciaHubHeight.setDetail("${hubHeight}mm")
        else binding.kciaHubHeight.setDetail(na)

        // Registration Link
        val stdCfgManager = StdCfgManager.get()
        // A cloud device id of -1 means no registration, which hides the row; any other id shows
        // the Registered label.
        val hasRegisteredAccount = stdCfgManager.getSensorCloudDeviceId(
            null, climbRemoteSensor.remoteSensorId) != -1

        if (hasRegisteredAccount) {
            binding.kciaRegistration.visibility = View.VISIBLE
            // Update the registration sub title
            binding.kciaRegistration.setDetail(R.string.Registered)
        } else {
            binding.kciaRegistration.visibility = View.GONE
        }

        // Visibility is set on the button's parent, so the whole container hides or shows; a
        // completed update hides it whatever isFirmwareUpgradeRequired says.
        if (hasCompletedFwu) {
            (binding.kciaUpdateFirmware.parent as View).visibility = View.GONE
        } else {
            if (climbRemoteSensor.isFirmwareUpgradeRequired) {
                (binding.kciaUpdateFirmware.parent as View).visibility = View.VISIBLE
            } else {
                (binding.kciaUpdateFirmware.parent as View).visibility = View.GONE
            }
        }
    }
}

/*
 * Shows the device details of one local sensor, or of a remote sensor reached through it, as a
 * column of detail rows. launch packs the local id and an optional remote id into an Intent, and
 * onCreate resolves them into mLocalSensor and mRemoteSensor, finishing early if no local sensor
 * is found. Between onStart and onStop, three listeners run and the local sensor is held by
 * request/release. Capability, remote-status and config events for the local sensor, any
 * connection-state change, and onResume all call refreshView. refreshView reads each value through
 * getters that prefer the remote sensor and fall back to the local one.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdSensorCfgType
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceInfoActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.view.UIAppBarLayout
import com.ralrevio.wsm.util.WFProductTypeResources

class DeviceInfoActivity: BaseActivity() {

    companion object {
        
        private const val TAG = "DeviceInfoActivity"

        /**
         * Opens the screen for the local sensor's own details, with no remote sensor.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            launch(activity, sensorId, null)
        }

        /**
         * The "sensorId" and "remoteId" keys must match what onCreate reads back. Passing -1 as
         * localSensorId makes onCreate finish at once, because it uses -1 to mean the extra is
         * missing.
         */
        fun launch(activity: Activity?, localSensorId: Int, remoteId: CruxBoltSensorId?) {
            if (activity == null) return
            val intent = Intent(activity, DeviceInfoActivity::class.java)
            intent.putExtra("sensorId", localSensorId)
            if (remoteId != null) remoteId.populateIntent(intent, "remoteId")
            if (activity != null) activity.startActivity(intent)
            if (activity != null) activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    override fun TAG() = TAG

    private lateinit var binding: DeviceInfoActivityBinding

    /**
     * Set once in onCreate and non-null for the rest of the screen's life unless onCreate finished
     * early, in which case every later ?. call does nothing.
     */
    private var mLocalSensor: StdSensor? = null
    /**
     * When set, every getter below returns this sensor's values instead of the local sensor's.
     */
    private var mRemoteSensor: StdRemoteSensor? = null

    private val mStdSensorListener: StdSensor.Listener = object : StdSensor.Listener() {

        // Capability events for other sensors are only logged, so the screen redraws just for its
        // own sensor.
        protected override fun onCapabilityDetected(sensorId: Int, capabilityType: Capability.CapabilityType) {
            if (sensorId == mLocalSensor?.sensorId) {
                Log.i("<< StdSensor onCapabilityDetected", sensorId, capabilityType)
                refreshView()
            } else {
                Log.i("<< StdSensor onCapabilityDetected (not mine)", sensorId, capabilityType)
            }
        }

        // Unlike the other callbacks this one has no sensor-id filter, so a connection change on
        // any sensor redraws the screen.
        protected override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            Log.i("<< StdSensor onConnectionStateChanged", sensorId, state)
            refreshView()
        }
    }


    private val mStdRemoteSensorProcessorListener: StdRemoteSensorProcessor.Listener = object : StdRemoteSensorProcessor.Listener() {
        
        // The remote sensor is reached through a proxy, so the event is matched on the proxy id
        // against the local sensor's id.
        protected override fun onSensorStatus(proxySensorId: Int, remoteSensorId: CruxBoltSensorId) {
            Log.i("<< StdRemoteSensorProcessor onSensorStatus", proxySensorId, remoteSensorId)
            if (mLocalSensor?.sensorId == proxySensorId) {
                refreshView()
            }
        }
    }

    private val mStdCfgManagerListener: StdCfgManager.Listener = object : StdCfgManager.Listener() {

        protected override fun onSensorCfgChanged(appToken: String?, sensorId: Int, sensorCfgType: StdSensorCfgType,
                                                  intentTag: String?) {
            super.onSensorCfgChanged(appToken, sensorId, sensorCfgType, intentTag)
            if (mLocalSensor?.sensorId == sensorId) {
                refreshView()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding =  DeviceInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.diaToolbar.initializeToolbar(this, true)

        val intent = intentNonNull

        // -1 is the default that marks a missing extra; launch always writes one.
        val sensorId = intent.getIntExtra("sensorId", -1)
        if (sensorId == -1) {
            Log.e(TAG, "onCreate no sensor Id")
            finish()
            return
        }

        mLocalSensor = StdSensorManager.get().getSensor(sensorId)

        if (mLocalSensor == null) {
            Log.e(TAG, "onCreate no mStdSensor")
            finish()
            return
        }

        // SET the toolbar text
        val stdCfgManager: StdCfgManager = StdCfgManager.get()
        // The -1 fallback cannot be reached here, because mLocalSensor was checked for null just
        // above.
        val displayName = stdCfgManager.getSensorDisplayName(null, mLocalSensor?.sensorId ?: -1)

        // A configured display name wins. If it is empty, the sensor's own displayName is used,
        // and then an empty string.
        binding.diaToolbar.overrideTitle(this, displayName.ifEmpty {  mLocalSensor?.displayName ?: "" } )

        // If the lookup yields null, mRemoteSensor stays null and the screen shows the local
        // sensor's details.
        val remoteId: CruxBoltSensorId? = CruxBoltSensorId.fromIntent(intent, "remoteId")
        if (remoteId != null) mRemoteSensor = mLocalSensor?.findRemoteSensor(remoteId)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The toolbar's up button closes the screen as back would.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Redrawing on each resume shows values that changed while the screen was paused.
        refreshView()

    }
    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // Each listener started here is stopped in onStop, so no events reach the screen while it
        // is stopped.
        mStdSensorListener.start(this)
        mStdRemoteSensorProcessorListener.start(this)
        mStdCfgManagerListener.start(this)

        // Uses the same TAG as release in onStop, so each request is matched by one release.
        mLocalSensor?.request(TAG)
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
        mStdSensorListener.stop()
        mStdRemoteSensorProcessorListener.stop()
        mStdCfgManagerListener.stop()

        mLocalSensor?.release(TAG)
    }

    private fun refreshView() {
        mLocalSensor?.sendGetRssi()

        val productType = getProductType()

        binding.diaFullName.setDetail(getFullName())

        val sn: String? = getSerialNumber()
        // With an empty serial, Kickr products show Loading in the lighter colour and all others
        // show n/a.
        if (!sn.isNullOrEmpty()) {
            binding.diaSerial.setDetail(sn)
            binding.diaSerial.setDetailTextColor(R.color.textPrimary)
        } else {
            if (productType!!.isKickr(true)) {
                binding.diaSerial.setDetail(R.string.Loading_ellipsis)
                binding.diaSerial.setDetailTextColor(R.color.textPrimaryLighter)
            } else {
                binding.diaSerial.setDetail(R.string.n_a)
                binding.diaSerial.setDetailTextColor(R.color.textPrimary)
            }
        }

        val fw = getFirmwareVersion()
        // An empty firmware version always shows Loading, whatever the product type.
        if (!fw.isNullOrEmpty()) {
            binding.diaFirmwareVersion.setDetail(fw)
            binding.diaFirmwareVersion.setDetailTextColor(R.color.textPrimary)
        } else {
            binding.diaFirmwareVersion.setDetail(R.string.Loading_ellipsis)
            binding.diaFirmwareVersion.setDetailTextColor(R.color.textPrimaryLighter)
        }

        val hr = getHardwareRevision()
        if (!hr.isNullOrEmpty()) {
            binding.diaHardwareVersion.setDetail(hr)
            binding.diaHardwareVersion.setDetailTextColor(R.color.textPrimary)
        } else {
            binding.diaHardwareVersion.setDetail(R.string.Loading_ellipsis)
            binding.diaHardwareVersion.setDetailTextColor(R.color.textPrimaryLighter)
        }

        val sensorCloudId = getSensorCloudId()
        // A null cloud id counts as 0, so the row appears only for a positive id. For example,
        // null gives 0 and the row is hidden, while 42 shows "Registered".
        if ((sensorCloudId ?: 0) > 0) {
            binding.diaRegistration.visibility = View.VISIBLE
            binding.diaRegistration.setDetail(R.string.Registered)
        } else {
            binding.diaRegistration.visibility = View.GONE
        }

        binding.diaAntId.setDetail(getAntId().toString())

        // For a left pedal the shared hardware row is hidden, and the screen looks for a right
        // pedal among the remote sensors to show in the extra rows. For other product types these
        // rows keep whatever visibility the layout or an earlier refresh gave them.
        if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            binding.diaHardwareVersion.visibility = View.GONE

            var found: StdRemoteSensor? = null
            // Only the first right-pedal match is used.
            for (stdRemoteSensor: StdRemoteSensor in getRemoteSensors()) {
                if (stdRemoteSensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                    found = stdRemoteSensor
                    break
                }
            }

            // The right pedal's rows and both headers appear only when it is found and paired.
            // Otherwise all of them are hidden.
            if (found != null && found.isPaired()) {
                binding.diaLocalSensorHeaderSpacer.visibility = View.VISIBLE
                binding.diaLocalSensorHeader.visibility = View.VISIBLE
                binding.diaRemoteSensorHeaderSpacer.visibility = View.VISIBLE
                binding.diaRemoteSensorHeader.visibility = View.VISIBLE
                binding.diaRemoteSerial.visibility = View.VISIBLE
                binding.diaRemoteFirmwareVersion.visibility = View.VISIBLE
                binding.diaRemoteHardwareVersion.visibility = View.VISIBLE

                binding.diaLocalSensorHeader.setTitle(R.string.pp_sensor_details_Left_pedal)
                binding.diaRemoteSensorHeader.setTitle(R.string.pp_sensor_details_Right_pedal)

                // A missing right-pedal serial shows n/a, while a missing firmware version below
                // shows Loading.
                if (found.serialNumber.isNotEmpty()) {
                    binding.diaRemoteSerial.setDetail(found.serialNumber)
                    binding.diaRemoteSerial.setDetailTextColor(R.color.textPrimary)
                } else {
                    binding.diaRemoteSerial.setDetail(R.string.n_a)
                    binding.diaRemoteSerial.setDetailTextColor(R.color.textPrimary)
                }

                if (found.firmwareVersion.isNotEmpty()) {
                    binding.diaRemoteFirmwareVersion.setDetail(found.firmwareVersion)
                    binding.diaRemoteFirmwareVersion.setDetailTextColor(R.color.textPrimary)
                } else {
                    binding.diaRemoteFirmwareVersion.setDetail(R.string.Loading_ellipsis)
                    binding.diaRemoteFirmwareVersion.setDetailTextColor(R.color.textPrimaryLighter)
                }

            } else {
                // Hiding here also clears rows that an earlier refresh had shown, for example
                // after the right pedal unpairs.
                binding.diaLocalSensorHeaderSpacer.visibility = View.GONE
                binding.diaLocalSensorHeader.visibility = View.GONE
                binding.diaRemoteSensorHeaderSpacer.visibility = View.GONE
                binding.diaRemoteSensorHeader.visibility = View.GONE
                binding.diaRemoteSerial.visibility = View.GONE
                binding.diaRemoteFirmwareVersion.visibility = View.GONE
                binding.diaRemoteHardwareVersion.visibility = View.GONE
            }
        }

    }

    /**
     * A remote sensor is named by the product name of its type, and the local sensor by its own
     * name.
     */
    private fun getFullName(): String? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor == null) return mLocalSensor?.name
        val productType: ProductType = remoteSensor.productType
        return WFProductTypeResources.getProductName(this, productType)
    }

    /**
     * Every getter from here on follows the same order: remote sensor first, then local sensor,
     * then null when neither is set.
     */
    private fun getProductType(): ProductType? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.productType
        return mLocalSensor?.productType
    }

    private fun getSerialNumber(): String? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.serialNumber
        return mLocalSensor?.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER)
    }

    private fun getFirmwareVersion(): String? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.firmwareVersion
        // The local firmware version comes from the sensor's firmware processor, and an empty
        // version is returned as null. For example, "" becomes null.
        val fwp: StdFirmwareVersionProcessor? = mLocalSensor?.getProcessor(StdFirmwareVersionProcessor::class.java)
        if (fwp != null) {
            val version = fwp.firmwareVersion
            if (version != null && version.isNotEmpty()) return version
        }
        return null
    }

    private fun getHardwareRevision(): String? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.hardwareVersion
        return mLocalSensor?.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION)
    }

    private fun getAntId(): Int? {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.antDeviceNumber
        return mLocalSensor?.antId
    }

    /**
     * A local sensor is looked up with a null app token and its own id. A remote sensor is looked
     * up with the local sensor's appToken and the remote id.
     */
    private fun getSensorCloudId(): Int? {
        val stdCfgManager = StdCfgManager.get()
        val remoteSensor = mRemoteSensor
        if (remoteSensor == null) {
            val ls = mLocalSensor ?: return null
            return stdCfgManager.getSensorCloudDeviceId(null, ls.sensorId)
        }

        return stdCfgManager.getSensorCloudDeviceId(mLocalSensor?.appToken, remoteSensor.remoteSensorId)
    }

    /**
     * A remote sensor supplies its child sensors. Otherwise the local sensor's remote-only sensors
     * are copied into a new list, which is empty when there is no local sensor.
     */
    private fun getRemoteSensors(): List<StdRemoteSensor> {
        val remoteSensor = mRemoteSensor
        if (remoteSensor != null) return remoteSensor.childRemoteSensors
        return ArrayList(mLocalSensor?.getRemoteOnlySensors(false) ?: listOf())
    }

    override fun getNavigationDirection(): Int = 1
}

/*
 * Shows which bike power meter a KICKR ROLLR sensor uses and lets the user switch between a locked
 * meter and automatic selection. The owner sets rollrSensor and calls refreshView. refreshView
 * shows the first paired bike power remote sensor with the lock switch checked. If there is none,
 * it shows the first connected one with the switch unchecked. Checking the switch hands selection
 * to rollrPmListener. Unchecking it makes the ROLLR forget its paired meter and redraw. Titles and
 * icons come from a matching StdSensor found by ANT id.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrPmItemBinding

/**
 * Displays the power meter used by a KICKR ROLLR.
 */
class KickrRollrPmItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    /**
     * Set once in init and read through safe calls everywhere else.
     */
    private var binding: KickrRollrPmItemBinding? = null
    /**
     * Must be assigned before refreshView or the switch can act; null or any product other than a
     * KICKR ROLLR leaves the view untouched.
     */
    var rollrSensor: StdSensor? = null

    interface OnRollrPmClickListener {
        fun onModeChange(autoMode: Boolean)
        fun onSelectPowerMeterClick()
    }

    var rollrPmListener: OnRollrPmClickListener? = null

    init {
        binding = KickrRollrPmItemBinding.inflate(LayoutInflater.from(context), this, true)

        // refreshView sets this switch with setCheckedNoCallback, so only user toggles reach this
        // listener, not redraws.
        binding?.krPowerMeterLockSingle?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                rollrPmListener?.onSelectPowerMeterClick()
            else
                onAutoClick()
        }

        binding?.krManualButtonSelect?.setOnClickListener {
            rollrPmListener?.onSelectPowerMeterClick()
        }
    }

    /**
     * Call again whenever rollrSensor or its remote sensors change, since nothing here observes
     * them.
     */
    public fun refreshView() {
        val rollrSensor = this.rollrSensor ?: return

        if (rollrSensor.productType != ProductType.WAHOO_KICKR_ROLLR)
            return

        val powerMeter = getPowerMeter(rollrSensor)
        val isPairedPM = powerMeter?.isPaired ?: false

        if (powerMeter != null && isPairedPM) {
            binding?.krPowerMeterItem?.visibility = View.VISIBLE
            binding?.krPowerMeterItemDiv?.visibility = View.VISIBLE
            // A paired meter counts as locked, so the manual select button is shown only in this
            // branch.
            binding?.krPowerMeterLockSingle?.setCheckedNoCallback(true)
            binding?.krManualButtonSelect?.visibility = View.VISIBLE

            refreshPowerMeterItem(powerMeter)
        } else {
            binding?.krPowerMeterItem?.visibility = View.GONE
            binding?.krPowerMeterItemDiv?.visibility = View.GONE
            binding?.krPowerMeterLockSingle?.setCheckedNoCallback(false)
            binding?.krManualButtonSelect?.visibility = View.GONE

            // find a connected power meter
            var listeningPowerMeter: StdRemoteSensor? = null
            // Fallback without a paired meter: the first connected bike power sensor is displayed,
            // but the switch stays unchecked and the manual button hidden.
            for (pm in rollrSensor.getAllRemoteSensors(false)) {
                if (pm.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER
                    && pm.connectionState.isConnected
                ) {
                    listeningPowerMeter = pm

                    if (listeningPowerMeter != null) {
                        binding?.krPowerMeterItem?.visibility = View.VISIBLE
                        binding?.krPowerMeterItemDiv?.visibility = View.VISIBLE
                        refreshPowerMeterItem(listeningPowerMeter)
                    }
                    // Returning here skips the hiding steps below, which apply only when no
                    // connected meter was found.
                    return
                }
            }
            binding?.krPowerMeterItem?.visibility = View.GONE
            binding?.krPowerMeterItemDiv?.visibility = View.GONE
        }
    }

    private fun refreshPowerMeterItem(powerMeter: StdRemoteSensor) {
        val stdSensor: StdSensor? = checkMatchingStdSensor(powerMeter)

        // displayName stays null when no StdSensor matches; the generic bike power product name is
        // swapped for the ROLLR default name.
        val displayName = stdSensor?.displayName?.let {
            if (it == context.getString(R.string.product_type_bike_power))
                context.getString(R.string.ROLLR_Power_Meter_default_name)
            else
                it
        }
        binding?.krPowerMeterItem?.setTitle(displayName)
        binding?.krPowerMeterItem?.setIconSizeDp(24)

        // Update the icon
        val productType = stdSensor?.productType ?: powerMeter.productType
        // The icon variant depends on whether the ROLLR reports any remote-only sensors, not on
        // this meter alone.
        val hasAutoPromptPowerMeters = rollrSensor?.getRemoteOnlySensors(true)?.isNotEmpty() ?: false
        val icon = ProductTypeResources.getIcon(productType, hasAutoPromptPowerMeters)
        binding?.krPowerMeterItem?.setIcon(icon)

        when (powerMeter.connectionState) {
            // DISCONNECTING is shown as Disconnected, and states not listed keep whatever detail
            // text was there before.
            SensorConnectionState.DISCONNECTED ->
                binding?.krPowerMeterItem?.setDetail(R.string.Disconnected)
            SensorConnectionState.CONNECTING ->
                binding?.krPowerMeterItem?.setDetail(R.string.Connecting)
            SensorConnectionState.DISCONNECTING ->
                binding?.krPowerMeterItem?.setDetail(R.string.Disconnected)
            SensorConnectionState.CONNECTED ->
                binding?.krPowerMeterItem?.setDetail(R.string.Connected)
            else -> Unit // Ignore
        }

        val antDeviceNumber = powerMeter.antDeviceNumber

        // Only a positive number is formatted, e.g. 12345 fills the ANT_ID_w_value template; 0 or
        // below gives the unknown text.
        val antId = if (antDeviceNumber > 0) {
            val idTemplate: String = context.getString(R.string.ANT_ID_w_value)
            val antId = idTemplate.format(antDeviceNumber)
            antId
        } else {
            context.getString(R.string.Unknown_ANT_ID)
        }

        binding?.krPowerMeterItem?.setLine2(antId)
    }

    /**
     * Returns the first known bike power StdSensor whose antId equals the remote sensor's ANT
     * device number, or null.
     */
    private fun checkMatchingStdSensor(powerMeter: StdRemoteSensor): StdSensor? {
        val sensorManager = StdSensorManager.get()
        val listOfStdSensors = sensorManager.getSensors(
            StdSensorQuery().allow(HardwareConnectorTypes.SensorType.BIKE_POWER)
        )

        for (stdSensor in listOfStdSensors) {
            if (stdSensor.antId == powerMeter.antDeviceNumber) {
                return stdSensor
            }
        }
        return null
    }


    private fun getPowerMeter(rollr: StdSensor): StdRemoteSensor? {
        // Returns the first bike power entry in the list, so a second one is never shown or
        // forgotten.
        for (rem in rollr.getAllRemoteSensors(true)) {
            if (rem.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER) {
                return rem
            }
        }
        return null
    }

    /**
     * Runs when the user unchecks the lock; does nothing without a ROLLR or a paired meter.
     */
    private fun onAutoClick() {
        val rollrSensor = this.rollrSensor ?: return
        if (rollrSensor.productType != ProductType.WAHOO_KICKR_ROLLR)
            return

        val powerMeter = getPowerMeter(rollrSensor) ?: return

        rollrSensor.getProcessor(StdRemoteSensorProcessor::class.java)?.apply {
            // Forgets the paired meter first, then asks for all sensor status so the remote sensor
            // list gets updated.
            sendForgetSensor(powerMeter.remoteSensorId)
            sendGetAllSensorStatus()
        }


        // Redraws right away from whatever state rollrSensor holds at this point.
        refreshView()
    }
}

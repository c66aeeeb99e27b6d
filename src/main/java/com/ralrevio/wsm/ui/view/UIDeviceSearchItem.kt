/*
 * A list row that shows one sensor: its name, icon, a status line, up to four capability icons, a
 * signal-strength view or progress spinner, a connection-type badge, a warning and a
 * firmware-upgrade indicator. Three refreshView overloads fill it. One takes a StdSensor plus a
 * ProductFamily, and the family picks the capability icons. One takes a StdSensor alone and adds
 * connection-state, health-check and firmware logic. The third takes a ConnectionParamsSet and
 * passes to the StdSensor overload when the sensor manager knows the sensor, otherwise building
 * the row from the params. Each overload sets only some views, so views it skips keep whatever an
 * earlier call left there.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiDeviceSearchItemBinding
import com.ralrevio.wsm.model.ProductFamily

/**
 * Display a sensor in a list.
 */
class UIDeviceSearchItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    /**
     * Holds the inflated child views; every access goes through ?. so any call made while it is
     * still null changes nothing.
     */
    private var binding: UiDeviceSearchItemBinding? = null

    /**
     * These three overrides hand the title, second-line and icon views to the UIItem base class
     * and return null until init has inflated the layout.
     */
    override fun getTitleTextView(): TextView? = binding?.dsiTitle

    override fun getLine2TextView(): TextView? = binding?.dsiLine2

    override fun getIconImageView(): AppCompatImageView? = binding?.dsiIcon

    init {
        // attachToRoot is true, so the layout's views become children of this item itself.
        binding = UiDeviceSearchItemBinding.inflate(LayoutInflater.from(context), this, true)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.wf_selector)

        // Called after inflation so the views returned by the getters above already exist.
        processAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Fills the row using the product family to choose capability icons. The title comes from the
     * configured sensor display name and falls back to the sensor's own displayName when that is
     * empty; the icon reflects whether the sensor has remote-only sensors.
     */
    fun refreshView(sensor: StdSensor, productFamily: ProductFamily) {
        val stdCfgManager = StdCfgManager.get()

        val sensorId = sensor.sensorId
        val productType = sensor.productType
        val isRemote = !sensor.getRemoteOnlySensors(true).isEmpty()

        var title = stdCfgManager.getSensorDisplayName(null, sensorId)
        if (title.isEmpty()) title = sensor.displayName
        binding?.dsiTitle?.text = title

        val icon = ProductTypeResources.getIcon(productType, isRemote)

        // A zero resource id means ProductTypeResources has no icon for the type, so the generic
        // sensor icon is used.
        if (icon != 0) {
            binding?.dsiIcon?.setImageResource(icon)
        } else {
            binding?.dsiIcon?.setImageResource(R.drawable.ic_sensor_generic)
        }

        val paired = StdSensorProfileManager.get().isPairedToAny(sensor)
        if (paired) {
            setConnectionState(sensor.connectionState)
        } else {
            val antId = sensor.antId
            val text = if (antId > 0) "ANT+: $antId" else "Unknown ANT+ ID"
            binding?.dsiLine2?.text = text
        }

        // Cap1 is always made visible here, but the Elemnt branch sets no image, and several
        // branches leave cap2 to cap4 as they were.
        binding?.dsiCap1?.visibility = VISIBLE

        if (productFamily.isElemnt()) {
            // Display nothing for Elemnt.
        } else if (productFamily.isKickr()) {
            // Headwind shows only a fan icon; any other Kickr-family type shows speed and power.
            if (productType == ProductType.WAHOO_HEADWIND) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_fan)
                binding?.dsiCap2?.visibility = INVISIBLE
            } else {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_power)
            }
        } else if (productFamily.isTickr()) {
            binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_heart)
            if (productType == ProductType.WAHOO_TICKR_X || productType == ProductType.WAHOO_TICKR_RUN) {
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_speed)
                binding?.dsiCap3?.visibility = VISIBLE
                binding?.dsiCap3?.setImageResource(R.drawable.ic_workout_stride)
                binding?.dsiCap4?.visibility = VISIBLE
                binding?.dsiCap4?.setImageResource(R.drawable.ic_workout_motion)
            } else {
                binding?.dsiCap2?.visibility = INVISIBLE
                binding?.dsiCap3?.visibility = INVISIBLE
                binding?.dsiCap4?.visibility = INVISIBLE
            }
        } else if (productFamily.isOther()) {
            // Only the speed-and-cadence types reveal cap2; the single-metric speed or cadence
            // types set cap1 and leave the other caps untouched.
            if (productType == ProductType.WAHOO_RPM_SPEED || productType == ProductType.GENERIC_BIKE_SPEED) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
            } else if (productType == ProductType.WAHOO_RPM || productType == ProductType.GENERIC_BIKE_CADENCE) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_cadence)
            } else if (productType == ProductType.WAHOO_BLUESC || productType == ProductType.GENERIC_BIKE_SPEED_CADENCE) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_cadence)
            } else {
                binding?.dsiCap2?.visibility = INVISIBLE
                binding?.dsiCap3?.visibility = INVISIBLE
                binding?.dsiCap4?.visibility = INVISIBLE
            }
        } else if (productFamily.isKickrBike()) {
            binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
            binding?.dsiCap2?.visibility = VISIBLE
            binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_power)
            binding?.dsiCap3?.visibility = VISIBLE
            binding?.dsiCap3?.setImageResource(R.drawable.ic_workout_cadence)
        }

        // TNP connections get the badge; any other network type hides it completely (GONE, not
        // INVISIBLE).
        val isTnp = sensor.preferredConnectionParams.networkType.isTnp
        if (isTnp) {
            binding?.dsiConnectionType?.setImageResource(R.drawable.ic_sensor_dircon)
            binding?.dsiConnectionType?.visibility = VISIBLE
        } else {
            binding?.dsiConnectionType?.visibility = GONE
        }

        val rssi = sensor.rssi
        // RSSI is hidden when it is 0 (unknown) or when the link is TNP. The spinner is then shown
        // only for paired sensors; for unpaired ones its visibility is left unchanged.
        if (rssi == 0 || isTnp) {
            binding?.dsiRssi?.visibility = GONE
            if (paired) {
                binding?.dsiProgress?.visibility = VISIBLE
            }
        } else {
            binding?.dsiRssi?.visibility = VISIBLE
            binding?.dsiProgress?.visibility = GONE
            binding?.dsiRssi?.setRssi(rssi)
        }
    }

    /**
     * Fills the row from the sensor alone; a null sensor returns with nothing changed. Its steps
     * run in an order where later ones override earlier ones: connection state, then the unpaired
     * override, then health check.
     */
    fun refreshView(sensor: StdSensor?) {
        if (sensor == null) return
        binding?.dsiTitle?.text = sensor.displayName

        val productType = sensor.productType
        val isRemote = !sensor.getRemoteOnlySensors(true).isEmpty()

        val icon = ProductTypeResources.getIcon(productType, isRemote)

        if (icon != 0) {
            binding?.dsiIcon?.setImageResource(icon)
        } else {
            binding?.dsiIcon?.setImageResource(R.drawable.ic_sensor_generic)
        }

        val rssi = sensor.rssi
        val paired = StdSensorProfileManager.get().isPairedToAny(sensor)

        val connState = sensor.connectionState
        setConnectionState(connState)

        // CONNECTED shows RSSI when known. CONNECTING shows RSSI if known and otherwise the
        // spinner. Both disconnect states hide RSSI and the spinner, and any other state leaves
        // them as they were.
        when (connState) {
            SensorConnectionState.CONNECTED -> {
                binding?.dsiProgress?.visibility = GONE
                if (rssi != 0) {
                    binding?.dsiRssi?.visibility = VISIBLE
                    binding?.dsiRssi?.setRssi(rssi)
                } else {
                    binding?.dsiRssi?.visibility = GONE
                }
            }
            SensorConnectionState.CONNECTING -> {
                if (rssi != 0) {
                    binding?.dsiProgress?.visibility = GONE
                    binding?.dsiRssi?.visibility = VISIBLE
                    binding?.dsiRssi?.setRssi(rssi)
                } else {
                    binding?.dsiRssi?.visibility = GONE
                    binding?.dsiProgress?.visibility = VISIBLE
                }
            }
            SensorConnectionState.DISCONNECTED, SensorConnectionState.DISCONNECTING -> {
                binding?.dsiRssi?.visibility = GONE
                binding?.dsiProgress?.visibility = GONE
            }
            else -> {
            }
        }

        // Here capability icons depend on the product type only, not on a family.
        setCapabilities(productType)

        // For unpaired sensors RSSI visibility depends on RSSI alone, whatever the state. For
        // example, an unpaired DISCONNECTED sensor with rssi -60 ends with RSSI visible even
        // though the state branch hid it.
        if (!paired) {
            val antId = sensor.antId
            val line2Txt = if (antId > 0) "ANT+: $antId" else "Unknown ANT+ ID"
            binding?.dsiLine2?.text = line2Txt
            if (rssi != 0) {
                binding?.dsiRssi?.visibility = VISIBLE
                binding?.dsiRssi?.setRssi(rssi)
            } else {
                binding?.dsiRssi?.visibility = GONE
            }
        }

        // Health check states 3 and 4 show the warning instead of RSSI and progress
        val healthCheckState = sensor.healthCheckState
        // Comes after the RSSI steps so the warning wins over them; any other health-check value
        // hides the warning but leaves RSSI and the spinner as set above.
        if (healthCheckState == 3 || healthCheckState == 4) {
            binding?.dsiRssi?.visibility = GONE
            binding?.dsiProgress?.visibility = GONE
            binding?.dsiWarning?.visibility = VISIBLE
        } else {
            binding?.dsiWarning?.visibility = GONE
        }

        // Unlike the family overload, a TNP link here shows the badge but does not hide RSSI.
        val isTnp = sensor.preferredConnectionParams.networkType.isTnp
        if (isTnp) {
            binding?.dsiConnectionType?.setImageResource(R.drawable.ic_sensor_dircon)
            binding?.dsiConnectionType?.visibility = VISIBLE
        } else {
            binding?.dsiConnectionType?.visibility = GONE
        }

        // Indicate firmware upgrade required
        binding?.dsiIndicator?.visibility = GONE
        // The indicator is reset to GONE just above, then raised if the sensor's own firmware
        // processor, when it has one, needs an upgrade.
        val fwProcessor = sensor.getProcessor<StdFirmwareVersionProcessor>(
                StdFirmwareVersionProcessor::class.java)
        if (fwProcessor != null && fwProcessor.isFirmwareUpgradeRequired) {
            binding?.dsiIndicator?.visibility = VISIBLE
        }
        // Any remote sensor needing an upgrade also raises it; nothing lowers it again, so the
        // result is visible if any one matches.
        for (remoteSensor in sensor.getAllRemoteSensors(true)) {
            if (remoteSensor.isFirmwareUpgradeRequired) {
                binding?.dsiIndicator?.visibility = VISIBLE
            }
        }
    }

    /**
     * Prefers the live sensor known to StdSensorManager and otherwise draws the row from the
     * connection params, with the status always Disconnected and no spinner.
     */
    fun refreshView(cps: ConnectionParamsSet) {
        val sensor = StdSensorManager.get().getSensor(cps)
        if (sensor != null) {
            refreshView(sensor)
        } else {
            var name = cps.name
            val sensorId = StdSensorProfileManager.get().getSensorIdFromCpSet(cps)
            // A sensor id of 0 means the profile manager found no sensor for these params, so the
            // params' own name is kept.
            if (sensorId != 0) {
                name = StdSensor.getDisplayName(context, sensorId, cps.productType, null)
            }
            binding?.dsiTitle?.text = name
            val productType = cps.productType

            // This single-argument lookup passes no remote flag, unlike the sensor-based
            // overloads.
            val icon = ProductTypeResources.getIcon(productType)

            if (icon != 0) {
                binding?.dsiIcon?.setImageResource(icon)
            } else {
                binding?.dsiIcon?.setImageResource(R.drawable.ic_sensor_generic)
            }

            setConnectionState(SensorConnectionState.DISCONNECTED)
            binding?.dsiProgress?.visibility = GONE

            val isTnp = cps.isTnp
            if (isTnp) {
                binding?.dsiConnectionType?.setImageResource(R.drawable.ic_sensor_dircon)
                binding?.dsiConnectionType?.visibility = VISIBLE
            } else {
                binding?.dsiConnectionType?.visibility = GONE
            }

            setCapabilities(productType)

            if (!StdSensorProfileManager.get().isPairedToAny(cps)) {
                val antId = cps.antId
                val text = if (antId > 0) "ANT+: $antId" else "Unknown ANT+ ID"
                binding?.dsiLine2?.text = text
                val rssi = cps.rssi
                if (rssi != 0 && !isTnp) {
                    binding?.dsiRssi?.visibility = VISIBLE
                    binding?.dsiRssi?.setRssi(rssi)
                } else {
                    binding?.dsiRssi?.visibility = GONE
                }
            } else {
                binding?.dsiRssi?.visibility = GONE
            }
        }
    }

    /**
     * Hides all four caps first, so unlike the family overload no icon from an earlier call
     * survives, then reveals them by product type. For example, WAHOO_KICKR_ROLLR gives only the
     * speed icon, and WAHOO_TICKR_X gives heart, speed, stride and motion.
     */
    private fun setCapabilities(productType: ProductType) {
        binding?.dsiCap1?.visibility = INVISIBLE
        binding?.dsiCap2?.visibility = INVISIBLE
        binding?.dsiCap3?.visibility = INVISIBLE
        binding?.dsiCap4?.visibility = INVISIBLE

        if (productType.isKickr(true)) {
            binding?.dsiCap1?.visibility = VISIBLE
            binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)

            if (productType != ProductType.WAHOO_KICKR_ROLLR) {
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_power)
            }
        } else if (productType.isTickr || productType == ProductType.GENERIC_HEARTRATE || productType == ProductType.WAHOO_BLUEHR) {
            binding?.dsiCap1?.visibility = VISIBLE
            binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_heart)

            if (productType == ProductType.WAHOO_TICKR_X || productType == ProductType.WAHOO_TICKR_RUN) {
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_speed)
                binding?.dsiCap3?.visibility = VISIBLE
                binding?.dsiCap3?.setImageResource(R.drawable.ic_workout_stride)
                binding?.dsiCap4?.visibility = VISIBLE
                binding?.dsiCap4?.setImageResource(R.drawable.ic_workout_motion)
            }
        } else {
            // In the fallback branch cap1 is always made visible, so a type matching none of the
            // cases below shows cap1 with whatever image it last had.
            binding?.dsiCap1?.visibility = VISIBLE

            if (productType == ProductType.WAHOO_HEADWIND) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_fan)
            } else if (productType == ProductType.WAHOO_RPM_SPEED || productType == ProductType.GENERIC_BIKE_SPEED) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
            } else if (productType == ProductType.WAHOO_RPM || productType == ProductType.GENERIC_BIKE_CADENCE) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_cadence)
            } else if (productType == ProductType.WAHOO_BLUESC || productType == ProductType.GENERIC_BIKE_SPEED_CADENCE) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_speed)
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_cadence)
            } else if (productType == ProductType.WAHOO_RFLKT || productType == ProductType.WAHOO_RFLKT_PLUS) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_sensor_rflkt)
            } else if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                binding?.dsiCap1?.setImageResource(R.drawable.ic_workout_power)
                binding?.dsiCap2?.visibility = VISIBLE
                binding?.dsiCap2?.setImageResource(R.drawable.ic_workout_cadence)
            }
        }
    }

    fun setConnectionState(connState: SensorConnectionState) {
        when (connState) {
            SensorConnectionState.CONNECTED -> binding?.dsiLine2?.setText(R.string.Connected)
            SensorConnectionState.CONNECTING -> binding?.dsiLine2?.setText(R.string.Connecting)
            SensorConnectionState.DISCONNECTED -> binding?.dsiLine2?.setText(R.string.Disconnected)
            SensorConnectionState.DISCONNECTING -> binding?.dsiLine2?.setText(R.string.Disconnecting)
            else -> {
            }
        }
    }
}

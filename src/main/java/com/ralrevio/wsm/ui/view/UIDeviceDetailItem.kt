/*
 * A list-row view that shows one sensor's name, product icon, a second status line, signal
 * strength or connection type and, for the left and right power pedals, a battery icon and
 * percentage. The layout is inflated once in init, and callers then push data in through one of
 * the refreshView overloads: the StdSensor path fills the left pedal, and the StdRemoteSensor
 * path, optionally given a proxy StdSensor, fills the right pedal. Both paths use
 * setConnectionState to write the second line. Each refresh sets only the views its branch
 * touches, so a view shown, hidden or filled by an earlier call keeps that state until a later
 * call sets it again.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiDeviceDetailItemBinding

class UIDeviceDetailItem constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : UIItem(context, attrs, defStyleAttr) {

    /**
     * Assigned in init. Every access goes through ?., so while it is null the refresh and listener
     * methods change nothing.
     */
    private var binding: UiDeviceDetailItemBinding? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    /**
     * Hand UIItem the bound title and second-line views. They return null until the binding has
     * been inflated.
     */
    override fun getTitleTextView() = binding?.ddiTitle
    override fun getLine2TextView() = binding?.ddiLine2

    init {
        // Inflated and attached to this view before processAttributes runs, so the two getters
        // above return real views by then.
        binding = UiDeviceDetailItemBinding.inflate(LayoutInflater.from(context), this, true)

        processAttributes(context, attrs, defStyleAttr)
    }

    fun refreshView(sensor: StdSensor, showConnectionStatus: Boolean) {
        val manager = StdCfgManager.get()
        // The configured display name wins. An empty result falls back to the sensor's own
        // displayName.
        val displayName = manager.getSensorDisplayName(
            null, sensor.sensorId
        ).ifEmpty { sensor.displayName }

        binding?.ddiTitle?.text = displayName

        val productType = sensor.productType

        // The icon depends on the product type and on whether any remote-only sensors exist. A
        // resource id of 0 means there is no icon, so the view is hidden.
        ProductTypeResources.getIcon(productType, sensor.getRemoteOnlySensors(true).isNotEmpty())
            .also {
                if (it == 0) {
                    binding?.ddiIcon?.visibility = GONE
                } else {
                    binding?.ddiIcon?.visibility = VISIBLE
                    binding?.ddiIcon?.setImageResource(it)
                }
            }
        val pairedToAny = StdSensorProfileManager.get().isPairedToAny(sensor)
        // Line two shows the connection state when the sensor is paired to any profile or the
        // caller asks for it. Otherwise it shows the ANT+ id: 12345 gives "ANT+: 12345", and 0 or
        // a negative id gives "Unknown ANT+ ID".
        if (pairedToAny || showConnectionStatus == true
        ) {
            setConnectionState(sensor.getConnectionState())
        } else {
            val antdID = sensor.getAntId()
            binding?.ddiLine2?.text = if (antdID > 0) "ANT+: $antdID" else "Unknown ANT+ ID"
        }

        // For a TNP network type, the connection-type icon replaces both the RSSI indicator and
        // the progress view.
        if (sensor.preferredConnectionParams.networkType.isTnp) {
            binding?.ddiConnectionType?.setImageResource(R.drawable.ic_sensor_dircon)
            binding?.ddiConnectionType?.visibility = View.VISIBLE
            binding?.ddiRssi?.visibility = GONE
            binding?.ddiProgress?.visibility = GONE
        } else {
            binding?.ddiConnectionType?.visibility = GONE

            val sensorRssi = sensor.rssi

            // An RSSI of 0 counts as no reading. The progress view is then made visible only for a
            // paired sensor and is otherwise left as it was.
            if (sensorRssi != 0) {

                binding?.ddiRssi?.visibility = VISIBLE
                binding?.ddiProgress?.visibility = View.GONE
                binding?.ddiRssi?.setRssi(sensorRssi)
            } else {
                binding?.ddiRssi?.visibility = GONE
                if (pairedToAny) binding?.ddiProgress?.visibility = VISIBLE
            }
        }

        // The left pedal gets a fixed title, loses the product icon and shows the battery views
        // instead.
        if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            binding?.ddiTitle?.setText(R.string.pp_sensor_details_Left_pedal)
            binding?.ddiIcon?.visibility = View.GONE

            binding?.ddiBatteryIcon?.visibility = View.VISIBLE
            binding?.ddiBatteryPercent?.visibility = View.VISIBLE

            var batteryIcon = 0
            var batteryPercentString: String
            val batteryPercent = sensor.getStdSensorBatteryInfo().batteryPercent


            // A battery value of -1 or 0 counts as no reading, as does a disconnected sensor. In
            // these cases the unknown icon and "--%" are shown.
            if (sensor.isConnected && batteryPercent != -1 && batteryPercent != 0) {

                // Charging overrides the level icon. Otherwise 15 maps to critical, 35 to low and
                // 80 to good. A value outside 1..100, such as 150, hides both battery views and
                // yields the -1 marker, which leaves the text empty.
                batteryIcon = when (batteryPercent) {
                    in 1..100 -> {
                        if (sensor.getStdSensorBatteryInfo().isBatteryCharging) {
                            R.drawable.ic_battery_level_charging
                        } else {
                            when (batteryPercent) {
                                in 1..20 -> R.drawable.ic_battery_level_critical
                                in 21..50 -> R.drawable.ic_battery_level_low
                                else -> R.drawable.ic_battery_level_good
                            }
                        }
                    }

                    else -> {
                        binding?.ddiBatteryIcon?.visibility = View.GONE
                        binding?.ddiBatteryPercent?.visibility = View.GONE
                        -1
                    }
                }
                if (batteryIcon != -1) {
                    binding?.ddiBatteryIcon?.setImageResource(batteryIcon)
                    batteryPercentString = "${batteryPercent}%"
                } else batteryPercentString = ""

            } else {
                binding?.ddiBatteryIcon?.setImageResource(R.drawable.ic_battery_level_unknown)
                batteryPercentString = "--%"

            }
            // The text is written even when the battery views were just hidden.
            binding?.ddiBatteryPercent?.text = batteryPercentString

        }


    }

    /**
     * Line two shows the connection state here only if the sensor is paired to some profile.
     */
    fun refreshView(sensor: StdSensor) {
        refreshView(sensor, false)
    }

    fun refreshView(sensor: StdRemoteSensor) {
        // With no proxy, a right pedal is always shown as disconnected with an unknown battery
        // level.
        refreshView(null, sensor)
    }

    fun refreshView(
        proxy: StdSensor?,
        sensor: StdRemoteSensor,
    ) {
        // The title comes from the remote sensor itself, with no configured-name lookup.
        binding?.ddiTitle?.text = sensor.getDisplayName(context)

        val productType = sensor.productType

        val hasChildren = sensor.childRemoteSensors.isNotEmpty()

        ProductTypeResources.getIcon(productType, hasChildren).also {
            if (it == 0) {
                binding?.ddiIcon?.visibility = GONE
            } else {
                binding?.ddiIcon?.visibility = VISIBLE
                binding?.ddiIcon?.setImageResource(it)
            }
        }

        // Line two always starts as the ANT+ number on this path. Only the right-pedal branch
        // below replaces it with a connection state.
        val antdID = sensor.getAntDeviceNumber()
        binding?.ddiLine2?.text = if (antdID > 0) "ANT+: $antdID" else "Unknown ANT+ ID"

        val sensorRssi = sensor.rssi

        if (sensorRssi != 0) {
            binding?.ddiRssi?.visibility = VISIBLE
            binding?.ddiProgress?.visibility = View.GONE
            binding?.ddiRssi?.setRssi(sensorRssi)
        } else {
            binding?.ddiRssi?.visibility = GONE
            // When there is no RSSI reading, the progress view is shown only while the remote
            // sensor reports CONNECTED.
            if (sensor.connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED) binding?.ddiProgress?.visibility =
                VISIBLE
        }

        if (productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {

            binding?.ddiTitle?.setText(R.string.pp_sensor_details_Right_pedal)
            binding?.ddiIcon?.visibility = View.GONE

            binding?.ddiBatteryIcon?.visibility = View.VISIBLE
            binding?.ddiBatteryPercent?.visibility = View.VISIBLE

            // The proxy's connection gates the whole readout. Without a connected proxy, the pedal
            // reads Disconnected whatever the remote sensor's own state is.
            if (proxy == null || proxy.connectionState.isConnected == false) {
                setConnectionState(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED)
                binding?.ddiBatteryIcon?.setImageResource(R.drawable.ic_battery_level_unknown)
                binding?.ddiBatteryPercent?.text = "--%"
            } else {
                setConnectionState(sensor.connectionState)

                var batteryIcon = 0
                var batteryPercentString: String
                val batteryPercent = sensor.batteryPercent


                // Same battery mapping as the left pedal, but it reads the percentage and charging
                // flag from the remote sensor.
                if (sensor.connectionState.isConnected && batteryPercent != -1 && batteryPercent != 0) {

                    batteryIcon = when (batteryPercent) {
                        in 1..100 -> {
                            if (sensor.isBatteryCharging) {
                                R.drawable.ic_battery_level_charging
                            } else {
                                when (batteryPercent) {
                                    in 1..20 -> R.drawable.ic_battery_level_critical
                                    in 21..50 -> R.drawable.ic_battery_level_low
                                    else -> R.drawable.ic_battery_level_good
                                }
                            }
                        }

                        else -> {
                            binding?.ddiBatteryIcon?.visibility = View.GONE
                            binding?.ddiBatteryPercent?.visibility = View.GONE
                            -1
                        }
                    }
                    if (batteryIcon != -1) {
                        binding?.ddiBatteryIcon?.setImageResource(batteryIcon)
                        batteryPercentString = "${batteryPercent}%"
                    } else batteryPercentString = ""

                } else {
                    binding?.ddiBatteryIcon?.setImageResource(R.drawable.ic_battery_level_unknown)
                    batteryPercentString = "--%"

                }
                binding?.ddiBatteryPercent?.text = batteryPercentString
            }
        }
    }

    /**
     * States other than the four listed leave the current line-two text unchanged.
     */
    fun setConnectionState(connState: HardwareConnectorEnums.SensorConnectionState) {
        when (connState) {
            HardwareConnectorEnums.SensorConnectionState.DISCONNECTED -> binding?.ddiLine2?.setText(R.string.Disconnected)
            HardwareConnectorEnums.SensorConnectionState.CONNECTING -> binding?.ddiLine2?.setText(R.string.Connecting)
            HardwareConnectorEnums.SensorConnectionState.CONNECTED -> binding?.ddiLine2?.setText(R.string.Connected)
            HardwareConnectorEnums.SensorConnectionState.DISCONNECTING -> binding?.ddiLine2?.setText(R.string.Disconnecting)
            else -> {}
        }
    }

    /**
     * A non-null listener makes the icon clickable and focusable. Null only clears those two flags
     * and leaves any earlier listener in place.
     */
    fun setOnIconClickListener(clickListener: View.OnClickListener?) {
        if (clickListener != null) {
            binding?.ddiIcon?.isClickable = true
            binding?.ddiIcon?.isFocusable = true
            binding?.ddiIcon?.setOnClickListener(clickListener)
        } else {
            binding?.ddiIcon?.isClickable = false
            binding?.ddiIcon?.isFocusable = false
        }
    }
}

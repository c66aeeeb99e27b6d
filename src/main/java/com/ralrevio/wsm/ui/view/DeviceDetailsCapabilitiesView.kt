/*
 * Builds rows that describe a sensor's live readings and device state, then keeps their text
 * current. createView picks the item types that apply. It keeps each type the sensor reports as an
 * expected or current capability, drops the ones excluded for the product, and adds one
 * UIItemDetailIcon per remaining item to this layout. refreshView can then be called, again and
 * again if needed, to fill each row from sensor values or processors; a row shows a loading
 * placeholder until its data exists. The capabilitityViews map is the state the two share: it
 * records which rows exist and is what refreshView walks. A tap counter on the brake-strength row
 * reports every fifth tap to an optional listener.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ralrevio.common.datatypes.Speed
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ApiResources
import com.ralrevio.support.spindown.SpinDownFragment
import com.ralrevio.support.stdprocessors.StdCadenceProcessorRun
import com.ralrevio.support.stdprocessors.StdConfirmConnectionProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdRflktProcessor
import com.ralrevio.support.stdprocessors.StdSpeedProcessorRun
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.R

import java.text.DecimalFormat

class DeviceDetailsCapabilitiesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Counts taps on the brake-strength row since the listener last fired. It lives on the view
     * rather than inside the click lambda, so the count survives the click listener being replaced
     * on each refresh.
     */
    private var clicks = 0

    /**
     * Optional receiver of the five-tap event; when it is null, taps still count and reset but
     * nothing is notified.
     */
    var listener: DeviceDetailsCapabilitiesViewListener? = null

    /**
     * Holds one row per item-type constant. Besides driving refreshView, its keys stop createView
     * from adding the same row twice when it is called again.
     */
    private val capabilitityViews: MutableMap<Int, UIItemDetailIcon> = HashMap()

    /**
     * Adds rows for supported item types not yet shown. Returns true if this view holds at least
     * one row, including rows added by earlier calls, so calling it again adds only rows for
     * capabilities that have appeared since.
     */
    fun createView(sensor: StdSensor): Boolean {
        val productType = sensor.productType
        val isTickrX = productType == ProductType.WAHOO_TICKR_X
        val isKickrSnap = productType == ProductType.WAHOO_KICKR_SNAP
        val isTickrFit = productType == ProductType.WAHOO_TICKR_FIT
        val isKickrRollr = productType == ProductType.WAHOO_KICKR_ROLLR

        // Both getters fill the same set, so the check below passes for a capability that is
        // either expected or currently present.
        val capabilityTypes: MutableSet<Capability.CapabilityType> = HashSet()
        sensor.getExpectedCapabilityTypes(capabilityTypes)
        sensor.getCurrentCapabilityTypes(capabilityTypes)

        // The loop follows values(), so that list's order is the order rows appear in the layout,
        // not the numeric order of the constants.
        for (item in DeviceDetailItemType.values()) {
            // Skip items already shown and items hidden for this product
            if (capabilitityViews.containsKey(item)
                || isTickrX && item == DeviceDetailItemType.BikeCadence
                || item == DeviceDetailItemType.WheelCirc
                || item == DeviceDetailItemType.SpinDown
                || isKickrSnap && item == DeviceDetailItemType.FirmwareVersion
                || !isTickrFit && item == DeviceDetailItemType.Battery
                || item == DeviceDetailItemType.BrakeStrength
                || item == DeviceDetailItemType.FirmwareVersion
                || isKickrRollr && item == DeviceDetailItemType.Tilt
            ) {
                // With this condition, WheelCirc, SpinDown, BrakeStrength and FirmwareVersion are
                // excluded for every product. Battery appears only for the product type tested in
                // isTickrFit, and BikeCadence and Tilt are each dropped for one product type.
                continue
            }
            // getSource maps each item to one capability type; BikeSpeed and WheelCirc share
            // WheelRevs, so one capability can back two items.
            if (!capabilityTypes.contains(DeviceDetailItemType.getSource(item))) {
                continue
            }
            // The row goes into the layout with only its icon and title; its detail text stays
            // blank until refreshView runs.
            val capabilityView = getCapabilityView(item)
            addView(capabilityView)
            capabilitityViews[item] = capabilityView
        }
        return capabilitityViews.isNotEmpty()
    }

    /**
     * Refreshes every recorded row from the sensor's current state. It never adds or removes rows,
     * and map order does not matter because each row updates independently.
     */
    fun refreshView(sensor: StdSensor) {
        for ((itemType, dataView) in capabilitityViews) {
            refreshCapabilityView(sensor, dataView, itemType)
        }
    }

    /**
     * Builds an unfilled row with the shared tint, a 20 dp icon and the content background, then
     * sets icon and title by item type. An unknown constant hits the empty else branch and still
     * returns a row with only the shared styling.
     */
    private fun getCapabilityView(dt: Int): UIItemDetailIcon {
        val icon = UIItemDetailIcon(context)
        icon.setIconTint(R.color.textPrimary)
        icon.setIconSizeDp(20)
        icon.setBackgroundColor(ContextCompat.getColor(context, R.color.content))
        when (dt) {
            DeviceDetailItemType.BikeCadence -> {
                icon.setIcon(R.drawable.ic_data_cadence)
                icon.setTitle(R.string.device_details_item_cadence)
            }
            DeviceDetailItemType.BikePower -> {
                icon.setIcon(R.drawable.ic_data_power)
                icon.setTitle(R.string.device_details_item_power)
            }
            DeviceDetailItemType.BikeSpeed -> {
                icon.setIcon(R.drawable.ic_data_speed)
                icon.setTitle(R.string.device_details_item_speed)
            }
            DeviceDetailItemType.Heartrate -> {
                icon.setIcon(R.drawable.ic_data_heartrate)
                icon.setTitle(R.string.device_details_item_heartrate)
            }
            DeviceDetailItemType.RflktConnection -> {
                icon.setIcon(R.drawable.ic_data_display)
                icon.setTitle(R.string.device_details_item_confirm_connection)
            }
            DeviceDetailItemType.RflktTransfer -> {
                icon.setIcon(R.drawable.ic_data_display)
                icon.setTitle(R.string.device_details_item_send_display_config)
            }
            DeviceDetailItemType.RunCadence -> {
                icon.setIcon(R.drawable.ic_data_stride)
                icon.setTitle(R.string.device_details_item_step)
            }
            DeviceDetailItemType.RunSpeed -> {
                icon.setIcon(R.drawable.ic_data_speed)
                icon.setTitle(R.string.device_details_item_speed)
            }
            DeviceDetailItemType.SpinDown -> {
                icon.setIcon(R.drawable.ic_data_speed)
                icon.setTitle(R.string.device_details_item_last_spindown)
            }
            DeviceDetailItemType.BrakeStrength -> {
                icon.setIcon(R.drawable.ic_data_speed)
                icon.setTitle(R.string.device_details_item_brake_strength)
            }
            // These last titles are literal English strings rather than string resources, so they
            // are not localized.
            DeviceDetailItemType.WheelCirc -> {
                icon.setIcon(R.drawable.ic_data_speed)
                icon.setTitle("Wheel circumference")
            }
            DeviceDetailItemType.Tilt -> {
                icon.setIcon(R.drawable.ic_data_tilt)
                icon.setTitle("Tilt")
            }
            DeviceDetailItemType.FirmwareVersion -> {
                icon.setIcon(R.drawable.ic_data_firmware)
                icon.setTitle("Firmware Version")
            }
            DeviceDetailItemType.Battery -> {
                icon.setIcon(R.drawable.ic_data_battery)
                icon.setTitle("Battery Level")
            }
            else -> {
            }
        }
        return icon
    }

    /**
     * Each branch either shows a value in the primary color through setDetailNotLoading or shows
     * the placeholder through setDetailLoading. Most processor-backed branches show the
     * placeholder whenever the sensor is disconnected or the processor is absent.
     */
    private fun refreshCapabilityView(sensor: StdSensor, dataView: UIItemDetailIcon, itemType: Int) {
        // Read once, so every branch sees the same connection state during this refresh.
        val connected = sensor.isConnected()
        when (itemType) {
            // Cadence does not check the connection, so it shows whatever getValue returns even
            // while disconnected.
            DeviceDetailItemType.BikeCadence -> {
                val value = sensor.getValue(CruxDefn.CADENCE_BIKE)
                if (value != null) {
                    val cadence = value.value
                    if (cadence != null) {
                        // The value is multiplied by 60 and truncated toward zero: 1.49 becomes
                        // 89.4 and shows as 89 with the rpm unit text.
                        setDetailNotLoading(
                            dataView,
                            "${(cadence * 60.0).toInt()} ${context.getString(R.string.unit_rpm)}"
                        )
                    } else {
                        setDetailLoading(dataView)
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.BikePower -> {
                val value = sensor.getValue(CruxDefn.POWER_BIKE)
                // Unlike cadence, power also needs a live connection before its value is used.
                if (connected && value != null) {
                    val power = value.value
                    if (power != null) {
                        // toInt truncates, so 249.9 shows as 249 with the watts unit.
                        setDetailNotLoading(
                            dataView,
                            "${power.toInt()} ${context.getString(R.string.unit_power_Watts)}"
                        )
                    } else {
                        setDetailLoading(dataView)
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.BikeSpeed -> {
                try {
                    val value = sensor.getValue(CruxDefn.SPEED_BIKE)
                    if (value != null) {
                        val speedMps = value.value
                        if (speedMps != null) {
                            val speed = Speed.fromMetersPerSecond(speedMps)
                            // The unit follows the user's metric setting, read on each refresh.
                            // formatDF1 rounds to one decimal, so 29.96 km/h shows as "30.0",
                            // using the default locale's decimal separator.
                            setDetailNotLoading(
                                dataView,
                                if (StdCfgManager.get().isUserMetric_SpeedDistance())
                                    formatDF1(speed.asKilometersPerHour()) + " " +
                                        context.getString(R.string.unit_speed_kph)
                                else
                                    formatDF1(speed.asMilesPerHour()) + " " +
                                        context.getString(R.string.unit_speed_mph)
                            )
                        } else {
                            setDetailLoading(dataView)
                        }
                    } else {
                        setDetailLoading(dataView)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    setDetailNotLoading(dataView, "error")
                }
            }
            DeviceDetailItemType.Heartrate -> {
                val value = sensor.getValue(CruxDefn.HEARTRATE)
                if (value != null) {
                    val heartrate = value.value
                    if (heartrate != null) {
                        // Uses the same per-minute scaling as cadence: 1.2 shows as 72 with the
                        // bpm unit.
                        setDetailNotLoading(
                            dataView,
                            "${(heartrate * 60.0).toInt()} ${context.getString(R.string.unit_bpm)}"
                        )
                    } else {
                        setDetailLoading(dataView)
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.RflktConnection -> {
                val processor = sensor.getProcessor(StdConfirmConnectionProcessor::class.java)
                if (connected && processor != null) {
                    // ApiResources turns the processor's state into display text.
                    setDetailNotLoading(dataView, ApiResources.toString(context, processor.state))
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.RflktTransfer -> {
                val processor = sensor.getProcessor(StdRflktProcessor::class.java)
                if (connected && processor != null) {
                    val loadProgressPercent = processor.loadProgressPercent
                    // A positive load percentage takes precedence, for example "40%". At zero or
                    // below, the row falls back to the last load result, or to the placeholder
                    // when none is recorded.
                    if (loadProgressPercent > 0) {
                        setDetailNotLoading(dataView, "$loadProgressPercent%")
                    } else {
                        val result = processor.lastLoadConfigResult
                        if (result != null) {
                            setDetailNotLoading(dataView, ApiResources.toString(context, result))
                        } else {
                            setDetailLoading(dataView)
                        }
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.RunCadence -> {
                try {
                    val processor = sensor.getProcessor(StdCadenceProcessorRun::class.java)
                    if (connected && processor != null) {
                        val cadenceRpm = processor.cadenceRpm
                        if (cadenceRpm != null) {
                            // Truncation happens before doubling, so 85.7 becomes 85 and then
                            // shows as 170 with the spm unit; the shown value is therefore always
                            // even.
                            setDetailNotLoading(
                                dataView,
                                "${cadenceRpm.toInt() * 2} ${context.getString(R.string.unit_spm)}"
                            )
                        } else {
                            setDetailLoading(dataView)
                        }
                    } else {
                        setDetailLoading(dataView)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    setDetailNotLoading(dataView, "error")
                }
            }
            DeviceDetailItemType.RunSpeed -> {
                try {
                    val processor = sensor.getProcessor(StdSpeedProcessorRun::class.java)
                    if (connected && processor != null) {
                        val speed = processor.speed
                        if (speed != null) {
                            setDetailNotLoading(
                                dataView,
                                if (StdCfgManager.get().isUserMetric_SpeedDistance())
                                    formatDF1(speed.asKilometersPerHour()) + " " +
                                        context.getString(R.string.unit_speed_kph)
                                else
                                    formatDF1(speed.asMilesPerHour()) + " " +
                                        context.getString(R.string.unit_speed_mph)
                            )
                        } else {
                            setDetailLoading(dataView)
                        }
                    } else {
                        setDetailLoading(dataView)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    setDetailNotLoading(dataView, "error")
                }
            }
            DeviceDetailItemType.SpinDown -> {
                // Reads a stored time looked up by the sensor's preferred connection parameters;
                // this branch does not check the connection.
                val lastSpinDownTime =
                    SpinDownFragment.getLastSpinDownTime(context, sensor.preferredConnectionParams)
                if (lastSpinDownTime != null) {
                    val ageInMidnights = lastSpinDownTime.ageInMidnights
                    // 0 shows "Today", 1 shows "Yesterday", and any other value, for example 3,
                    // shows as "3 days ago". With no stored time the row reads "Never".
                    when (ageInMidnights) {
                        0L -> setDetailNotLoading(dataView, "Today")
                        1L -> setDetailNotLoading(dataView, "Yesterday")
                        else -> setDetailNotLoading(dataView, "$ageInMidnights days ago")
                    }
                } else {
                    setDetailNotLoading(dataView, "Never")
                }
            }
            DeviceDetailItemType.BrakeStrength -> {
                val processor = sensor.getProcessor(StdKickrCfgProcessor::class.java)
                if (connected && processor != null) {
                    val brakeStrengthFactor = processor.brakeStrengthFactor
                    // A null or non-positive factor counts as unknown: the branch requests the
                    // factor and shows the placeholder, so every refresh before a usable value
                    // arrives sends another request. Known values show with two decimals, so 0.987
                    // becomes "0.99".
                    if (brakeStrengthFactor != null && brakeStrengthFactor > 0.0) {
                        setDetailNotLoading(dataView, formatDF2(brakeStrengthFactor))
                    } else {
                        processor.sendGetBrakeStrengthFactor()
                        setDetailLoading(dataView)
                    }
                } else {
                    setDetailLoading(dataView)
                }
                // Five taps on this item notify the listener
                dataView.setOnClickListener {
                    if (++clicks >= 5) {
                        listener?.onSetBrakeStrengthMenuClicked5Times()
                        clicks = 0
                    }
                }
            }
            DeviceDetailItemType.WheelCirc -> {
                // The circumference comes from stored configuration rather than the device and is
                // printed with a literal "m" suffix, so it shows even while disconnected.
                setDetailNotLoading(
                    dataView,
                    "${StdCfgManager.get().getSensorWheelCircM(null, sensor.sensorId, sensor.productType)}m"
                )
            }
            DeviceDetailItemType.Tilt -> {
                val processor = sensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                if (connected && processor != null) {
                    // Availability has three states: null means not yet known and shows the
                    // placeholder, false shows the not-available text, and true goes on to read
                    // the tilt.
                    val deviceAvailable = processor.isDeviceAvailable()
                    if (deviceAvailable == null) {
                        setDetailLoading(dataView)
                    } else if (!deviceAvailable) {
                        setDetailNotLoading(dataView, context.getString(R.string.device_details_item_not_avail))
                    } else {
                        val tilt = processor.tilt
                        if (tilt != null) {
                            // Formats to one decimal plus a percent sign, so 2.04 becomes "2.0%".
                            // formatDF1 takes the DF1 lock again, which a JVM monitor allows from
                            // the thread already holding it.
                            val text = synchronized(DF1) {
                                formatDF1(tilt) + "%"
                            }
                            setDetailNotLoading(dataView, text)
                        } else {
                            setDetailLoading(dataView)
                        }
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.FirmwareVersion -> {
                val processor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
                if (connected && processor != null) {
                    val firmwareVersion = processor.firmwareVersion
                    // An empty version string is treated the same as a missing one.
                    if (firmwareVersion != null && firmwareVersion.isNotEmpty()) {
                        setDetailNotLoading(dataView, firmwareVersion)
                    } else {
                        setDetailLoading(dataView)
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            DeviceDetailItemType.Battery -> {
                if (connected) {
                    val batteryPercent = sensor.stdSensorBatteryInfo.batteryPercent
                    // -1 marks an unknown battery level and shows the not-available text rather
                    // than the placeholder; a disconnected sensor shows the placeholder instead.
                    if (batteryPercent != -1) {
                        setDetailNotLoading(dataView, "$batteryPercent%")
                    } else {
                        setDetailNotLoading(dataView, context.getString(R.string.na))
                    }
                } else {
                    setDetailLoading(dataView)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The placeholder uses a lighter text color than real values so the two look different; a null
     * row is ignored.
     */
    private fun setDetailLoading(dataView: UIItemDetailIcon?) {
        if (dataView != null) {
            dataView.setDetail(R.string.Loading_ellipsis)
            dataView.setDetailTextColor(R.color.textPrimaryLight)
        }
    }

    /**
     * Shows the given text in the primary color, which replaces the lighter placeholder color.
     */
    private fun setDetailNotLoading(dataView: UIItemDetailIcon?, detail: String) {
        if (dataView != null) {
            dataView.setDetail(detail)
            dataView.setDetailTextColor(R.color.textPrimary)
        }
    }

    /**
     * Implemented by whatever owns this view, to react to each fifth tap on the brake-strength
     * row.
     */
    interface DeviceDetailsCapabilitiesViewListener {
        fun onSetBrakeStrengthMenuClicked5Times()
    }

    /**
     * Item types are plain Int constants rather than an enum, so any Int can be passed in. Numbers
     * not listed here get no icon, no detail text and no source capability.
     */
    object DeviceDetailItemType {
        const val Battery = 14
        const val BikeCadence = 1
        const val BikePower = 2
        const val BikeSpeed = 3
        const val BrakeStrength = 10
        const val FirmwareVersion = 13
        const val Heartrate = 4
        const val RflktConnection = 5
        const val RflktTransfer = 6
        const val RunCadence = 7
        const val RunSpeed = 8
        const val SpinDown = 9
        const val Tilt = 12
        const val WheelCirc = 11

        /**
         * Maps an item to the capability a sensor must report for its row to appear. Unknown
         * numbers return null, which matches nothing in the non-null capability set built in
         * createView.
         */
        fun getSource(item: Int): Capability.CapabilityType? {
            return when (item) {
                BikeCadence -> Capability.CapabilityType.CrankRevs
                BikePower -> Capability.CapabilityType.BikePower
                BikeSpeed -> Capability.CapabilityType.WheelRevs
                Heartrate -> Capability.CapabilityType.Heartrate
                RflktConnection -> Capability.CapabilityType.ConfirmConnection
                RflktTransfer -> Capability.CapabilityType.Rflkt
                RunCadence -> Capability.CapabilityType.RunStepRate
                RunSpeed -> Capability.CapabilityType.RunSpeed
                SpinDown -> Capability.CapabilityType.SpinDown
                BrakeStrength -> Capability.CapabilityType.SpinDownAdvanced
                WheelCirc -> Capability.CapabilityType.WheelRevs
                Tilt -> Capability.CapabilityType.KickrAdvanced
                FirmwareVersion -> Capability.CapabilityType.FirmwareVersion
                Battery -> Capability.CapabilityType.Battery
                else -> null
            }
        }

        /**
         * Builds a fresh list on each call, in display order, covering all fourteen constants. A
         * constant left out of this list is never offered by createView.
         */
        fun values(): List<Int> {
            val list = ArrayList<Int>()
            list.add(BikeCadence)
            list.add(BikePower)
            list.add(BikeSpeed)
            list.add(Heartrate)
            list.add(RflktConnection)
            list.add(RflktTransfer)
            list.add(RunCadence)
            list.add(RunSpeed)
            list.add(SpinDown)
            list.add(BrakeStrength)
            list.add(WheelCirc)
            list.add(Tilt)
            list.add(FirmwareVersion)
            list.add(Battery)
            return list
        }

        /**
         * SOURCE retention keeps this marker in source only, so it is not visible through runtime
         * reflection.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class DeviceDetailItemTypeEnum
    }

    /**
     * DecimalFormat instances are not thread-safe, so these shared ones are used only while
     * holding their own lock, through the helpers below.
     */
    companion object {
        /**
         * The patterns "0.0" and "0.00" always print a leading digit and a fixed number of
         * decimals. Rounding is half-even by default, so DF1 formats 0.25 as "0.2".
         */
        private val DF1 = DecimalFormat("0.0")
        private val DF2 = DecimalFormat("0.00")

        fun formatDF1(tilt: Double): String {
            synchronized(DF1) {
                return DF1.format(tilt)
            }
        }

        fun formatDF2(tilt: Double): String {
            synchronized(DF2) {
                return DF2.format(tilt)
            }
        }
    }
}

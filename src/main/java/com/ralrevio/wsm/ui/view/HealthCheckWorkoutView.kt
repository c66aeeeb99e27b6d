/*
 * Shows one sensor's health-check card and up to three sub-cards for climb, dircon and right
 * pedal, all redrawn by repeated calls to refreshView with the latest StdSensor. refreshView takes
 * the colours and status line from the sensor's health-check state and builds a live readout by
 * product type or sensor type. It then sets the firmware-update icon and hands the sub-card slots
 * to refreshClimb, refreshDircon and refreshRightPedal. Fields on the view remember the previous
 * main state, the previous dircon state and whether each sub-card was last seen available, so
 * bounce animations play only on transitions. A looping colour animator pulses the searching text;
 * it is paused and resumed with window attachment and ended once the state leaves searching.
 */
package com.ralrevio.wsm.ui.view

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.ProductType.*
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdSpeedProcessorBike
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdValue
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.HealthCheckWorkoutViewBinding
import com.ralrevio.wsm.ui.device.details.KickrClimbInfoActivity
import com.ralrevio.wsm.ui.device.details.KickrDirconInfoActivity
import com.ralrevio.wsm.util.Screen

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Health check view showing sensor data
 */
class HealthCheckWorkoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with this view as the attached parent, so the layout's children live inside this
     * ConstraintLayout and every view below is reached through this binding.
     */
    private val binding = HealthCheckWorkoutViewBinding.inflate(LayoutInflater.from(context), this, true)

    // 0 = searching, 1 = not found, 2 = have data, 3 = failed, 4 = low battery
    private var healthCheckState: Int = 0
    /**
     * Non-null only while the searching text is pulsing: animateTextGreyShift sets it and
     * refreshView ends and clears it as soon as the sensor state is not 0. The null check before
     * starting it keeps repeated refreshes from stacking a new animator on each call.
     */
    private var searchingAnim: ValueAnimator? = null
    /**
     * This flag and the next two latch "last seen available" for each sub-card, so its bounce
     * plays once when it turns available and can play again only after the card has been seen
     * unavailable.
     */
    private var isClimbAvailable = false
    private var isDirconAvailable = false
    private var isRightPedalAvailable = false

    /**
     * Starts at 5, which is neither 0 nor 4 nor 3. On the first dircon reading, states 1 and 2
     * therefore do not bounce, while state 3 does because the previous value differs from 3.
     */
    private var prevDirconState: Int = 5

    /**
     * Resumes a searching pulse that was paused on detach; if no pulse exists, nothing happens.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        searchingAnim?.resume()
    }

    /**
     * Pauses rather than ends the pulse, so it carries on from the same point if the view is
     * attached again.
     */
    override fun onDetachedFromWindow() {
        searchingAnim?.pause()
        super.onDetachedFromWindow()
    }

    /**
     * Redraws the whole card from the sensor's current data and is meant to be called again on
     * every update. Bounce animations depend on the previous call, so the calls must come in order
     * for one sensor.
     */
    fun refreshView(sensor: StdSensor?) {
        // A null sensor leaves whatever the previous call drew on screen untouched.
        sensor ?: return

        val stdCfgManager = StdCfgManager.get()

        val productType: ProductType = sensor.productType
        // Fetched once here and used only for the firmware-update check below; the sub-card
        // methods fetch their own lists.
        val remoteSensors = sensor.getAllRemoteSensors(false)
        binding.hcwvIcon.setImageResource(ProductTypeResources.getIcon(productType))

        var displayName: String = sensor.displayName
        // For this pedal type, the display name is inserted into a formatted title string, and the
        // right pedal gets a matching title in refreshRightPedal.
        if (productType == WAHOO_POWER_PEDALS_LEFT) {
            displayName = String.format(context.getString(R.string.system_health_check_pedals_L), displayName)
        }

        binding.hcwvTitle.text = displayName

        val healthCheckSensorstate: Int = sensor.healthCheckState
        // Any state other than searching ends the pulse, so the text colour set below is not
        // overwritten by the animator on its next frame.
        if (healthCheckSensorstate != 0) {
            searchingAnim?.let {
                searchingAnim?.end()
                searchingAnim = null
            }
        }

        // Searching and not-found both use the grey card with primary-coloured text and icon.
        if (healthCheckSensorstate == 0 || healthCheckSensorstate == 1) {
            updateCardViewColor(binding.hcwvStatus, R.color.divider)

            binding.hcwvTitle.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
            binding.hcwvIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))
            // Only not-found sets the line's colour. While searching, the running animator drives
            // the colour instead.
            if (healthCheckSensorstate == 1) {
                binding.hcwvLine2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                binding.hcwvLine2.text = context.getString(R.string.system_health_check_sensor_not_found)
            } else {
                binding.hcwvLine2.text = context.getString(R.string.system_health_check_sensor_searching)

                // Animate text if not previously doing so (reference can be null after search completes)
                if (searchingAnim == null) {
                    // Starts the pulse only when none is running. Since the reference is cleared
                    // on any other state, going back to 0 starts a fresh pulse.
                    animateTextGreyShift(binding.hcwvLine2)
                }
            }
        } else if (healthCheckSensorstate == 2) {
            // State 2 shows the primary-coloured card with white text and a live readout assembled
            // in text.
            updateCardViewColor(binding.hcwvStatus, R.color.colorPrimary)

            binding.hcwvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvLine2.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            // The user's speed/distance unit setting picks km/h or mph for every speed shown in
            // this branch.
            val metric = stdCfgManager.isUserMetric_SpeedDistance
            val text = StringBuilder()
            // Specific product types are matched first; anything else falls through to the
            // per-sensor-type readouts below.
            when (productType) {
                WAHOO_HEADWIND -> {
                    val processor: StdHeadwindProcessor? = sensor.getProcessor(StdHeadwindProcessor::class.java)
                    if (processor != null) {
                        val fanSpeedPercent: Double? = processor.fanSpeedPercent
                        if (fanSpeedPercent != null) {
                            // One decimal through the shared formatter, so a fan speed of 55.0
                            // shows as "55.0%".
                            text.append(formatDF1(fanSpeedPercent))
                        } else {
                            text.append("--")
                        }
                        text.append("%")
                        val mode: Int? = processor.mode
                        if (mode != null) {
                            // 2 = heart rate mode, 3 = speed mode
                            if (mode == 2) {
                                text.append(" • ")
                                text.append(context.getString(R.string.HR))
                            } else if (mode == 3) {
                                text.append(" • ")
                                text.append(context.getString(R.string.SPEED))
                            }
                        }

                    } else {
                        // No processor at all gives a bare placeholder percentage with no mode
                        // suffix.
                        text.append("--%")
                    }
                }
                WAHOO_POWER_PEDALS_LEFT -> {
                    val sensorValuePwr: StdValue? = sensor.getValue(CruxDefn.POWER_BIKE)
                    if (sensorValuePwr != null) {
                        val pwrW: Double? = sensorValuePwr.value
                        if (pwrW != null) {
                            // toInt truncates, so 212.8 W is shown as 212.
                            val power = pwrW.toInt()
                            text.append(power)
                        } else {
                            text.append("--")
                        }
                    } else {
                        text.append("--")
                    }
                    text.append(context.getString(R.string.unit_pwr_watts))

                    val sensorValueRpm: StdValue? = sensor.getValue(CruxDefn.CADENCE_BIKE)
                    if (sensorValueRpm != null) {
                        val cadRpm: Double? = sensorValueRpm.value
                        if (cadRpm != null) {
                            // The stored cadence is multiplied by 60 and truncated, so 1.5 becomes
                            // 90 rpm. This is appended only when a value exists, with no
                            // placeholder.
                            val rpm = (cadRpm * 60f).toInt()
                            text.append(" • ")
                            text.append(rpm)
                            text.append(context.getString(R.string.unit_rpm))
                        }
                    }

                }
                // Trainer types show power first, then speed. The last argument true adds the
                // separator because the power text always precedes it.
                WAHOO_KICKR, WAHOO_KICKR_SNAP, WAHOO_KICKR_CORE, WAHOO_KICKR_BIKE, WAHOO_KICKR_BIKE_JR -> {
                    addBikePower(context, sensor, text)
                    addBikeSpeed(sensor, context, metric, text, true)
                }
                else -> {
                    // Sensor types not listed in the branches below leave text empty, so the
                    // second line is cleared.
                    when (productType.sensorType) {
                        SensorType.HEARTRATE -> {
                            val sensorValue: StdValue? = sensor.getValue(CruxDefn.HEARTRATE)
                            if (sensorValue != null) {
                                val bpm: Double? = sensorValue.value
                                if (bpm != null) {
                                    // The stored heart rate is multiplied by 60 and truncated
                                    // before display, so 2.0 shows as 120.
                                    text.append((bpm * 60.0).toInt())
                                } else {
                                    text.append("--")
                                }
                            } else {
                                text.append("--")
                            }
                            text.append(context.getString(R.string.unit_bpm))
                        }
                        SensorType.FITNESS_EQUIP -> {
                            // Power always writes something (a number or "--"), then speed is
                            // appended with a separator only when the speed processor has a value.
                            addBikePower(context, sensor, text)

                            val processor = sensor.getProcessor(StdSpeedProcessorBike::class.java)
                            if (processor != null) {
                                val speed: Speed? = processor.speed
                                if (speed != null) {

                                    if (metric) {
                                        text.append(" • ")
                                        text.append(formatDF1(speed.asKilometersPerHour()))
                                        text.append(context.getString(R.string.kph))
                                    } else {
                                        text.append(" • ")
                                        text.append(formatDF1(speed.asMilesPerHour()))
                                        text.append(context.getString(R.string.mph))
                                    }
                                }
                            }
                        }
                        SensorType.BIKE_POWER -> {
                            addBikePower(context, sensor, text)

                            val processor = sensor.getProcessor(StdSpeedProcessorBike::class.java)
                            if (processor != null) {
                                val speed: Speed? = processor.speed
                                if (speed != null) {
                                    if (metric) {
                                        text.append(" • ")
                                        text.append(formatDF1(speed.asKilometersPerHour()))
                                        text.append(context.getString(R.string.kph))
                                    } else {
                                        text.append(" • ")
                                        text.append(formatDF1(speed.asMilesPerHour()))
                                        text.append(context.getString(R.string.mph))
                                    }
                                }
                            }
                        }
                        SensorType.BIKE_SPEED, SensorType.BIKE_CADENCE, SensorType.BIKE_SPEED_CADENCE -> {
                            // Passes false because text is still empty here, so speed starts the
                            // line without a leading separator.
                            addBikeSpeed(sensor, context, metric, text, false)

                            val sensorValueRpm: StdValue? = sensor.getValue(CruxDefn.CADENCE_BIKE)
                            if (sensorValueRpm != null) {
                                val cadRpm: Double? = sensorValueRpm.value
                                if (cadRpm != null) {
                                    val rpm = (cadRpm * 60f).toInt()

                                    // The separator goes in only if speed was written first; a
                                    // cadence-only sensor shows just "90" and the rpm unit.
                                    if (text.isNotEmpty()) {
                                        text.append(" • ")
                                    }

                                    text.append(rpm)
                                    text.append(context.getString(R.string.unit_rpm))
                                }
                            }

                            // With neither speed nor cadence available, the line falls back to the
                            // generic "available" text instead of staying blank.
                            if (text.isEmpty()) {
                                text.append(context.getString(R.string.system_health_check_sensor_available))
                            }
                        }
                        // These sensor types have no live readout here and only report that the
                        // sensor is available.
                        SensorType.BIKE_RADAR, SensorType.LEV, SensorType.ENERGY_ESTIMATOR, SensorType.PEDOMETER,
                        SensorType.PPG, SensorType.HEADWIND, SensorType.TYRE_PRESSURE,
                        SensorType.FOOTPOD, SensorType.DISPLAY, SensorType.GPS,
                        SensorType.ELEMNT, SensorType.BAROM, SensorType.TEMP,
                        SensorType.ACCEL, SensorType.ANCS, SensorType.MUSCLE_OXYGEN,
                        SensorType.GEAR_SELECTION, SensorType.DFU,
                        SensorType.UNKNOWN -> {
                            text.append(context.getString(R.string.system_health_check_sensor_available))
                        }
                        else -> {
                        }
                    }
                }
            }
            // Written once after the whole readout is built, replacing any searching or not-found
            // text from an earlier call.
            binding.hcwvLine2.text = text.toString()
        } else if (healthCheckSensorstate == 4) {

            // main sensor has battery issue

            updateCardViewColor(binding.hcwvStatus, R.color.zone_orange)

            binding.hcwvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvLine2.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            val batteryLow = context.getString(R.string.pp_sensor_details_healthcheck_lowbattery_title)
            val stdSensorBatteryInfo = sensor.stdSensorBatteryInfo
            var line2text = batteryLow
            // A percent of -1 leaves the line as the bare low-battery title; any other value adds
            // it, e.g. 15 gives the title, a separator and "15%".
            val batteryPercent = stdSensorBatteryInfo.batteryPercent
            if (batteryPercent != -1) {
                line2text += " • $batteryPercent%"
            }
            binding.hcwvLine2.text = line2text

        } else if (healthCheckSensorstate == 3) {
            updateCardViewColor(binding.hcwvStatus, R.color.zone_orange)

            binding.hcwvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvLine2.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.hcwvIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            // In the error state, bike products flagged isKickrBike show the shifter error text,
            // the left pedal shows a not-found title, and everything else shows a generic error.
            if (productType.isKickrBike) {
                binding.hcwvLine2.setText(R.string.system_health_check_sensor_shifter_error)
            } else {
                if (productType == WAHOO_POWER_PEDALS_LEFT) {
                    binding.hcwvLine2.setText(R.string.pp_sensor_details_healthcheck_notfound_title)
                } else {
                    binding.hcwvLine2.setText(R.string.Error)
                }
            }
        }

        var hasUpdate = false

        // The update icon is shown if the main sensor's firmware processor asks for an upgrade, or
        // any qualifying remote sensor does.
        val firmwareVersionProcessor: StdFirmwareVersionProcessor? = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        if (firmwareVersionProcessor != null && firmwareVersionProcessor.isFirmwareUpgradeRequired) {
            hasUpdate = true
        }

        for (remoteSensor in remoteSensors) {
            // Climb and dircon remotes are left out here because their own sub-cards show their
            // update flag.
            if (remoteSensor.productType != WAHOO_KICKR_CLIMB && remoteSensor.productType != WAHOO_DIRCON_ETHERNET) {
                hasUpdate = hasUpdate or remoteSensor.isFirmwareUpgradeRequired
            }
        }

        // Set on every call, so the icon disappears again once no upgrade is pending.
        if (hasUpdate) {
            binding.hcwvFwuIcon.visibility = VISIBLE
        } else {
            binding.hcwvFwuIcon.visibility = GONE
        }

        // Now refresh dircon + climb
        val pairingHasClimb: Boolean = stdCfgManager.isSensorHasClimb(null, sensor.sensorId)
        // Both pairing flags come from stored configuration for this sensor id, not from live
        // connection state. They decide which sub-card slots are used.
        val pairingHasDircon: Boolean = stdCfgManager.isSensorHasDircon(null, sensor.sensorId)

        // With exactly one of climb or dircon, it goes in the first slot and slots 2 and 3 are
        // hidden. With both, slot 1 is hidden and climb and dircon take slots 2 and 3.
        if (pairingHasClimb && !pairingHasDircon) {
            binding.hcwvRemote2Connection.visibility = GONE
            binding.hcwvRemote2Status.visibility = GONE
            binding.hcwvRemote3Connection.visibility = GONE
            binding.hcwvRemote3Status.visibility = GONE

            refreshClimb(context, sensor, binding.hcwvRemoteConnection, binding.hcwvRemoteStatus,
                binding.hcwvRemoteIcon, binding.hcwvRemoteTitle, binding.hcwvRemoteLine2, binding.hcwvFwuRemoteIcon)
        } else if (!pairingHasClimb && pairingHasDircon) {
            binding.hcwvRemote2Connection.visibility = GONE
            binding.hcwvRemote2Status.visibility = GONE
            binding.hcwvRemote3Connection.visibility = GONE
            binding.hcwvRemote3Status.visibility = GONE

            refreshDircon(context, sensor, binding.hcwvRemoteConnection, binding.hcwvRemoteStatus,
                    binding.hcwvRemoteIcon, binding.hcwvRemoteTitle, binding.hcwvRemoteLine2, binding.hcwvFwuRemoteIcon)
        } else if (pairingHasClimb && pairingHasDircon) {
            // Both present: the first slot is freed, and the two refresh methods below each make
            // their own slot's status card visible.
            binding.hcwvRemoteConnection.visibility = GONE
            binding.hcwvRemoteStatus.visibility = GONE

            refreshClimb(context, sensor, binding.hcwvRemote2Connection, binding.hcwvRemote2Status,
                    binding.hcwvRemote2Icon, binding.hcwvRemote2Title, binding.hcwvRemote2Line2, binding.hcwvRemote2FwuIcon)
            refreshDircon(context, sensor, binding.hcwvRemote3Connection, binding.hcwvRemote3Status,
                    binding.hcwvRemote3Icon, binding.hcwvRemote3Title, binding.hcwvRemote3Line2, binding.hcwvRemote3FwuIcon)
        } else {
            // Neither present: all three slots are hidden.
            binding.hcwvRemoteConnection.visibility = GONE
            binding.hcwvRemoteStatus.visibility = GONE
            binding.hcwvRemote2Connection.visibility = GONE
            binding.hcwvRemote2Status.visibility = GONE
            binding.hcwvRemote3Connection.visibility = GONE
            binding.hcwvRemote3Status.visibility = GONE
        }

        // Runs after the pairing block because it reuses the first slot. Placed earlier, the
        // "neither present" branch above would hide the pedal card again.
        if (productType == WAHOO_POWER_PEDALS_LEFT) {
            refreshRightPedal(context, sensor, binding.hcwvRemoteConnection, binding.hcwvRemoteStatus,
                    binding.hcwvRemoteIcon, binding.hcwvRemoteTitle, binding.hcwvRemoteLine2, binding.hcwvFwuRemoteIcon)
        }

        // Animate if just finished scanning & got a result
        if ((healthCheckState == 1 || healthCheckState == 0) &&
            (healthCheckSensorstate == 2 || healthCheckSensorstate == 3)
        ) {
            // Bounces only on the step from searching or not-found to data or error. For example,
            // 0 to 2 bounces, 2 to 2 does not, and 4 to 3 does not.
            animateViewBounce(binding.hcwvStatus)
        }

        // Saved last, so the check above compares against the previous call's state.
        healthCheckState = healthCheckSensorstate
    }

    /**
     * Appends speed from the raw bike-speed value, read as metres per second and shown with one
     * decimal in the user's unit. Nothing at all is appended when the value is missing.
     */
    private fun addBikeSpeed(sensor: StdSensor, context: Context, metric: Boolean, text: StringBuilder, usingPwrPadding: Boolean) {
        val sensorValueSpeedRad: StdValue? = sensor.getValue(CruxDefn.SPEED_BIKE)
        if (sensorValueSpeedRad != null) {
            val speedMs: Double? = sensorValueSpeedRad.value

            if (speedMs != null) {
                val speed = Speed.fromMetersPerSecond(speedMs)

                // The separator goes in only when the caller already wrote something before the
                // speed (power, for trainers).
                if (usingPwrPadding) {
                    text.append(" • ")
                }

                if (metric) {
                    text.append(formatDF1(speed.asKilometersPerHour()))
                    text.append(context.getString(R.string.kph))
                } else {
                    text.append(formatDF1(speed.asMilesPerHour()))
                    text.append(context.getString(R.string.mph))
                }
            }
        }
    }

    /**
     * Appends power truncated to whole watts, or "--" when the value or its holder is missing, and
     * always ends with the watts unit. A caller can therefore always append " • " after it.
     */
    private fun addBikePower(context: Context, sensor: StdSensor, text: StringBuilder) {
        val sensorValue: StdValue? = sensor.getValue(CruxDefn.POWER_BIKE)
        if (sensorValue != null) {
            val pwrW: Double? = sensorValue.value
            if (pwrW != null) {
                val power = pwrW.toInt()
                text.append(power)
            } else {
                text.append("--")
            }
        } else {
            text.append("--")
        }
        text.append(context.getString(R.string.unit_pwr_watts))
    }

    /**
     * Builds an endless colour pulse between the primary and secondary text colours, written
     * straight into the view's text colour on each frame.
     */
    private fun animateTextGreyShift(view: TextView) {
        val context: Context? = this.context
        if (context == null) {
            Log.e(TAG, "animateTextGreyShift context is null")
            return
        }
        val fromColor = ContextCompat.getColor(context, R.color.textPrimary)
        val toColor = ContextCompat.getColor(context, R.color.textSecondary)
        // Stored in the field, so refreshView can end it and the attach and detach callbacks can
        // pause and resume it.
        searchingAnim = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        searchingAnim?.let {
            it.duration = 400 // in ms

            // INFINITE with REVERSE runs 400 ms one way and 400 ms back, an 800 ms full cycle,
            // until ended.
            it.repeatCount = ValueAnimator.INFINITE
            it.repeatMode = ValueAnimator.REVERSE

            it.addUpdateListener { animator -> view.setTextColor(animator.animatedValue as Int) }

            it.start()
        }
    }

    /**
     * Gives the view a short pop: it scales up by 7% and back, 400 ms in total.
     */
    private fun animateViewBounce(view: View?) {
        if (view == null) {
            Log.e(TAG, "animateViewBounce view is null")
            return
        }
        // With only one target value, each animator starts from the view's current scale, so the
        // first grows from 1.0 to 1.07.
        var animation: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("scaleX", 1.07f),
            PropertyValuesHolder.ofFloat("scaleY", 1.07f))
        animation.duration = 200 // in ms
        animation.start()

        animation = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("scaleX", 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 1.0f))
        animation.duration = 200 // in ms
        // Delayed by the first animator's duration, so the shrink back to 1.0 starts just as the
        // grow ends.
        animation.startDelay = 200
        animation.start()
    }

    /**
     * Resets the given slot to a grey climb card with the not-found line and hides the connection
     * and update indicators. It then lights the card only when the main sensor is connected and
     * its advanced processor reports the device available.
     */
    private fun refreshClimb(context: Context, stdSensor: StdSensor, connection: View, status: MaterialCardView, icon: AppCompatImageView,
                             title: AppCompatTextView, line2: AppCompatTextView, fwu: View) {
        status.visibility = VISIBLE
        title.setText(R.string.product_type_kickr_climb)
        updateCardViewColor(status, R.color.divider)

        title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
        line2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))

        line2.setText(R.string.system_health_check_sensor_not_found)
        icon.setImageResource(ProductTypeResources.getIcon(WAHOO_KICKR_CLIMB))
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))

        connection.visibility = GONE
        fwu.visibility = GONE

        // A disconnected main sensor returns with the grey card and leaves isClimbAvailable as it
        // was.
        if (!stdSensor.isConnected){
            return
        }

        // When no processor is attached, the card keeps the grey look set above, and neither the
        // flag nor the click listener is changed.
        val processor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
        if (processor != null) {
            // Compared with true, so a null availability counts as not available.
            if (processor.isDeviceAvailable == true) {

                updateCardViewColor(status, R.color.colorPrimary)

                title.setTextColor(ContextCompat.getColor(context, R.color.white))
                line2.setTextColor(ContextCompat.getColor(context, R.color.white))
                icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

                connection.visibility = VISIBLE

                // Bounces once on the change to available and latches the flag until the else
                // branch below clears it.
                if (!isClimbAvailable) {
                    animateViewBounce(status)
                    isClimbAvailable = true
                }

                // Tilt is shown with one decimal and a percent sign, e.g. 4.0 gives "4.0%", or
                // "--%" when unknown.
                val tiltPc = processor.tilt
                val tilt = StringBuilder();
                if (tiltPc != null) {
                    tilt.append(formatDF1(tiltPc))
                } else {
                    tilt.append("--")
                }
                tilt.append("%")
                line2.text = tilt.toString()

                // Now find the remote sensor
                var remoteClimbSensor: StdRemoteSensor? = null
                // The first remote sensor with the climb product type is the one whose firmware
                // flag drives this card's update icon.
                val remoteSensors = ArrayList<StdRemoteSensor>(stdSensor.getAllRemoteSensors(false))
                for (remoteSensor in remoteSensors) {
                    if (remoteSensor?.productType == WAHOO_KICKR_CLIMB) {
                        remoteClimbSensor = remoteSensor
                        break
                    }
                }
                if (remoteClimbSensor?.isFirmwareUpgradeRequired == true) {
                    fwu.visibility = VISIBLE
                } else {
                    fwu.visibility = GONE
                }

                // The click opens climb details and requires the view's context to be an Activity;
                // the cast throws otherwise.
                status.setOnClickListener { KickrClimbInfoActivity.launch(context as Activity, stdSensor.sensorId, true) }
            } else {
                // Clearing the flag lets the next change to available bounce again, and removing
                // the listener makes the unavailable card inert.
                isClimbAvailable = false
                connection.visibility = GONE
                status.setOnClickListener(null)
            }
        }
    }

    /**
     * Resets the given slot to a grey dircon card with the not-found line, then finds the first
     * remote sensor with the dircon product type. The card's colour and text follow that remote's
     * reported state.
     */
    private fun refreshDircon(context: Context, stdSensor: StdSensor, connection: View, status: MaterialCardView, icon: AppCompatImageView,
                              title: AppCompatTextView, line2: AppCompatTextView, fwu: View) {
        status.visibility = VISIBLE
        title.setText(R.string.product_type_dircon_caps)
        updateCardViewColor(status, R.color.divider)

        title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
        line2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))

        line2.setText(R.string.system_health_check_sensor_not_found)
        icon.setImageResource(ProductTypeResources.getIcon(WAHOO_DIRCON_ETHERNET))
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))

        connection.visibility = GONE
        fwu.visibility = GONE

        // A disconnected main sensor returns with the grey card and leaves isDirconAvailable
        // unchanged.
        if (!stdSensor.isConnected){
            return
        }

        // The remote list is copied into a new ArrayList before the loop reads it.
        val remoteSensors: ArrayList<StdRemoteSensor> = ArrayList<StdRemoteSensor>(stdSensor.getAllRemoteSensors(false))
        var dirconRemoteSensor: StdRemoteSensor? = null

        for (remoteSensor in remoteSensors) {
            if (remoteSensor.productType == WAHOO_DIRCON_ETHERNET) {
                dirconRemoteSensor = remoteSensor
                break
            }
        }

        // The card goes live only when the dircon remote exists and reports itself connected;
        // otherwise the else branch resets the latch and the click listener.
        if (dirconRemoteSensor != null && dirconRemoteSensor.connectionState.isConnected) {

            updateCardViewColor(status, R.color.colorPrimary)

            title.setTextColor(ContextCompat.getColor(context, R.color.white))
            line2.setTextColor(ContextCompat.getColor(context, R.color.white))
            icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            connection.visibility = VISIBLE

            // Same one-time bounce on becoming available as the climb card. A state-based bounce
            // below can follow in the same call.
            if (!isDirconAvailable) {
                animateViewBounce(status)
                isDirconAvailable = true
            }

            // With no status, the card keeps the primary colour set just above and prevDirconState
            // is not updated.
            val DirconWftnpStatus = dirconRemoteSensor.wftnpStatus
            if (DirconWftnpStatus != null) {
                val dirconState = DirconWftnpStatus.wftnpState

                // Each known state sets its own colours and text. States 0 and 4 use the content
                // background with a primary-coloured border, and any other value keeps the primary
                // look set above.
                when (dirconState) {
                    0 -> {
                        updateCardViewColor(status, R.color.content, R.color.colorPrimary)

                        title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))
                        line2.setText(R.string.system_health_check_dircon_connecting)
                    }
                    1 -> {
                        updateCardViewColor(status, R.color.colorPrimary)

                        title.setTextColor(ContextCompat.getColor(context, R.color.white))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                        line2.setText(R.string.system_health_check_dircon_discoverable)

                        // Bounces when this state follows 0 or 4, the two bordered states, so
                        // moving out of them is highlighted.
                        if (prevDirconState == 0 || prevDirconState == 4) {
                            animateViewBounce(status)
                        }
                    }
                    2 -> {
                        updateCardViewColor(status, R.color.colorPrimary)

                        title.setTextColor(ContextCompat.getColor(context, R.color.white))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                        line2.setText(R.string.system_health_check_dircon_no_network)

                        if (prevDirconState == 0 || prevDirconState == 4) {
                            animateViewBounce(status)
                        }
                    }
                    3 -> {
                        updateCardViewColor(status, R.color.crux_bolt_theme_color_green)

                        title.setTextColor(ContextCompat.getColor(context, R.color.white))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                        // The paired text depends on whether the main sensor's preferred
                        // connection uses a network type flagged isTnp.
                        if (stdSensor.preferredConnectionParams.networkType.isTnp){
                            line2.setText(R.string.system_health_check_dircon_paired_to_wahoo)
                        } else {
                            line2.setText(R.string.system_health_check_dircon_paired_to_app)
                        }
                        // Bounces on every entry into state 3 from any other value, including the
                        // initial 5.
                        if (prevDirconState != 3) {
                            animateViewBounce(status)
                        }
                    }
                    4 -> {
                        updateCardViewColor(status, R.color.content, R.color.colorPrimary)

                        title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))
                        line2.setText(R.string.system_health_check_dircon_no_network)
                    }
                    5 -> {
                        updateCardViewColor(status, R.color.zone_orange)

                        title.setTextColor(ContextCompat.getColor(context, R.color.white))
                        line2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                        line2.setText(R.string.system_health_check_dircon_device_error)
                    }
                    else -> {
                        // ignore
                    }
                }

                // Remembered only when a status was read, so the next call's transition checks
                // compare against the last known state.
                prevDirconState = dirconState
            }

            if (dirconRemoteSensor.isFirmwareUpgradeRequired) {
                fwu.visibility = VISIBLE
            } else {
                fwu.visibility = GONE
            }

            // Captures both the main sensor id and the remote id for the details screen, and
            // requires the context to be an Activity.
            status.setOnClickListener { KickrDirconInfoActivity.launch(context as Activity, stdSensor.sensorId, dirconRemoteSensor.remoteSensorId, true) }

        } else {
            isDirconAvailable = false
            connection.visibility = GONE
            status.setOnClickListener(null)
        }
    }

    /**
     * Uses the first slot for the right pedal: the card is lit only when a remote-only sensor of
     * the right-pedal type is connected. Power and cadence are read from the main sensor passed
     * in, not from that remote.
     */
    private fun refreshRightPedal(context: Context, stdSensor: StdSensor, connection: View, status: MaterialCardView, icon: AppCompatImageView,
                                  title: AppCompatTextView, line2: AppCompatTextView, fwu: View) {
        status.visibility = VISIBLE

        // The right-pedal title format takes the main sensor's display name, matching the
        // left-pedal title in refreshView.
        title.text = String.format(context.getString(R.string.system_health_check_pedals_R), stdSensor.displayName)
        updateCardViewColor(status, R.color.divider)

        title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
        line2.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))

        line2.setText(R.string.system_health_check_sensor_not_found)
        icon.setImageResource(ProductTypeResources.getIcon(WAHOO_POWER_PEDALS_RIGHT))
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textPrimary))

        connection.visibility = GONE
        fwu.visibility = GONE

        // A disconnected main sensor returns with the grey card and leaves isRightPedalAvailable
        // unchanged.
        if (!stdSensor.isConnected){
            return
        }


        // Now find the remote sensor
        var remoteRightPedalSensor: StdRemoteSensor? = null
        // Only remote-only sensors are searched here, unlike the climb and dircon lookups that use
        // getAllRemoteSensors.
        val remoteSensors = stdSensor.getRemoteOnlySensors(false)

        for (remoteSensor in remoteSensors) {
            if (remoteSensor.productType == WAHOO_POWER_PEDALS_RIGHT) {
                remoteRightPedalSensor = remoteSensor
                break
            }
        }

        if (remoteRightPedalSensor != null && remoteRightPedalSensor.connectionState.isConnected) {
            connection.visibility = VISIBLE

            updateCardViewColor(status, R.color.colorPrimary)

            title.setTextColor(ContextCompat.getColor(context, R.color.white))
            line2.setTextColor(ContextCompat.getColor(context, R.color.white))
            icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            // One bounce on the change to connected, latched until the else branch sees it
            // unavailable again.
            if (!isRightPedalAvailable) {
                animateViewBounce(status)
                isRightPedalAvailable = true
            }

            val line2text = StringBuilder()

            // The line starts with power, or "--", plus the watts unit, so the cadence part below
            // can always add its separator.
            addBikePower(context, stdSensor, line2text)

            // Cadence is multiplied by 60 and truncated like elsewhere, and is left out entirely
            // when no value exists.
            val sensorValueRpm: StdValue? = stdSensor.getValue(CruxDefn.CADENCE_BIKE)
            if (sensorValueRpm != null) {
                val cadRpm: Double? = sensorValueRpm.value
                if (cadRpm != null) {
                    val rpm = (cadRpm * 60f).toInt()
                    line2text.append(" • ")
                    line2text.append(rpm)
                    line2text.append(context.getString(R.string.unit_rpm))
                }
            }

            // The battery comes from the remote pedal, and -1 skips the check. Below 20 the
            // readout is replaced: 15 gives the low-battery title, a separator and "15%" on an
            // orange card that keeps white text.
            val batteryPercent = remoteRightPedalSensor.batteryPercent
            if (batteryPercent != -1){
                if (batteryPercent < 20){
                    line2text.setLength(0)
                    line2text.append(context.getString(R.string.pp_sensor_details_healthcheck_lowbattery_title))
                    line2text.append(" • ")
                    line2text.append(batteryPercent)
                    line2text.append("%")
                    updateCardViewColor(status, R.color.zone_orange)
                }
            }

            line2.text = line2text.toString()

            var hasUpdate = false
            // The update icon combines the main sensor's firmware processor with the right pedal's
            // own upgrade flag.
            val firmwareVersionProcessor: StdFirmwareVersionProcessor? = stdSensor.getProcessor(StdFirmwareVersionProcessor::class.java)
            if (firmwareVersionProcessor != null && firmwareVersionProcessor.isFirmwareUpgradeRequired) {
                hasUpdate = true
            }

            if (remoteRightPedalSensor.isFirmwareUpgradeRequired) {
                hasUpdate = true
            }

            if (hasUpdate){
                fwu.visibility = VISIBLE
            } else {
                fwu.visibility = GONE
            }
        } else {
            // The card stays grey from the reset above, and the update icon stays hidden. The
            // click listener is not touched here.
            isRightPedalAvailable = false
            connection.visibility = GONE
        }
    }

    /**
     * DF1 is shared by every instance through the companion object, and DecimalFormat is not
     * thread-safe, so each use locks on it. Output always has exactly one decimal, e.g. 12.34
     * gives "12.3".
     */
    private fun formatDF1(value: Double): String {
        synchronized(DF1) {
            return DF1.format(value)
        }
    }

    /**
     * With no border colour, the stroke width is set to 0. Every call without one therefore clears
     * a border left by dircon states 0 or 4 on an earlier refresh.
     */
    private fun updateCardViewColor(cardView: MaterialCardView, @ColorRes backgroundRes: Int, @ColorRes borderColor: Int? = null) {
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, backgroundRes))

        if (borderColor != null) {
            cardView.setStrokeColor(ContextCompat.getColor(context, borderColor))
            // The stroke is 1 dp converted to pixels for the current screen density.
            cardView.setStrokeWidth(Screen.dpToPx(context, 1))
        } else {
            cardView.strokeWidth = 0
        }
    }

    companion object {
        private const val TAG = "HealthCheckWorkoutView"

        /**
         * The "0.0" pattern forces one digit after the decimal point, so whole values still show a
         * trailing ".0".
         */
        private val DF1 = DecimalFormat("0.0")
    }
}

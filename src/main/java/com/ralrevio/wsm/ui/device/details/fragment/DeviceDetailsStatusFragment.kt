/*
 * Drives two status panels on a sensor's device-details screen, a health-check banner and a
 * remote-diagnostics panel, and redraws both from the current sensor state on every refreshView
 * call. The health check walks a fixed priority chain (Bluetooth off, repeated not-found, left or
 * right shifter error, state 3 variants, low battery) and shows only the first match.
 * disconnectedCounter is shared between those refreshes and the banner's search-again action. The
 * binding exists only between onCreateView and onDestroyView, and every view access is null-safe,
 * so a refresh outside that window changes no views.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdKickrBikeProcessor
import com.ralrevio.support.stdprocessors.StdWahooSensorDiagnosticProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsStatusFragmentBinding

class DeviceDetailsStatusFragment : BaseDeviceDetailsFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so any non-null value belongs to the view
     * hierarchy that currently exists.
     */
    private var binding: DeviceDetailsStatusFragmentBinding? = null
    /**
     * Survives across refreshes and is not reset in onDestroyView. It is raised only in the last
     * health-check branch and cleared only by the search-again action.
     */
    private var disconnectedCounter: Int = 0

    companion object {
        private const val TAG = "DeviceDetailsStatusFragment"
    }

    override fun TAG(): String {
        return TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the inflated view to the fragment framework, which adds
        // the returned root itself.
        binding = DeviceDetailsStatusFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not hold on to a destroyed view hierarchy.
        // Later refreshes then leave the views untouched.
        binding = null
    }

    /**
     * Both panels are refreshed on each call and do not depend on each other's outcome.
     */
    override fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean) {
        refreshHealthCheck(stdSensor)
        refreshRemoteDiagnostics(stdSensor)
    }

    //Shows the health check status of the sensor
    private fun refreshHealthCheck(sensor: StdSensor) {

        //device sensor state
        val kickrBike = sensor.getProcessor(StdKickrBikeProcessor::class.java)
        // Compared with >=, so the not-found banner needs at least ten counted refreshes first.
        val deviceDisconnectedCounterLimit = 10
        // A sensor without this processor yields 0, which matches neither shifter branch below.
        val shifterStatus = kickrBike?.shifterStatus ?: 0

        val deviceState = sensor.getHealthCheckState(true)
        //check device bluetooth state
        if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled) {
            // Bluetooth being off is checked first, so it hides every sensor-specific state,
            // including a pending not-found.
            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE
            var description = resources.getString(R.string.workout_tab_Bluetooth_turnon_desc_2)
            val wahooSensor = sensor.productType.isWahoo
            if (wahooSensor)
                // Wahoo products get a different description, and the same flag is passed on as
                // the last argument.
                description = resources.getString(R.string.Bluetooth_Required_desc_add_sensor)
            binding?.ddsfHealthcheckStatus?.refreshView(
                resources.getString(R.string.Please_turn_on_bluetooth),
                description,
                R.drawable.ic_bluetooth,
                R.color.colorPrimary, null, null, wahooSensor)
        } else if (deviceState == 1
            && disconnectedCounter >= deviceDisconnectedCounterLimit) {

            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE

            // The banner is made visible before this check, but its content is filled only while
            // the fragment has a context.
            context?.let { context ->
                binding?.ddsfHealthcheckStatus?.refreshView(
                    resources.getString(R.string.system_health_check_sensor_not_found),
                    getString(
                        R.string.system_health_check_sensor_not_found_messageX_android,
                        ProductTypeResources.getName(context, sensor.productType)
                    ),
                    null,
                    null,
                    getString(R.string.FIRST_LAUNCH_Search_again)
                ) {

                    // Resetting the counter means ten more refreshes must reach the last branch
                    // before state 1 can bring the banner back. Example: reset to 0, ten hidden
                    // refreshes raise it to 10, and the next refresh with state 1 shows it.
                    disconnectedCounter = 0
                    binding?.ddsfHealthcheckStatus?.visibility = View.GONE
                }
            }
        } else if (shifterStatus == 2) {
            // Status 2 uses the left-shifter description and status 3 the right one. Both are
            // checked before deviceState 3, so they take priority.
            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE
            binding?.ddsfHealthcheckStatus?.refreshView(
                resources.getString(R.string.system_health_check_sensor_shifter_error),
                resources.getString(R.string.system_health_check_sensor_left_shifter_error_description),
                R.drawable.ic_report,
                R.color.zone_orange,
                null,
                null
            )

        } else if (shifterStatus == 3) {
            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE
            binding?.ddsfHealthcheckStatus?.refreshView(
                resources.getString(R.string.system_health_check_sensor_shifter_error),
                resources.getString(R.string.system_health_check_sensor_right_shifter_error_description),
                R.drawable.ic_report,
                R.color.zone_orange,
                null,
                null
            )
        } else if (deviceState == 3) {
            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE
            // For state 3, the texts shown depend on the product type, and any other product falls
            // through to the final texts.
            if (sensor.productType == ProductType.WAHOO_KICKR_BIKE) {
                binding?.ddsfHealthcheckStatus?.refreshView(
                    resources.getString(R.string.system_health_check_sensor_shifter_error),
                    resources.getString(R.string.system_health_check_sensor_shifter_error_description),
                    R.drawable.ic_report,
                    R.color.zone_orange,
                    null,
                    null
                )
            }else if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT){
                binding?.ddsfHealthcheckStatus?.refreshView(
                    resources.getString(R.string.pp_sensor_details_healthcheck_notfound_title),
                    resources.getString(R.string.pp_sensor_details_healthcheck_notfound),
                    R.drawable.ic_report,
                    R.color.zone_orange,
                    null,
                    null
                )
            }else {
                binding?.ddsfHealthcheckStatus?.refreshView(
                    resources.getString(R.string.system_health_check_kickr_rollr_power_meter_not_found_title),
                    resources.getString(R.string.system_health_check_kickr_rollr_power_meter_not_found_desc),
                    R.drawable.ic_report,
                    R.color.zone_orange,
                    null,
                    null,
                    true
                )
            }
        } else if (deviceState == 4) {
            binding?.ddsfHealthcheckStatus?.visibility = View.VISIBLE
            binding?.ddsfHealthcheckStatus?.refreshView(
                resources.getString(R.string.pp_sensor_details_healthcheck_lowbattery_title),
                resources.getString(R.string.pp_sensor_details_healthcheck_lowbattery),
                R.drawable.ic_battery_level_critical,
                android.R.color.transparent, null, null)
        } else {
            // This is the only place the counter grows, so it counts refreshes that showed no
            // banner, not refreshes where the sensor was disconnected.
            binding?.ddsfHealthcheckStatus?.visibility = View.GONE
            disconnectedCounter += 1
        }
    }

    private fun refreshRemoteDiagnostics(sensor: StdSensor) {
        // These values are read before the connection check, even though a disconnected sensor
        // only hides the panel.
        val connectionState = sensor.connectionState
        val cfg = StdCfgManager.get()
        val wahooCloudDeviceID = cfg.getSensorCloudDeviceId(null, sensor.sensorId)
        val stdWahooSensorDiagnosticProcessor =
            sensor.getProcessor(StdWahooSensorDiagnosticProcessor::class.java)
        val sensorEnabledClmTypes = cfg.getSensorEnabledClmTypes(null, sensor.sensorId)

        // A disconnected sensor always hides the panel, whatever its cloud or diagnostics settings
        // are.
        if (!connectionState.isConnected) {
            binding?.ddsfRemoteDiagnostics?.visibility = View.GONE
            return
        }

        // All three conditions must hold: a non-negative cloud device ID, at least one enabled
        // type, and the processor reporting true. A missing processor makes the comparison false.
        if(wahooCloudDeviceID >= 0 && sensorEnabledClmTypes.isNotEmpty()
            && stdWahooSensorDiagnosticProcessor?.isClmEnabled == true){
            binding?.ddsfRemoteDiagnostics?.visibility = View.VISIBLE

            // Each refresh sets these listeners again, replacing the ones set on the previous
            // refresh.
            binding?.ddsfRemoteDiagnostics?.setOnDisableDiagnosticsClickListener { v ->

            }

            binding?.ddsfRemoteDiagnostics?.setOnSendDiagnosticsClickListener { v ->

            }
        } else {
            // Hidden whenever any one of the three conditions fails.
            binding?.ddsfRemoteDiagnostics?.visibility = View.GONE
        }
    }


}

/*
 * Shows which sensors were registered at the end of onboarding, then routes the user onward.
 * onViewCreated reads the activity's paired sensors and keeps those that have a cloud device id.
 * It writes either a single-sensor message or a multi-line list into rsfSensors. Both the button
 * and an empty list lead to closeRegistration, which picks the Kickr ecosystem screen or the
 * device-ready screen from the sensor in args. The sensorId and productFamily in args feed the
 * title, the exit menu item and both navigation actions that BaseOnboardingFragment uses. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.RegistrationSuccessFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.WFProductTypeResources

class RegistrationSuccessFragment : BaseOnboardingFragment() {
  companion object {
    private const val TAG: String = "RegistrationSuccessFragment"
  }

  private val args by navArgs<RegistrationSuccessFragmentArgs>()

  /**
   * This is null outside the view lifecycle. Every access uses a safe call, so a late callback
   * does nothing instead of crashing.
   */
  private var binding: RegistrationSuccessFragmentBinding? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = RegistrationSuccessFragmentBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // Everything below runs only while the fragment is attached to an activity. The cast requires
    // the host to be an OnboardingActivity and throws otherwise.
    activity?.let { fragmentActivity ->

      binding?.rsfButton?.setOnClickListener {
        closeRegistration()
      }

      val sensorIds: MutableList<Int> = (fragmentActivity as OnboardingActivity).pairedSensors
        .filter {
          // The -1 check drops paired sensors that have no cloud device id, so unregistered
          // sensors are never listed.
          StdCfgManager.get().getSensorCloudDeviceId(null, it) != -1
        }.toMutableList()

      // When nothing is registered, the screen navigates away at once, before any text is set.
      if (sensorIds.isEmpty()) {
        Log.e(TAG, "onViewCreated no registered sensors")
        closeRegistration()
        return
      }

      val stdSensorManager = StdSensorManager.get()

      // These are the single-sensor special cases. A left power pedal with at least one
      // remote-only sensor shows the pedals info text. Any sensor with no remote-only sensors
      // shows the "registered" message with its product name. Any other single sensor, or an id
      // with no StdSensor, falls through to the list below.
      if (sensorIds.size == 1) {
        val sensor: StdSensor? = stdSensorManager.getSensor(sensorIds[0])
        if (sensor != null) {
          val sensors = sensor.getRemoteOnlySensors(true)
          val isSensorRegistered = sensors.isNotEmpty()
          if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT
            && isSensorRegistered
          ) {
            binding?.rsfSensors?.setText(
              R.string.Onboarding_PowerPedals_Registration_info
            )
            return
          } else if (sensor.getRemoteOnlySensors(true).isEmpty()) {
            val sensorNameTxt =
              resources.getString(
                  R.string.Onboarding_Your_sensor_has_been_registered_exclam_android,
                  WFProductTypeResources.getProductName(fragmentActivity, sensor.productType)
              )
            binding?.rsfSensors?.setText(
              sensorNameTxt
            )
            return
          }
        }
      }

      // Builds a header, then each sensor's product name, then the names of its remote-only
      // sensors that are not right power pedals and that have a cloud device id. Each line ends in
      // a newline. Example: two ids with no qualifying remote-only sensors give three lines, the
      // header and two product names. Ids with no StdSensor are skipped.
      val sensorDescription = StringBuilder()
      sensorDescription.append(resources.getString(R.string.Onboarding_Registered_devices_colon))
      sensorDescription.append("\n")
      for (sensorId in sensorIds) {
        val sensor = stdSensorManager.getSensor(sensorId) ?: continue
        sensorDescription.append(
            WFProductTypeResources.getProductName(
                fragmentActivity,
                sensor.productType
            )
        )
        sensorDescription.append("\n")
        sensor.getRemoteOnlySensors(true).forEach {
          if (it.productType != ProductType.WAHOO_POWER_PEDALS_RIGHT
            && StdCfgManager.get().getSensorCloudDeviceId(null, it.remoteSensorId) != -1
          ) {
            sensorDescription.append(
                WFProductTypeResources.getProductName(
                    fragmentActivity,
                    it.productType
                )
            )
            sensorDescription.append("\n")
          }
        }
      }
      binding?.rsfSensors?.text = sensorDescription.toString()
    }
  }

  override fun onCreateOptionsMenu(
      menu: Menu,
      inflater: MenuInflater
  ) {
    super.onCreateOptionsMenu(menu, inflater)
    // Clears entries added earlier so that only the sensor menu shows.
    menu.clear()
    inflater.inflate(R.menu.sensor_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == R.id.sm_exit) {
      // Exit leaves setup for the sensor in args, not for the filtered list.
      exitSensorSetup(args.sensorId)
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()
    // The title falls back to an empty string when the sensor is unknown.
    activity?.title =
        StdSensorManager.get().getSensor(args.sensorId)?.name ?: ""

  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun getSensorId(): Int? = args.sensorId

  override fun getProductFamily() = args.productFamily

  override fun getKickrEcoSystemAction(): NavDirections {
    return RegistrationSuccessFragmentDirections
        .actionRegistrationSuccessToKickrEcoSystemFragment(
            sensorId = args.sensorId,
            productFamily = args.productFamily
        )
  }

  override fun getDeviceReadyAction(): NavDirections {
    return RegistrationSuccessFragmentDirections
        .actionRegistrationSuccessFwuToDeviceReadyFragment(
            sensorId = args.sensorId,
            productFamily = args.productFamily
        )
  }

  private fun closeRegistration() {
    val sensor = StdSensorManager.get().getSensor(args.sensorId)
    sensor?.let {
      // Kickr 20 hardware and the Rollr go to the ecosystem screen; every other sensor goes to
      // device ready. If args.sensorId resolves to no sensor, nothing navigates and the user stays
      // on this screen.
      if (StdHardwareRevisionHelper.isKickr20(it)
        || it.productType == ProductType.WAHOO_KICKR_ROLLR
      ) {
        binding?.root?.findNavController()?.navigate(getKickrEcoSystemAction())
      } else {
        navigateToDeviceReady()
      }
    }
  }

  override fun TAG(): String = TAG

}

/*
 * Shows the power pedal cleat assembly step of sensor onboarding as a web page, with Next leading
 * to the calibration step and Previous hidden. The sensor id and product family arrive as
 * navigation arguments and feed every outgoing action, the menu exit and the screen title. The
 * binding exists only between onCreateView and onDestroyView, so each use goes through a nullable
 * reference.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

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
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.PowerPedalsAssemblyFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

open class PowerPedalsAssemblyFragment : BaseOnboardingFragment() {

  companion object {
    private const val TAG = "PowerPedalsAssemblyFragment"
  }

  private var binding: PowerPedalsAssemblyFragmentBinding? = null

  private val args: PowerPedalsAssemblyFragmentArgs by navArgs()

  override fun getSensorId(): Int {
    return args.sensorId
  }

  override fun getProductFamily(): ProductFamily? {
    return args.productFamily
  }

  override fun getDeviceReadyAction(): NavDirections {
    return PowerPedalsAssemblyFragmentDirections.actionPowerPedalsAssemblyToDeviceReadyFragment(
        getSensorId(),
        getProductFamily())
  }

  override fun getRegistrationSuccessAction(): NavDirections {
    return PowerPedalsAssemblyFragmentDirections.actionPowerPedalsAssemblyToRegistrationSuccessFragment(
        getSensorId(),
        getProductFamily())
  }

  /**
   * Open so a subclass can send the Next button elsewhere; the click listener calls it on each
   * click, not once at setup.
   */
  open fun getNeedsCalibrateAction() : NavDirections {
    return PowerPedalsAssemblyFragmentDirections.actionPowerPedalsAssemblyToPowerPedalsNeedsCalibrateFragment(
      getSensorId(),
      getProductFamily()
    )
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    binding = PowerPedalsAssemblyFragmentBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding?.ppafOptionsNext?.setOnClickListener {
      val needsCalibrateAction = getNeedsCalibrateAction()
      binding?.root?.findNavController()?.navigate(needsCalibrateAction)
    }
    // There is no earlier step to return to, and GONE also removes the button's space.
    binding?.ppafOptionsPrevious?.visibility = View.GONE

    binding?.ppafWebview?.settings?.javaScriptEnabled = true
    // The page address comes from a string resource, looked up against the left power pedal
    // product type and the current context.
    binding?.ppafWebview?.loadUrl(ProductTypeResources.getWebsiteInstructionsUrl(
        requireContext(),
        ProductType.WAHOO_POWER_PEDALS_LEFT,
        R.string.URL_instructions_POWRLINK_CleatAssemblyMaintenance))
  }

  override fun TAG(): String {
    return TAG
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, onCreateOptionsMenu is not called, so the sensor menu and its exit item would
    // not appear.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    menu.clear()
    inflater.inflate(R.menu.sensor_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.sm_exit -> exitSensorSetup(getSensorId())
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()
    activity?.apply {
      // The name is looked up on every resume rather than cached, and an id with no matching
      // sensor gives an empty title.
      title = StdSensorManager.get().getSensor(getSensorId())?.name ?: ""
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The fragment can outlive its view, so the reference is dropped; later binding?. calls then
    // do nothing.
    binding = null
  }
}

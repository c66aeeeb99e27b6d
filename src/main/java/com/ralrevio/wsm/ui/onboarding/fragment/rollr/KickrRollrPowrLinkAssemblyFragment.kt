/*
 * Adapts the power-pedals assembly screen to a PowrLink by overriding the hooks the base fragment
 * calls: the product family, the sensor id and the three exit actions. The arguments come from
 * navArgs, which reads the fragment's argument Bundle on first access, so the overrides need the
 * arguments to be set before they run.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsAssemblyFragment

class KickrRollrPowrLinkAssemblyFragment : PowerPedalsAssemblyFragment() {
  private val args by navArgs<KickrRollrPowrLinkAssemblyFragmentArgs>()

  override fun TAG(): String = TAG

  override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

  /**
   * The hook reports the PowrLink's own sensor id, while the exit actions below forward the
   * incoming sensorId and productFamily.
   */
  override fun getSensorId(): Int = args.powrLinkSensorId

  override fun getDeviceReadyAction(): NavDirections = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(args.sensorId, args.productFamily)

  override fun getRegistrationSuccessAction(): NavDirections = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToRegistrationSuccessFragment(args.sensorId, args.productFamily)

  /**
   * Only the calibrate action also passes powrLinkSensorId on to the next screen.
   */
  override fun getNeedsCalibrateAction(): NavDirections = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToKickrRollrPowrLinkNeedsCalibrateFragment(args.sensorId, args.powrLinkSensorId, args.productFamily)

  companion object {
    private const val TAG = "KickrRollrPowrLinkAssemblyFragment"
  }
}

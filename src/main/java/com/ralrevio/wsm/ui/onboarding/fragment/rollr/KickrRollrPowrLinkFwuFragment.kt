/*
 * Configures the shared onboarding firmware-update screen for a POWRLINK, supplying the base class
 * with the product family, log tag, target sensor id and three exit directions. Arguments come
 * lazily from navArgs. The trainer's sensorId and the productFamily are carried unchanged into
 * every exit, so later screens keep working on the trainer.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.fwu.OnboardingFwuFragment

class KickrRollrPowrLinkFwuFragment : OnboardingFwuFragment() {
  /**
   * The delegate parses the fragment's arguments on first access and then reuses the result.
   */
  private val args: KickrRollrPowrLinkFwuFragmentArgs by navArgs()

  public override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

  public override fun TAG(): String = KickrRollrPowrLinkFwuFragment.TAG

  // The firmware update runs on the POWRLINK sensor rather than the trainer itself
  public override fun getSensorId(): Int = args.powrLinkSensorId

  /**
   * This passes the trainer's sensorId, not powrLinkSensorId, to the device-ready screen.
   */
  public override fun getDeviceReadyAction(): NavDirections =
    KickrRollrPowrLinkFwuFragmentDirections.actionKickrRollrPowrLinkFwuToDeviceReadyFragment(args.sensorId, args.productFamily)

  public override fun getRegistrationSuccessAction(): NavDirections =
    KickrRollrPowrLinkFwuFragmentDirections.actionKickrRollrPowrLinkFwuToRegistrationSuccessFragment(args.sensorId, args.productFamily)

  /**
   * Assembly is the only exit that also receives powrLinkSensorId.
   */
  public override fun getPowrLinkAssemblyAction(): NavDirections =
    KickrRollrPowrLinkFwuFragmentDirections.actionKickrRollrPowrLinkFwuToKickrRollrPowrLinkAssemblyFragment(args.sensorId, args.powrLinkSensorId, args.productFamily)

  public companion object {
    private const val TAG: String = "KickrRollrPowrLinkFwuFragment"
  }
}

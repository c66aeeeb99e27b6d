package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsAssemblyFragment

class KickrRollrPowrLinkAssemblyFragment : PowerPedalsAssemblyFragment() {
  private val args by navArgs<KickrRollrPowrLinkAssemblyFragmentArgs>()

  override fun TAG(): String = TAG

  override val productFamily: ProductFamilyPowrLink
    get() = ProductFamilyPowrLink

  /**
   * Pairing here targets the power link, so the base fragment gets powrLinkSensorId. The original
   * sensorId is only forwarded to the next screens.
   */
  override val sensorId: Int?
    get() = args.powrLinkSensorId

  override val deviceReadyAction: NavDirections
    get() = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(args.sensorId, args.productFamily)

  override val registrationSuccessAction: NavDirections
    get() = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToRegistrationSuccessFragment(args.sensorId, args.productFamily)

  /**
   * Only this action passes both ids on. The other actions drop powrLinkSensorId.
   */
  override val needsCalibrateAction: NavDirections
    get() = KickrRollrPowrLinkAssemblyFragmentDirections.actionKickrRollrPowrLinkAssemblyToKickrRollrPowrLinkNeedsCalibrateFragment(args.sensorId, args.powrLinkSensorId, args.productFamily)

  companion object {
    private const val TAG = "KickrRollrPowrLinkAssemblyFragment"
  }
}

package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsCalibrationFragment

class KickrRollrPowrLinkCalibrationFragment: PowerPedalsCalibrationFragment() {
  companion object {
    private const val TAG = "KickrRollrPowrLinkCalibrationFragment"
  }

  override val productFamily: ProductFamilyPowrLink
    get() = ProductFamilyPowrLink

  override fun TAG(): String {
    return KickrRollrPowrLinkCalibrationFragment.TAG
  }

  /**
   * Calibration targets the POWR LINK id, while the onward actions keep passing args.sensorId.
   */
  override val sensorId: Int?
    get() = args.powrLinkSensorId

  override val deviceReadyAction: NavDirections
    get() = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(args.sensorId, args.productFamily)

  override val registrationSuccessAction: NavDirections
    get() = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToRegistrationSuccessFragment(args.sensorId, args.productFamily)

  /**
   * Only this action forwards powrLinkSensorId, so the crank-length step can reach the same
   * sensor.
   */
  override val crankLengthAction: NavDirections
    get() = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToKickrRollrPowrLinkCrankLengthFragment(args.sensorId, args.powrLinkSensorId, args.productFamily)

  /**
   * This is resolved lazily and throws if it is read before the fragment has arguments.
   */
  private val args: KickrRollrPowrLinkCalibrationFragmentArgs by navArgs()
}

/*
 * Adapts the power-pedal calibration screen to the POWR LINK in the Kickr Rollr flow. It supplies
 * the product family and log tag, plus the sensor id and the three follow-up actions that the
 * parent screen asks for. Every value comes from the navigation arguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsCalibrationFragment

class KickrRollrPowrLinkCalibrationFragment: PowerPedalsCalibrationFragment() {
  companion object {
    private const val TAG = "KickrRollrPowrLinkCalibrationFragment"
  }

  override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

  override fun TAG(): String {
    return KickrRollrPowrLinkCalibrationFragment.TAG
  }

  /**
   * The parent receives the POWR LINK id, while every outgoing action forwards sensorId unchanged
   * as its first argument. The crank length action forwards powrLinkSensorId as well.
   */
  override fun getSensorId(): Int? = args.powrLinkSensorId

  override fun getDeviceReadyAction(): NavDirections = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(args.sensorId, args.productFamily)

  override fun getRegistrationSuccessAction(): NavDirections = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToRegistrationSuccessFragment(args.sensorId, args.productFamily)

  override fun getCrankLengthAction(): NavDirections = KickrRollrPowrLinkCalibrationFragmentDirections.actionKickrRollrPowrLinkCalibrationToKickrRollrPowrLinkCrankLengthFragment(args.sensorId, args.powrLinkSensorId, args.productFamily)

  /**
   * The navArgs delegate resolves lazily from the fragment's arguments bundle on first access,
   * that is, when one of the overrides above first runs.
   */
  private val args: KickrRollrPowrLinkCalibrationFragmentArgs by navArgs()
}

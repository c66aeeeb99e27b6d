/*
 * Crank-length setup screen reached from POWRLINK calibration, reusing CrankLengthFragment and
 * supplying only the product family, the sensor to configure and the next destinations. Its
 * arguments arrive through navigation, and every outgoing action forwards the received sensorId
 * and productFamily, never powrLinkSensorId.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.CrankLengthFragment

class KickrRollrPowrLinkCrankLengthFragment : CrankLengthFragment() {
   /**
    * The delegate resolves lazily from the fragment's arguments on first access, so it must not be
    * read before those arguments are set.
    */
   private val args: KickrRollrPowrLinkCrankLengthFragmentArgs by navArgs()

  override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

  override fun TAG(): String {
    return TAG
  }

  // The crank length belongs to the POWRLINK sensor, not the trainer
  override fun getSensorId(): Int {
      return args.powrLinkSensorId
    }


  /**
   * The trainer's sensorId is passed on here, while getSensorId returns the POWRLINK id used
   * during crank setup.
   */
  override fun getDeviceReadyAction(): NavDirections {
      return KickrRollrPowrLinkCrankLengthFragmentDirections.actionKickrRollrPowrLinkCrankLengthToDeviceReadyFragment(
          args.sensorId, args.productFamily
      )
    }

  override fun getRegistrationSuccessAction(): NavDirections {
      return KickrRollrPowrLinkCrankLengthFragmentDirections.actionKickrRollrPowrLinkCrankLengthToRegistrationSuccessFragment(
          args.sensorId, args.productFamily
      )
    }

  override fun onCloseCrankLength() {
    val direction = KickrRollrPowrLinkCrankLengthFragmentDirections
        .actionKickrRollrPowrLinkCrankLengthToPairOtherDevicesFragment(args.sensorId, args.productFamily)
    
    // If binding is null, for example once the view is gone, the safe calls skip navigation
    // without any error.
    binding?.root?.findNavController()?.navigate(direction)
  }

  companion object {
    private const val TAG: String = "KickrRollrPowrLinkCrankLengthFragment"
  }
}

/*
 * Supplies the PowrLink-specific values that the inherited PowerPedalsNeedsCalibrateFragment
 * screen works with: a log tag, the product family, the sensor id and four navigation actions.
 * This class only maps its own navigation arguments into those overrides; the prompt behaviour
 * itself is inherited.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsNeedsCalibrateFragment

/*
    Fragment shown before KickrRollrPowrLinkCalibrationFragment
 */
class KickrRollrPowrLinkNeedsCalibrateFragment : PowerPedalsNeedsCalibrateFragment() {
    override fun TAG() = TAG
    /**
     * Returns the fixed PowrLink family, whereas the actions below forward args.productFamily
     * unchanged.
     */
    override fun getProductFamily() = ProductFamilyPowrLink
    /**
     * Returns the PowrLink's id, not sensorId, so this screen targets the PowrLink sensor.
     * sensorId is only handed on to later screens.
     */
    override fun getSensorId(): Int? = args.powrLinkSensorId

    override fun getDeviceReadyAction(): NavDirections = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToDeviceReadyFragment(
                args.sensorId,
                args.productFamily
            )

    override fun getRegistrationSuccessAction(): NavDirections = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToRegistrationSuccessFragment(
                args.sensorId,
                args.productFamily
            )

    /**
     * The calibration and crank-length actions carry powrLinkSensorId onward, while device ready
     * and registration success drop it.
     */
    override fun getCalibrationAction(): NavDirections = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCalibrationFragment(
                args.sensorId,
                args.powrLinkSensorId,
                args.productFamily
            )

    override fun getCrankLengthAction(): NavDirections = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCrankLengthFragment(
                args.sensorId,
                args.powrLinkSensorId,
                args.productFamily
            )

    /**
     * Resolved lazily from the fragment's arguments on first access. The overrides above work only
     * once those arguments are set.
     */
    private val args: KickrRollrPowrLinkNeedsCalibrateFragmentArgs by navArgs()

    companion object {
        private const val TAG = "KickrRollrPowrLinkNeedsCalibrateFragment"
    }
}

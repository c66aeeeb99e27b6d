package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsNeedsCalibrateFragment

/*
    Fragment shown before KickrRollrPowrLinkCalibrationFragment
 */
class KickrRollrPowrLinkNeedsCalibrateFragment : PowerPedalsNeedsCalibrateFragment() {
    override fun TAG() = TAG
    /**
     * Fixed to ProductFamilyPowrLink for this screen. args.productFamily is only passed on through
     * the actions below.
     */
    override val productFamily = ProductFamilyPowrLink
    /**
     * The base class gets the POWRLINK id here, not args.sensorId. The value comes from an Int
     * argument, so it is never null.
     */
    override val sensorId: Int?
        get() = args.powrLinkSensorId

    /**
     * Device-ready and registration-success receive only sensorId. Calibration and crank length
     * receive both ids.
     */
    override val deviceReadyAction: NavDirections
        get() = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToDeviceReadyFragment(
                args.sensorId,
                args.productFamily
            )

    override val registrationSuccessAction: NavDirections
        get() = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToRegistrationSuccessFragment(
                args.sensorId,
                args.productFamily
            )

    override val calibrationAction: NavDirections
        get() = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCalibrationFragment(
                args.sensorId,
                args.powrLinkSensorId,
                args.productFamily
            )

    override val crankLengthAction: NavDirections
        get() = KickrRollrPowrLinkNeedsCalibrateFragmentDirections
            .actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCrankLengthFragment(
                args.sensorId,
                args.powrLinkSensorId,
                args.productFamily
            )

    /**
     * navArgs resolves lazily, so the getters above only read the arguments when they are first
     * called.
     */
    private val args: KickrRollrPowrLinkNeedsCalibrateFragmentArgs by navArgs()

    companion object {
        private const val TAG = "KickrRollrPowrLinkNeedsCalibrateFragment"
    }
}

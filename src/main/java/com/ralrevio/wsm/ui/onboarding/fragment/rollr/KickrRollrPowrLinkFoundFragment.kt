/*
 * Adapts the shared device-found screen to the PowrLink case. The base DeviceFoundFragment calls
 * these overrides for the sensor id, the product family and the NavDirections of each next step.
 * Every value is taken from this screen's navigation arguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.devices.DeviceFoundFragment

class KickrRollrPowrLinkFoundFragment : DeviceFoundFragment() {

    companion object {
        private const val TAG = "KickrRollrPowrLinkFoundFragment"
    }

    /**
     * Read lazily from the fragment's arguments on first access.
     */
    private val args: KickrRollrPowrLinkFoundFragmentArgs by navArgs()

    /**
     * Returns the PowrLink's own id, not sensorId; when that argument is absent this is -1, never
     * null.
     */
    override fun getSensorId(): Int? = args.powrLinkSensorId

    override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

    override fun getDeviceReadyAction(): NavDirections = KickrRollrPowrLinkFoundFragmentDirections
        .actionKickrRollrPowrLinkFoundToDeviceReadyFragment(
            args.sensorId, args.productFamily
        )

    override fun getRegistrationSuccessAction() = KickrRollrPowrLinkFoundFragmentDirections
        .actionKickrRollrPowrLinkFoundToRegistrationSuccessFragment(
            args.sensorId, args.productFamily
        )

    /**
     * The firmware-update and assembly steps forward both ids, while the ready and registration
     * steps pass only sensorId.
     */
    override fun getFwuAction(): NavDirections = KickrRollrPowrLinkFoundFragmentDirections
        .actionKickrRollrPowrLinkFoundToKickrRollrPowrLinkFwuFragment(
            args.sensorId, args.powrLinkSensorId, args.productFamily
        )

    override fun getPowerPedalsAssemblyAction(): NavDirections = KickrRollrPowrLinkFoundFragmentDirections
        .actionKickrRollrPowrLinkFoundToKickrRollrPowrLinkAssemblyFragment(
            args.sensorId, args.powrLinkSensorId, args.productFamily
        )

    override fun TAG(): String = TAG
}

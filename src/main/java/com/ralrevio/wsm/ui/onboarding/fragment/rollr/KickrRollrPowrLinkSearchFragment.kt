/*
 * Plugs power-link details into the shared device search screen: the product family to search for,
 * and where to go once a sensor is found or location permission is needed.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.devices.DeviceSearchFragment

class KickrRollrPowrLinkSearchFragment : DeviceSearchFragment() {
    override fun getProductFamily(): ProductFamily = ProductFamilyPowrLink

    private val args by navArgs<KickrRollrPowrLinkSearchFragmentArgs>()

    /**
     * The id this fragment received in its own arguments goes first and the found sensor's id
     * second, so the next screen gets both.
     */
    override fun getDeviceFoundAction(sensorId: Int): NavDirections = KickrRollrPowrLinkSearchFragmentDirections.actionKickrRollrPowrLinkSearchToKickrRollrPowrLinkFoundFragment(args.sensorId, sensorId, getProductFamily())
    override fun getLocationPermissionsAction(): NavDirections = KickrRollrPowrLinkSearchFragmentDirections.actionKickrRollrPowrLinkSearchToLocationPermissionsFragment()
    override fun TAG(): String = Companion.TAG

    companion object {
        private const val TAG = "KickrRollrPowrLinkSearchFragment"
    }
}

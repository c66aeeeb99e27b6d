/*
 * Specialises the shared product-family description screen for one product family. It supplies the
 * tag, the family object, the search navigation and the title, and takes the last two from this
 * screen's navigation arguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.ui.onboarding.fragment.productfamily.ProductFamilyDescriptionFragment

class KickrRollrPowrLinkDescriptionFragment : ProductFamilyDescriptionFragment() {

    companion object {
        private const val TAG = "KickrRollrPowrLinkDescriptionFragment"
    }

    /**
     * The arguments are read lazily from the fragment's arguments Bundle on first access, so they
     * are only available once the fragment has been given its arguments.
     */
    private val args: KickrRollrPowrLinkDescriptionFragmentArgs by navArgs()

    override fun TAG() = TAG

    override fun getProductFamily(): ProductFamilyPowrLink = ProductFamilyPowrLink

    /**
     * Forwards the received sensorId and productFamily unchanged to the search screen.
     */
    override fun getDeviceSearchAction(): NavDirections =
        KickrRollrPowrLinkDescriptionFragmentDirections.actionKickrRollrPowrLinkDescriptionToKickrRollrPowrLinkSearchFragment(
            args.sensorId,
            args.productFamily
        )

    override fun setTitle() {
        super.setTitle()
        // The title comes from the passed productFamily, not from getProductFamily. It is applied
        // after super.setTitle(), so it replaces any activity title set there.
        activity?.title = getString(args.productFamily?.title ?: 0)
    }
}

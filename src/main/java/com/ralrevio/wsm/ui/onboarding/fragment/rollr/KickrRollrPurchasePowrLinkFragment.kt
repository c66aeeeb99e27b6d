/*
 * Shows the onboarding screen that offers a PowrLink purchase, with a continue button and a
 * purchase button. sensorId and productFamily come from navigation arguments and pass through
 * unchanged. The continue button, the device-ready action and the registration-success action
 * carry both values, while the exit menu item passes sensorId alone. The base class receives these
 * values and actions through the overridden getters. The view binding is created in onCreateView
 * and cleared in onDestroyView, so the click handlers reach it through null-safe calls.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs

import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrPurchasePowrlinkFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrRollrPurchasePowrLinkFragment : BaseOnboardingFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment does not hold on to a
     * destroyed view hierarchy.
     */
    private var binding: KickrRollrPurchasePowrlinkFragmentBinding? = null

    private val args: KickrRollrPurchasePowrLinkFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below would not be invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = KickrRollrPurchasePowrlinkFragmentBinding.inflate(inflater, container, false)
        binding = viewBinding

        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.krppfContinue?.setOnClickListener {
            val action = KickrRollrPurchasePowrLinkFragmentDirections
                .actionKickrRollrPurchasePowrlinkToPairOtherDevicesFragment(args.sensorId, args.productFamily)
            binding?.root?.findNavController()?.navigate(action)
        }

        binding?.krppfPurchase?.setOnClickListener {
            // Opens the purchase page in whichever app handles ACTION_VIEW for that address.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/purchasepowrlink")))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes items added by other menu contributors, so only the sensor menu
        // remains.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // The exit item ends sensor setup for this sensor, and its result is returned as the
            // handled flag.
            R.id.sm_exit -> exitSensorSetup(args.sensorId)
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun TAG(): String = "KickrRollrPurchasePowrLinkFragment"

    override fun getSensorId(): Int? = args.sensorId

    override fun getProductFamily(): ProductFamily? = args.productFamily

    override fun getDeviceReadyAction(): NavDirections {
        return KickrRollrPurchasePowrLinkFragmentDirections
            .actionKickrRollrPurchasePowrlinkToDeviceReadyFragment(args.sensorId, args.productFamily)
    }

    override fun getRegistrationSuccessAction() : NavDirections {
        return KickrRollrPurchasePowrLinkFragmentDirections
            .actionKickrRollrPurchasePowrlinkToRegistrationSuccessFragment(args.sensorId, args.productFamily)
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume rather than once, so it is reapplied whenever this
        // screen comes back to the foreground.
        activity?.setTitle(getString(R.string.POWER_METER))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val TAG = "KickrRollrPurchasePowrLinkFragment"
    }
}

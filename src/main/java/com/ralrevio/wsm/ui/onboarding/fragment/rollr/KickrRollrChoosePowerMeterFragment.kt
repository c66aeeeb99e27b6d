/*
 * Shows a list of power meter choices during KICKR ROLLR onboarding and moves to one of three
 * screens, depending on which of three callbacks the list fires. Each move passes on the sensor id
 * and product family this screen received as navigation arguments. The view binding exists only
 * between onCreateView and onDestroyView, so every use of it goes through safe calls. The options
 * menu replaces any existing items with the sensor menu, whose exit item leaves sensor setup. The
 * overrides at the end give the onboarding base class the sensor, the product family and the
 * destinations for device-ready and registration-success.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrChoosePowerMeterFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

/**
 * Lets the user pick a power meter option during KICKR ROLLR onboarding.
 */
class KickrRollrChoosePowerMeterFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "KickrRollrPurchasePowrLinkFragment"
    }

    /**
     * Set back to null in onDestroyView, so the fragment does not keep the old view hierarchy
     * while it waits on the back stack without a view.
     */
    private var binding: KickrRollrChoosePowerMeterFragmentBinding? = null
    /**
     * Read lazily from the fragment's arguments on first access; reading fails if the bundle has
     * no productFamily key (see fromBundle).
     */
    private val args: KickrRollrChoosePowerMeterFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = KickrRollrChoosePowerMeterFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three callbacks, in order, go to the POWR LINK description, the power pairing
        // explanation and the POWR LINK purchase screen. Each one forwards the same sensorId and
        // productFamily.
        binding?.krcpmfRecyclerview?.adapter = Adapter({
            binding?.root?.findNavController()?.navigate(KickrRollrChoosePowerMeterFragmentDirections.actionKickrRollrChoosePowerMeterToKickrRollrPowrLinkDescriptionFragment(args.sensorId,args.productFamily))
        }, {
            binding?.root?.findNavController()?.navigate(KickrRollrChoosePowerMeterFragmentDirections.actionKickrRollrChoosePowerMeterToKickrRollrPowerPairingExplained(args.sensorId,args.productFamily))
        }, {
            binding?.root?.findNavController()?.navigate(KickrRollrChoosePowerMeterFragmentDirections.actionKickrRollrChoosePowerMeterToKickrRollrPurchasePowrlink(args.sensorId,args.productFamily))
        })
        // If the drawable cannot be loaded, no divider is added and the list still shows.
        ContextCompat.getDrawable(view.context, R.drawable.wf_divider_inset)?.let {
            val itemDecorator = StdDividerItemDecorator(
                view.context,
                RecyclerView.VERTICAL,
                it, 4, false, true
            )
            itemDecorator.setOnDrawOver(true)
            binding?.krcpmfRecyclerview?.addItemDecoration(itemDecorator)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing removes every item already in the menu, so only the items from sensor_menu are
        // shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Boolean that exitSensorSetup returns becomes the handled flag for the menu
            // click.
            R.id.sm_exit -> exitSensorSetup(args.sensorId)
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the title in onResume restores it each time the user comes back to this screen
        // from a later one.
        activity?.title = getString(R.string.POWER_METER)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun TAG(): String {
        return TAG
    }

    override fun getSensorId(): Int? {
        return args.sensorId
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    /**
     * These actions let the base class leave this screen along routes defined for it, with the
     * same arguments.
     */
    override fun getDeviceReadyAction(): NavDirections {
        return KickrRollrChoosePowerMeterFragmentDirections.actionKickrRollrChoosePowerMeterToDeviceReadyFragment(args.sensorId,args.productFamily)
    }

    override fun getRegistrationSuccessAction(): NavDirections {
        return KickrRollrChoosePowerMeterFragmentDirections.actionKickrRollrChoosePowerMeterToRegistrationSuccessFragment(args.sensorId,args.productFamily)
    }

}

/*
 * Shows the assembly steps in a list and moves to the product family description screen when the
 * done button is tapped. The productFamily argument is read from the navigation arguments. It is
 * handed to the base class through getProductFamily and passed unchanged to the next screen. The
 * view binding exists only between onCreateView and onDestroyView, so every use goes through
 * null-safe calls.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs

import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrAssemblyInstructionsFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrRollrAssemblyInstructionsFragment : BaseOnboardingFragment() {

    /**
     * navArgs builds the args from the fragment's arguments Bundle on first access; if the key is
     * absent, fromBundle throws at that point.
     */
    private val args: KickrRollrAssemblyInstructionsFragmentArgs by navArgs()

    override fun getProductFamily() = args.productFamily
    override fun TAG() = TAG

    /**
     * Kept nullable and cleared in onDestroyView, so the fragment does not hold on to a destroyed
     * view tree while the fragment instance itself lives on.
     */
    private var binding: KickrRollrAssemblyInstructionsFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KickrRollrAssemblyInstructionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter and a new item list are created each time the view is recreated, such as
        // after returning from the back stack.
        binding?.kraifRecyclerView?.adapter = KickrRollrAssemblyAdapter(getAssemblyItems())
        binding?.kraifDone?.setOnClickListener {
            // The action is built at click time from the current args.
            val navigateAction = KickrRollrAssemblyInstructionsFragmentDirections
                .actionKickrRollrAssemblyInstructionsFragmentToProductFamilyDescriptionFragment(
                    args.productFamily
                )
            // If the binding has already been cleared, the safe calls skip navigation and the
            // click does nothing.
            binding?.root?.findNavController()?.navigate(
                navigateAction
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the title in onResume restores it each time this screen returns to the
        // foreground.
        activity?.title = getString(R.string.ASSEMBLY_INSTRUCTIONS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Returns the eight steps in the fixed order they are added here.
     */
    private fun getAssemblyItems(): List<KickrRollrAssemblyItem> {
        val items = mutableListOf<KickrRollrAssemblyItem>()
        items.add(KickrRollrAssemblyItemBox)
        items.add(KickrRollrAssemblyItemUnfold)
        items.add(KickrRollrAssemblyItemRemoveScrews)
        items.add(KickrRollrAssemblyItemConnectFrontRearGear)
        items.add(KickrRollrAssemblyItemSecureFrontRearGear)
        items.add(KickrRollrAssemblyItemInstallBike)
        items.add(KickrRollrAssemblyItemWheelbase)
        items.add(KickrRollrAssemblyItemTireGripper)
        return items
    }

    companion object {
        private const val TAG = "KickrAssemblyFragment"
    }
}

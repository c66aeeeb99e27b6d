/*
 * Shows the kickr rollr assembly screen with two ways forward: open the assembly instructions, or
 * skip to the product family description. The product family comes in as a navigation argument and
 * is passed unchanged to whichever screen is chosen. It is also handed to the base onboarding
 * fragment through getProductFamily.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrAssemblyFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrRollrAssemblyFragment : BaseOnboardingFragment() {
    override fun TAG(): String = TAG

    private var binding: KickrRollrAssemblyFragmentBinding? = null
    /**
     * This is read from the fragment's arguments the first time it is used, which here is only
     * inside overrides and click listeners.
     */
    private val args: KickrRollrAssemblyFragmentArgs by navArgs()

    override fun getProductFamily(): ProductFamily? = args.productFamily

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KickrRollrAssemblyFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.krafInstructions?.setOnClickListener {
            val action = KickrRollrAssemblyFragmentDirections
                .actionKickrRollrAssemblyFragmentToKickrRollrAssemblyInstructionsFragment(args.productFamily)

            // The safe calls turn the click into a no-op if the binding has already been cleared.
            binding?.root?.findNavController()?.navigate(action)
        }
        binding?.krafSkipAssembly?.setOnClickListener {
            val action = KickrRollrAssemblyFragmentDirections
                .actionKickrRollrAssemblyFragmentToProductFamilyDescriptionFragment(
                    args.productFamily
                )

            binding?.root?.findNavController()?.navigate(action)
        }
    }

    override fun onResume() {
        super.onResume()

        // Because this runs on every resume, the activity title is set again each time the screen
        // comes back to the foreground.
        activity?.title = getString(R.string.product_type_kickr_rollr)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding on to a destroyed view hierarchy
        // while the fragment itself outlives its view.
        binding = null
    }

    companion object {
        private const val TAG = "KickrRollrAssemblyFragment"
    }
}

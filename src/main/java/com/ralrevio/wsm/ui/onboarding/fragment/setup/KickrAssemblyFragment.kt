/*
 * Shows the Kickr assembly step of onboarding, with two buttons. One opens the assembly
 * instructions; the other skips to the OnboardingFwu screen. Both forward the sensorId and
 * productFamily received through navArgs unchanged. While the screen is resumed, the host
 * activity's title shows that sensor's name.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.databinding.KickrAssemblyFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrAssemblyFragment: BaseOnboardingFragment() {

    private var binding: KickrAssemblyFragmentBinding? = null
    /**
     * Parsed lazily from the fragment's arguments on first access.
     */
    private val args: KickrAssemblyFragmentArgs by navArgs()

    /**
     * These overrides hand the navigation arguments to BaseOnboardingFragment.
     */
    override fun getSensorId() = args.sensorId
    override fun getProductFamily() = args.productFamily

    override fun TAG() = TAG

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        KickrAssemblyFragmentBinding.inflate(inflater, container, false).also {
            binding = it
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the safe calls, a click that arrives after the binding is cleared does
        // nothing.
        binding?.kafInstructions?.setOnClickListener {
            KickrAssemblyFragmentDirections.actionKickrAssemblyToKickrAssemblyInstructionsFragment(
                args.sensorId,
                args.productFamily,
            ).run {
                // Navigates through the NavController found from the root view.
                binding?.root?.findNavController()?.navigate(this)
            }
        }

        binding?.kafSkipAssembly?.setOnClickListener {
            KickrAssemblyFragmentDirections.actionKickrAssemblyToOnboardingFwuFragment(
                args.sensorId,
                args.productFamily,
            ).run {
                binding?.root?.findNavController()?.navigate(this)
            }
        }
    }

    /**
     * The title is refreshed on every resume rather than once. If getSensor returns null for this
     * id, the title is set to an empty string.
     */
    override fun onResume() {
        super.onResume()
        activity?.apply {
            val sensor = StdSensorManager.get().getSensor(args.sensorId)
            title = sensor?.name ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here stops the fragment from holding its destroyed views while the
        // fragment itself lives on, for example on the back stack.
        binding = null
    }

    companion object {
        private const val TAG = "KickrAssemblyFragment"
    }
}

/*
 * Onboarding screen for one sensor that reads sensorId and productFamily from its navigation
 * arguments and hands them to BaseOnboardingFragment through the overrides. It inflates its layout
 * into a binding, and a tap on the button goes to the registration success destination. An options
 * menu offers exit, and each resume sets the activity title to the sensor's name. The binding
 * lives only from onCreateView to onDestroyView, so view access goes through nullable calls.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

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
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrWattageCadenceFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrRollrWattageCadenceFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "KickrRollrWattageCadenceFragment"
    }

    /**
     * Non-null only from onCreateView until onDestroyView clears it, so the fragment drops its
     * views once they are destroyed.
     */
    private var binding: KickrRollrWattageCadenceFragmentBinding? = null

    private val args: KickrRollrWattageCadenceFragmentArgs by navArgs()

    override fun TAG() = TAG
    override fun getSensorId(): Int? = args.sensorId
    override fun getProductFamily(): ProductFamily? = args.productFamily
    /**
     * Both actions pass the same sensorId and productFamily on, so later screens see the same
     * sensor.
     */
    override fun getDeviceReadyAction(): NavDirections =
        KickrRollrWattageCadenceFragmentDirections.actionKickrRollrWattageCadenceToDeviceReadyFragment(
            args.sensorId,
            args.productFamily
        )

    override fun getRegistrationSuccessAction(): NavDirections =
        KickrRollrWattageCadenceFragmentDirections.actionKickrRollrWattageCadenceToRegistrationSuccessFragment(
            args.sensorId,
            args.productFamily
        )

    //region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked and the exit item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KickrRollrWattageCadenceFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // krwcfButton is nullable in the binding, so a layout without it gets no listener and
            // no error.
            krwcfButton?.setOnClickListener {
                val directions =
                    KickrRollrWattageCadenceFragmentDirections
                        .actionKickrRollrWattageCadenceToRegistrationSuccessFragment(
                            args.sensorId,
                            args.productFamily
                        )
                // Navigate from the fragment's current binding root, if the view still exists
                binding?.root?.findNavController()?.navigate(directions)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes items added by other menu owners, so only sensor_menu's items
        // remain.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The value of exitSensorSetup becomes the handled flag; other items go to the default
            // handling.
            R.id.sm_exit -> exitSensorSetup(args.sensorId)
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // If the sensor is not found or has no name, the title becomes an empty string.
        activity?.setTitle(StdSensorManager.get().getSensor(args.sensorId)?.getName() ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    //endregion LifeCycle
}

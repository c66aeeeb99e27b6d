/*
 * Shows the HeadwindHiF setup instructions for one sensor and moves the user on when its button is
 * tapped. The sensor id and product family arrive as navigation arguments. They feed the screen
 * title, the exit action and the two directions this class hands to the base onboarding class. The
 * view binding lives only between onCreateView and onDestroyView. The options menu is replaced by
 * the sensor menu, whose exit item ends setup for this sensor.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.HeadwindInstructionsFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

/***
 * This fragment allows the user to cancel interacting with the HeadwindHiF device or complete
 * registering the HeadwindHiF device as appropriate.
 */
class HeadwindInstructionsFragment : BaseOnboardingFragment() {
    /**
     * Built lazily from the fragment's arguments on first access, so it must not be read before
     * arguments are attached.
     */
    private val args: HeadwindInstructionsFragmentArgs by navArgs()

    private var binding: HeadwindInstructionsFragmentBinding? = null
    override fun TAG() = TAG

    override fun getSensorId() = args.sensorId

    override fun getProductFamily() = args.productFamily

    override fun getDeviceReadyAction(): NavDirections =
            HeadwindInstructionsFragmentDirections.actionHeadwindInstructionsToDeviceReadyFragment(args.sensorId, args.productFamily)

    override fun getRegistrationSuccessAction(): NavDirections =
            HeadwindInstructionsFragmentDirections.actionHeadwindInstructionsToRegistrationSuccessFragment(args.sensorId, args.productFamily)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HeadwindInstructionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first drops items added by the activity or by other fragments, so only
        // sensor_menu entries remain.
        menu.clear();
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Without this call the fragment takes no part in the options menu, so the two menu
        // callbacks here are not called.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.hifButton?.setOnClickListener {
            // Goes to the device ready screen only when checkShowRegistrationSuccess returns
            // false.
            if (!checkShowRegistrationSuccess())
                navigateToDeviceReady()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps no reference to a destroyed view; the null-safe calls on it
        // then do nothing.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            // The title is empty when no sensor matches the id or the sensor has no name.
            it.title = StdSensorManager.get().getSensor(args.sensorId)?.name ?: ""
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.sm_exit -> exitSensorSetup(args.sensorId)
                else -> super.onOptionsItemSelected(item)
            }

    companion object {
        private const val TAG = "HeadwindInstructionsFragment"
    }
}

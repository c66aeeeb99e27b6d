/*
 * Shows climb instructions during sensor onboarding and moves the user on when its button is
 * pressed. The view binding lives from onCreateView to onDestroyView. In between, the button asks
 * the base class checkShowRegistrationSuccess and otherwise navigates to device ready. The two
 * get...Action overrides supply directions that carry this screen's sensor id and product family.
 * onResume sets the activity title from the sensor's display name, and the options menu offers
 * sensor_menu only while firmware update can be cancelled.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.ClimbInstructionsFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

/**
 * Fragment to show climb instruction go to next screen
 */
class ClimbInstructionsFragment : BaseOnboardingFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so a call
     * outside that window does nothing.
     */
    private var binding: ClimbInstructionsFragmentBinding? = null
    private val args: ClimbInstructionsFragmentArgs by navArgs()

    companion object {
        private const val TAG = "ClimbInstructionsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ClimbInstructionsFragmentBinding
            .inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.cifButton?.setOnClickListener {
            if (!checkShowRegistrationSuccess())
                navigateToDeviceReady()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes any items already in the menu, so this screen shows either no
        // items or only sensor_menu.
        menu.clear()
        if (StdFwuManager.get().canCancelFwu()) {
            inflater.inflate(R.menu.sensor_menu, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            // The exit receives the sensor id from the navigation arguments, which is -1 when none
            // was passed.
            exitSensorSetup(args.sensorId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val std = StdCfgManager.get()
        // The configured name comes first. If it is empty, the sensor's own displayName is used,
        // and if the sensor is unknown or its name is null the title is blank; for example, an
        // empty configured name and an unknown id give an empty title.
        var title = std.getSensorDisplayName(null, args.sensorId)
        if (title.isEmpty()) {
            title = StdSensorManager.get().getSensor(args.sensorId)?.displayName
                ?: ""
        }
        activity?.setTitle(title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released here so the fragment does not keep the destroyed view hierarchy while it stays
        // on the back stack.
        binding = null
    }

    override fun getSensorId() = args.sensorId
    override fun getProductFamily(): ProductFamily? = args.productFamily

    /**
     * Both actions forward the same sensor id and product family, so the next screen receives this
     * screen's arguments unchanged.
     */
    override fun getDeviceReadyAction() =
        ClimbInstructionsFragmentDirections.actionClimbInstructionsToDeviceReadyFragment(
            args.sensorId, args.productFamily
        )

    override fun getRegistrationSuccessAction() =
        ClimbInstructionsFragmentDirections.actionClimbInstructionsToRegistrationSuccessFragment(
            args.sensorId, args.productFamily
        )

    override fun TAG() = TAG
}

/*
 * Shows the spindown instructions for one sensor and routes the user on from there. The sensor is
 * looked up in StdSensorManager by the navigation argument sensorId. Three product types get their
 * own spindown photo, and the two buttons lead either to the spindown screen or to pairing other
 * devices. Both destinations receive the same sensorId and productFamily that arrived here. The
 * view binding exists only between onCreateView and onDestroyView, so every use goes through a
 * null-safe call. The overrides at the end give the base onboarding fragment this screen's ids and
 * its onward directions.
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
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SpindownInstructionsFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class SpindownInstructionsFragment : BaseOnboardingFragment() {
    companion object {
        private const val TAG = "SpindownInstructionsFragment"
    }

    /**
     * Parsed from the fragment's arguments on first access; sensorId is -1 when the bundle has no
     * "sensorId" key.
     */
    private val args: SpindownInstructionsFragmentArgs by navArgs()

    private var binding: SpindownInstructionsFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SpindownInstructionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sensor = StdSensorManager.get().getSensor(args.sensorId)

        // Returning here skips the image and both click listeners, so the screen keeps its layout
        // defaults and both buttons do nothing.
        if (sensor == null) {
            Log.e(TAG, "onViewCreated std sensor is null")
            return
        }

        // Product types not matched below keep this ready photo.
        var imageResourceId: Int = R.drawable.asset_photo_ready_kickr
        when (sensor.productType) {
            ProductType.WAHOO_KICKR -> {
                imageResourceId = R.drawable.asset_photo_spindown_kickr
            }
            ProductType.WAHOO_KICKR_SNAP -> {
                imageResourceId = R.drawable.asset_photo_spindown_kickr_snap
            }
            ProductType.WAHOO_KICKR_CORE -> {
                imageResourceId = R.drawable.asset_photo_spindown_kickr_core
            }
            else -> {
            }
        }
        binding?.sifDeviceImage?.setImageResource(imageResourceId)
        // Both listeners navigate from the root view's NavController and forward the unchanged
        // arguments.
        binding?.sifPerformSpindown?.setOnClickListener {
            val action =
                SpindownInstructionsFragmentDirections.actionSpindownInstructionsToSpindownFragment(
                    args.sensorId,
                    args.productFamily
                )
            binding?.root?.findNavController()?.navigate(action)
        }
        binding?.sifButton?.setOnClickListener {
            val action =
                SpindownInstructionsFragmentDirections.actionSpindownInstructionsToPairOtherDevicesFragment(
                    args.sensorId,
                    args.productFamily
                )
            binding?.root?.findNavController()?.navigate(action)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by the activity or other fragments, so only sensor_menu's items
        // remain.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sm_exit -> {
                // Returning true consumes the exit item; other items fall through to the
                // superclass.
                exitSensorSetup(args.sensorId)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is refreshed when the user returns here; it is empty
        // when the sensor is not found.
        activity?.let {
            val sensor = StdSensorManager.get().getSensor(args.sensorId)
            it.title = sensor?.name ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not held while the fragment
        // itself lives on.
        binding = null
    }

    /**
     * Always non-null here, but -1 when no id was passed.
     */
    override fun getSensorId(): Int? {
        return args.sensorId
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    override fun getDeviceReadyAction(): NavDirections {
        return SpindownInstructionsFragmentDirections.actionSpindownInstructionsToDeviceReadyFragment(
            args.sensorId,
            args.productFamily
        )
    }

    override fun getRegistrationSuccessAction(): NavDirections {
        return SpindownInstructionsFragmentDirections.actionSpindownInstructionsToRegistrationSuccessFragment(
            args.sensorId,
            args.productFamily
        )
    }

    override fun TAG(): String {
        return TAG
    }
}

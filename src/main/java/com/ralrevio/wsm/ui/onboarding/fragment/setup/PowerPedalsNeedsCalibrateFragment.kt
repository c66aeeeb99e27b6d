/*
 * Shows an onboarding step for power pedals that lets the user either calibrate or skip ahead to
 * crank-length setup. Both choices carry the sensor id and product family from this screen's
 * navigation arguments on to the next screen. The view binding exists only between onCreateView
 * and onDestroyView, so the click handlers reach it through safe calls. onResume titles the host
 * activity with the sensor's name, looked up by id, and the exit item in the options menu leaves
 * sensor setup for that same id. The two open action builders let a subclass change where either
 * button leads without touching the listeners.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.PowerPedalsNeedsCalibrateFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

open class PowerPedalsNeedsCalibrateFragment : BaseOnboardingFragment() {
    companion object {
        private const val TAG = "PowerPedalsNeedsCalibrateFragment"
    }

    /**
     * Resolved on first access from the fragment's arguments through
     * PowerPedalsNeedsCalibrateFragmentArgs.fromBundle, so a missing productFamily key surfaces as
     * an exception at that first read.
     */
    private val args: PowerPedalsNeedsCalibrateFragmentArgs by navArgs()

    /**
     * Nulled in onDestroyView so the fragment does not keep the destroyed view hierarchy alive
     * while the fragment itself survives.
     */
    private var binding: PowerPedalsNeedsCalibrateFragmentBinding? = null

    @Override
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun TAG() : String {
        return TAG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PowerPedalsNeedsCalibrateFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.ppncfButtonCalib?.setOnClickListener {
            // The builder is looked up at click time, so an override in a subclass decides the
            // destination.
            val act = getCalibrationAction()
            binding?.root?.findNavController()?.navigate(act)
        }
        binding?.ppncfButtonSkip?.setOnClickListener {
            val act = getCrankLengthAction()
            binding?.root?.findNavController()?.navigate(act)
        }
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes entries already present before sensor_menu is inflated, so the menu shows only
        // sensor_menu's items.
        menu.clear()

        inflater.inflate(R.menu.sensor_menu, menu)
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.sm_exit -> {
                exitSensorSetup(getSensorId()!!)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onResume() {
        super.onResume()

        activity?.let {
            // If the manager has no sensor for this id, the title is set to an empty string
            // instead of null.
            it.title = StdSensorManager.get().getSensor(args.sensorId)?.name ?: ""
        }
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Override
    override fun getSensorId() : Int? {
        return args.sensorId
    }

    @Override
    override fun getProductFamily() : ProductFamily? {
            return args.productFamily
    }

    /**
     * Both builders forward sensorId and productFamily unchanged, so the next screen works on the
     * same sensor.
     */
    open fun getCalibrationAction() =
        PowerPedalsNeedsCalibrateFragmentDirections.actionPowerPedalsNeedsCalibrateToPowerPedalsCalibrationFragment(
            args.sensorId, args.productFamily
        )
    open fun getCrankLengthAction() =
        PowerPedalsNeedsCalibrateFragmentDirections.actionPowerPedalsNeedsCalibrateToPowerPedalsCrankLengthFragment(
            args.sensorId, args.productFamily
        )

}

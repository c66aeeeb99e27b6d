/*
 * Lets the user pick outdoor or indoor calibration for one sensor, then opens the calibration
 * screen with that choice. The sensor id comes in through navArgs. Each button passes a type
 * number to navigate, which sends the id and the type through one navigation action. The view
 * binding exists only between onCreateView and onDestroyView, so every use of it is a null-safe
 * call.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.databinding.TickrCalibrationSelectionFragmentBinding
import com.ralrevio.wsm.ui.fragment.BaseFragment

class TickrCalibrationSelectionFragment : BaseFragment() {
    companion object {
        private const val TAG = "TickrCalibrationSelectionFragment"
    }

    private var binding: TickrCalibrationSelectionFragmentBinding? = null
    private val args: TickrCalibrationSelectionFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TickrCalibrationSelectionFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Calibration type: 0 for outdoor, 1 for indoor (TickrCalibrationFragment.TickrCalibrationType)
        binding?.apply {
            tcsfOutdoor.setOnClickListener { navigate(0) }
            tcsfIndoor.setOnClickListener { navigate(1) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding releases the destroyed view hierarchy, which the fragment instance
        // can outlive.
        binding = null
    }

    private fun navigate(calibrationType: Int) {
        // If the view is already gone, the binding is null and a late click does nothing instead
        // of navigating.
        binding?.root?.findNavController()?.navigate(
            TickrCalibrationSelectionFragmentDirections.actionTickrCalibrationSelectionToTickrCalibrationFragment(
                args.sensorId, calibrationType
            )
        )
    }

    override fun TAG(): String {
        return TAG
    }
}

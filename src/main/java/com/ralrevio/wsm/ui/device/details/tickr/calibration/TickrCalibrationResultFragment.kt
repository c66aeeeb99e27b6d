/*
 * Shows the outcome of a calibration run. The `calibrationResult` navigation argument is an
 * ordinal of `RunCalibration.Result`. `onViewCreated` maps it to a title and a description,
 * starting from device-error and retry defaults. It then shows either an OK button on success, or
 * Retry and Close otherwise. OK and Close finish the hosting activity, while Retry pops back to
 * the calibration selection screen. The binding is cleared in `onDestroyView`, so every view
 * access uses safe calls.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.RunCalibration
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrCalibrationResultFragmentBinding
import com.ralrevio.wsm.ui.fragment.BaseFragment

class TickrCalibrationResultFragment : BaseFragment() {
    /**
     * Holds the views only between `onCreateView` and `onDestroyView`.
     */
    private var binding: TickrCalibrationResultFragmentBinding? = null

    private val args : TickrCalibrationResultFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TickrCalibrationResultFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var title = R.string.RunCalibrationResult_DEVICE_ERROR
        // The retry description stays for every non-success result; only SUCCESS replaces it.
        var desc = R.string.hr_calib_done_retry

        // `calibrationResult` must be a valid ordinal of `RunCalibration.Result`, so the sender
        // has to pass `Result.ordinal`. Any value below 0 or at least the enum's size throws
        // `ArrayIndexOutOfBoundsException` here.
        when (RunCalibration.Result.values()[args.calibrationResult]) {
            RunCalibration.Result.SUCCESS -> {
                title = R.string.hr_calib_done_success
                desc = R.string.hr_calib_done_desc
            }
            // Note, not intended for these 2 codes to reach this point
            RunCalibration.Result.BUSY -> {
                Log.d(TAG, "onViewCreated for result BUSY but probably shouldn't reach this point.. displaying result anyway")
                title = R.string.RunCalibrationResult_BUSY
            }
            RunCalibration.Result.USER_CANCELLED -> {
                Log.e(TAG, "onViewCreated for result USER_CANCELLED. Not intended for this fragment to reach this.")
                title = R.string.RunCalibrationResult_USER_CANCELLED
            }
            RunCalibration.Result.TIMEOUT -> {
                title = R.string.RunCalibrationResult_TIMEOUT
            }
            RunCalibration.Result.CONNECTION_ERROR -> {
                title = R.string.RunCalibrationResult_CONNECTION_ERROR
            }
            else -> {
                // Pass for DEVICE_ERROR which has already been set as default.
            }
        }
        binding?.tcrfTitle?.setText(title)
        binding?.tcrfDesc?.setText(desc)
        // The same ordinal lookup is repeated here; only SUCCESS shows OK, and every other result
        // shows Retry and Close instead.
        if (RunCalibration.Result.values()[args.calibrationResult] == RunCalibration.Result.SUCCESS) {
            binding?.tcrfButtonOk?.visibility = View.VISIBLE
            binding?.tcrfButtonRetry?.visibility = View.GONE
            binding?.tcrfButtonClose?.visibility = View.GONE
        } else {
            binding?.tcrfButtonOk?.visibility = View.GONE
            binding?.tcrfButtonRetry?.visibility = View.VISIBLE
            binding?.tcrfButtonClose?.visibility = View.VISIBLE
        }

        binding?.tcrfButtonOk?.setOnClickListener {
            activity?.finish()
        }
        binding?.tcrfButtonClose?.setOnClickListener {
            activity?.finish()
        }
        binding?.tcrfButtonRetry?.setOnClickListener {
            // Return back to calibration selection
            binding?.root?.findNavController()?.popBackStack(R.id.tickrCalibrationSelectionFragment, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view.
        binding = null
    }

    override fun TAG(): String = TAG

    companion object {
        private const val TAG = "TickrCalibrationResultFragment"
    }
}

/*
 * Collects a rider's height, inseam and riding position on an onboarding screen, stores them for a
 * bike profile, then moves on to the results screen. Two text watchers copy each field into a
 * pending string and enable Next only while both strings are non-empty. Chip groups set the unit
 * flag and the position index, which the Next handler reads. On Next, the values are parsed,
 * converted from inches to centimetres when needed, and passed to the bike manager; a null result
 * shows an alert and keeps the user on this screen.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.log.Log
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitBodyDimensFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class BikeFitBodyDimensFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "BikeFitBodyDimensFragment"
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every access goes through ?. so
     * callbacks after teardown do nothing.
     */
    private var binding: BikeFitBodyDimensFragmentBinding? = null

    // 0 = race, 1 = endurance, 2 = relaxed
    private var bodyPositionSelected = 0

    /**
     * True means both fields hold centimetres; false means inches, which the Next handler converts
     * before storing.
     */
    private var isCm = false

    /**
     * Last accepted text of each field, read by the watchers to enable Next and by the Next
     * handler to parse.
     */
    private var pendingHeightValue = ""
    private var pendingInseamValue = ""

    /**
     * Read lazily from the fragment's arguments; profileId may be null, which triggers the
     * fallback in the Next handler.
     */
    private val args: BikeFitBodyDimensFragmentArgs by navArgs()

    //region Lifecycle
    override fun TAG(): String {
        return TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BikeFitBodyDimensFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.bfbdfHeightEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Text starting with "." is not copied, so the previous value stays: a field
                // changed from "170" to ".5" still leaves "170" pending.
                if (!editable.toString().startsWith(".")) pendingHeightValue = editable.toString()
                // Re-evaluated after every edit to either field, so clearing one field disables
                // Next again.
                enableNextButton(!(pendingHeightValue.isEmpty() || pendingInseamValue.isEmpty()))
            }
        })

        binding?.bfbdfInseamEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!editable.toString().startsWith(".")) pendingInseamValue = editable.toString()
                enableNextButton(!(pendingHeightValue.isEmpty() || pendingInseamValue.isEmpty()))
            }
        })

        binding?.bfbdfHeightChipGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.bfbdf_height_chip_cm -> {
                    isCm = true
                    binding?.bfbdfHeightTitleText?.setText(R.string.bike_fit_body_dimensions_input_label1_cm)
                    binding?.bfbdfInseamTitleText?.setText(R.string.bike_fit_body_dimensions_input_label2_cm)
                }
                R.id.bfbdf_height_chip_in -> {
                    isCm = false
                    binding?.bfbdfHeightTitleText?.setText(R.string.bike_fit_body_dimensions_input_label1_in)
                    binding?.bfbdfInseamTitleText?.setText(R.string.bike_fit_body_dimensions_input_label2_in)
                }
            }
        }
        // Checked only after the listener is attached, so the listener sets isCm and the cm
        // labels; centimetres are the starting unit.
        binding?.bfbdfHeightChipCm?.isChecked = true

        binding?.bfbdfPositionChipGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.bfbdf_position_chip_race -> toggleBikePositionStyle(0)
                R.id.bfbdf_position_chip_endurance -> toggleBikePositionStyle(1)
                R.id.bfbdf_position_chip_relaxed -> toggleBikePositionStyle(2)
            }
        }
        // Likewise selects race (index 0) through the listener, updating the image and header
        // text.
        binding?.bfbdfPositionChipRace?.isChecked = true

        binding?.bfbdfNextButton?.setOnClickListener {
            if (pendingHeightValue.isNotEmpty() && pendingInseamValue.isNotEmpty()) {
                var height = pendingHeightValue.toDouble()
                var inseam = pendingInseamValue.toDouble()

                // Both values reach the manager in centimetres; for example 70 inches becomes
                // about 177.8 cm.
                if (!isCm) {
                    // in to cm
                    height = Distance.fromInches(height).asCm()
                    inseam = Distance.fromInches(inseam).asCm()
                }

                val kickrBikeManager = StdKickrBikeManager.get()

                // Fallback order: the navigation argument, then the manager's selected profile,
                // then an empty string.
                val profileIdToUse = args.profileId ?: kickrBikeManager.getSelectedProfileId() ?: ""
                val numStoredId =
                    kickrBikeManager.setDimensionsFromBody(profileIdToUse, height, inseam, bodyPositionSelected)

                // A null result from the manager is treated as a failed save; the alert shows only
                // while the fragment has a context, and no navigation happens.
                if (numStoredId == null) {
                    context?.let {
                        UserRequest.alert(
                            it, 0, R.string.bike_fit_error_title, R.string.bike_fit_error_basic_message
                        )
                    }
                    return@setOnClickListener
                }

                val action = BikeFitBodyDimensFragmentDirections
                    .actionBikeFitBodyDimensToBikeFitResultsFragment(args.profileId)
                val view = binding?.root
                view?.findNavController()?.navigate(action)
            } else {
                Log.e(TAG, "next onClick listener, pending values are null")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume so the title is applied again each time the screen returns to the
        // foreground.
        activity?.title = getString(R.string.bike_fit_body_dimensions_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy while the fragment instance
        // lives on.
        binding = null
    }
    //endregion

    //region Implementation Methods
    private fun enableNextButton(enable: Boolean) {
        binding?.bfbdfNextButton?.isEnabled = enable
    }

    /**
     * Stores the index passed to setDimensionsFromBody; an index other than 0, 1 or 2 is stored
     * but leaves the image and text unchanged.
     */
    private fun toggleBikePositionStyle(position: Int) {
        bodyPositionSelected = position

        when (position) {
            0 -> {
                binding?.bfbdfBodyPositionImageView?.setImageResource(R.drawable.ic_body_fit_race)
                binding?.bfbdfBodyPositionTextView?.setText(R.string.bike_fit_body_dimensions_your_position_header_race)
            }
            1 -> {
                binding?.bfbdfBodyPositionImageView?.setImageResource(R.drawable.ic_body_fit_endurance)
                binding?.bfbdfBodyPositionTextView?.setText(R.string.bike_fit_body_dimensions_your_position_header)
            }
            2 -> {
                binding?.bfbdfBodyPositionImageView?.setImageResource(R.drawable.ic_body_fit_relaxed)
                binding?.bfbdfBodyPositionTextView?.setText(R.string.bike_fit_body_dimensions_your_position_header_relaxed)
            }
        }
    }
    //endregion
}

/*
 * Collects bike-fit measurements from one of three professional fit systems, chosen by the
 * navigation argument proFitType (0, 1 or 2), plus a crank length, and hands them to
 * StdKickrBikeManager. onViewCreated relabels the four shared dimension items for the chosen type,
 * builds the crank-length dropdown, and attaches text watchers. Each watcher copies the typed
 * value into a pending field and re-evaluates isFinishedEnteringDimensions to enable or disable
 * the Next button. Pressing Next runs calculateProFit, which parses the pending strings, calls the
 * manager method for the type, and either navigates to the results screen or shows an alert.
 * binding exists only between onCreateView and onDestroyView, so every access goes through safe
 * calls.
 */
package com.ralrevio.wsm.ui.kickrbike.pro_fit

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeProFitFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.ui.view.UIItem

class BikeProFitFragment : BaseOnboardingFragment() {
    //
    // Companion
    //
    companion object {
        private const val TAG = "BikeProFitFragment"

        /**
         * Placeholder values indexed by dimension item position, so index 0 feeds item 1 through
         * index 3 feeding item 4 in the matching setup method.
         */
        private val guruHintValues = arrayOf("139", "610", "420", "616")
        private val retulHintValues = arrayOf("680", "77", "620", "451")
        private val trekHintValues = arrayOf("195", "654", "400", "673")
    }

    override fun TAG(): String {
        return TAG
    }

    //
    // Fields
    //
    private val args by navArgs<BikeProFitFragmentArgs>()

    /**
     * Set to null in onDestroyView so the fragment does not keep the view hierarchy after it is
     * torn down; since every use is a safe call, a callback that arrives late simply does nothing.
     */
    private var binding: BikeProFitFragmentBinding? = null

    /**
     * 0f means no crank length has been chosen yet; both isFinishedEnteringDimensions and
     * setupCrankLengthView treat 0f as unset.
     */
    private var pendingCrankLength = 0f
    /**
     * Raw text of the four dimension fields, kept as strings so an empty string can mean not
     * entered; parsing to numbers is deferred to calculateProFit.
     */
    private var pendingDimensionVal1 = ""
    private var pendingDimensionVal2 = ""
    private var pendingDimensionVal3 = ""
    private var pendingDimensionVal4 = ""
    /**
     * Only required when proFitType is 0, where it is added to the second dimension before the
     * manager is called.
     */
    private var pendingThicknessVal = ""

    //
    // Lifecycle
    //
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BikeProFitFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items already placed in the menu so that only the sensor_menu items are shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sm_exit -> {
                // The exit item finishes the whole host activity rather than popping this screen;
                // the item is still passed on to super, whose result is returned.
                activity?.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Set in onResume so the title is reapplied each time the fragment returns to the
        // foreground; a proFitType outside 0..2 leaves the current title unchanged.
        when (args.proFitType) {
            0 -> activity?.title = getString(R.string.bike_professional_fit_guru_title)
            1 -> activity?.title = getString(R.string.bike_professional_fit_retul_title)
            2 -> activity?.title = getString(R.string.bike_professional_fit_trek_title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any other proFitType configures none of the dimension items, leaving their layout
        // defaults.
        when (args.proFitType) {
            0 -> setupGURUView()
            1 -> setupRETULView()
            2 -> setupTREKView()
        }

        // crank length isn't specific to the pro fit type
        setupCrankLengthView()
        // Watchers are attached only after the items have been configured, so nothing set during
        // setup passes through them.
        setupTextBindings()
    }

    //
    // Private
    //
    private fun setupGURUView() {
        binding?.bpffHeader1?.text = context?.resources?.getString(R.string.bike_professional_fit_guru_header1)
        binding?.bpffHeader2?.text = context?.resources?.getString(R.string.bike_professional_fit_guru_header2)
        binding?.bpffDimenItem1?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_saddle_horizontal))
        binding?.bpffDimenItem1?.setDetail(guruHintValues[0], true)
        binding?.bpffDimenItem1?.setIcon(R.drawable.ic_pro_fit_guru_sx)
        binding?.bpffDimenItem2?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_saddle_vertical))
        binding?.bpffDimenItem2?.setDetail(guruHintValues[1], true)
        binding?.bpffDimenItem2?.setIcon(R.drawable.ic_pro_fit_guru_sy)
        binding?.bpffDimenItem3?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_handlebar_horizontal))
        binding?.bpffDimenItem3?.setDetail(guruHintValues[2], true)
        binding?.bpffDimenItem3?.setIcon(R.drawable.ic_pro_fit_guru_hx)
        binding?.bpffDimenItem4?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_handlebar_vertical))
        binding?.bpffDimenItem4?.setDetail(guruHintValues[3], true)
        binding?.bpffDimenItem4?.setIcon(R.drawable.ic_pro_fit_guru_hy)
        // Only the GURU type shows the saddle thickness section; the other setups leave it at its
        // layout visibility.
        binding?.bpffGuruSaddleThicknessHeader?.visibility = View.VISIBLE
        binding?.bpffGuruSaddleThicknessBody?.visibility = View.VISIBLE

        // Pick the saddle thickness units from the user's metric setting
        if (StdCfgManager.get().isUserMetric_SpeedDistance) {
            binding?.bpffGuruSaddleThicknessThicknessEdit?.hint = "50"
            binding?.bpffGuruSaddleThicknessThicknessMm?.isChecked = true
            binding?.bpffGuruSaddleThicknessThicknessIn?.isChecked = false
        } else {
            binding?.bpffGuruSaddleThicknessThicknessEdit?.hint = "2"
            binding?.bpffGuruSaddleThicknessThicknessMm?.isChecked = false
            binding?.bpffGuruSaddleThicknessThicknessIn?.isChecked = true
        }

        // Set up the listeners to handle switching units
        binding?.bpffGuruSaddleThicknessThicknessMm?.setOnClickListener {
            binding?.bpffGuruSaddleThicknessThicknessEdit?.hint = "50"
            binding?.bpffGuruSaddleThicknessThicknessMm?.isChecked = true
            binding?.bpffGuruSaddleThicknessThicknessIn?.isChecked = false
        }
        binding?.bpffGuruSaddleThicknessThicknessIn?.setOnClickListener {
            binding?.bpffGuruSaddleThicknessThicknessEdit?.hint = "2"
            binding?.bpffGuruSaddleThicknessThicknessMm?.isChecked = false
            binding?.bpffGuruSaddleThicknessThicknessIn?.isChecked = true
        }
    }

    private fun setupRETULView() {
        binding?.bpffHeader1?.text = context?.resources?.getString(R.string.bike_professional_fit_retul_header1)
        // RETUL and TREK hide the second header; only GURU fills it.
        binding?.bpffHeader2?.visibility = View.GONE
        binding?.bpffDimenItem1?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_saddle_height))
        binding?.bpffDimenItem1?.setDetail(retulHintValues[0], true)
        binding?.bpffDimenItem1?.setIcon(R.drawable.ic_pro_fit_retul_saddle_height)
        binding?.bpffDimenItem2?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_seat_tube_angle))
        binding?.bpffDimenItem2?.setDetail(retulHintValues[1], true)
        binding?.bpffDimenItem2?.setIcon(R.drawable.ic_pro_fit_retul_seat_tube)
        binding?.bpffDimenItem3?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_handlebar_stack))
        binding?.bpffDimenItem3?.setDetail(retulHintValues[2], true)
        binding?.bpffDimenItem3?.setIcon(R.drawable.ic_pro_fit_retul_stack)
        binding?.bpffDimenItem4?.setTitle(
            context?.resources?.getString(R.string.bike_professional_fit_handlebar_reach) + "\n" +
                    context?.resources?.getString(R.string.bike_professional_fit_handlebar_reach_description)
        )
        binding?.bpffDimenItem4?.setDetail(retulHintValues[3], true)
        binding?.bpffDimenItem4?.setIcon(R.drawable.ic_pro_fit_guru_hx)
    }

    private fun setupTREKView() {
        binding?.bpffHeader1?.text = context?.resources?.getString(R.string.bike_professional_fit_trek_header1)

        binding?.bpffHeader2?.visibility = View.GONE
        binding?.bpffDimenItem1?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_saddle_clampX))
        binding?.bpffDimenItem1?.setDetail(trekHintValues[0], true)
        binding?.bpffDimenItem1?.setIcon(R.drawable.ic_pro_fit_guru_sx)
        binding?.bpffDimenItem2?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_saddle_clampY))
        binding?.bpffDimenItem2?.setDetail(trekHintValues[1], true)
        binding?.bpffDimenItem2?.setIcon(R.drawable.ic_pro_fit_guru_sy)
        binding?.bpffDimenItem3?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_handlebarX))
        binding?.bpffDimenItem3?.setDetail(trekHintValues[2], true)
        binding?.bpffDimenItem3?.setIcon(R.drawable.ic_pro_fit_guru_hx)
        binding?.bpffDimenItem4?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_handlebarY))
        binding?.bpffDimenItem4?.setDetail(trekHintValues[3], true)
        binding?.bpffDimenItem4?.setIcon(R.drawable.ic_pro_fit_guru_hy)
    }

    private fun setupCrankLengthView() {
        binding?.bpffCrankLengthItem?.setTitle(context?.resources?.getString(R.string.bike_professional_fit_crank_length_header))
        binding?.bpffCrankLengthItem?.setIcon(R.drawable.ic_crank_length_illustration)

        // Tags 0..4 are the values onCrankLengthSelected maps to millimetres, so reordering or
        // adding options requires changing both places; a missing context gives empty labels.
        val dropdownOptions: MutableList<UIItem.UIItemDropdownItem> = ArrayList()
        dropdownOptions.add(
            UIItem.UIItemDropdownItem(
                0,
                context?.resources?.getString(R.string.bike_crank_length_165mm_or_shorter) ?: ""
            )
        )
        dropdownOptions.add(
            UIItem.UIItemDropdownItem(
                1, context?.resources?.getString(R.string.bike_crank_length_167_5mm) ?: ""
            )
        )
        dropdownOptions.add(
            UIItem.UIItemDropdownItem(
                2, context?.resources?.getString(R.string.bike_crank_length_170mm) ?: ""
            )
        )
        dropdownOptions.add(
            UIItem.UIItemDropdownItem(
                3, context?.resources?.getString(R.string.bike_crank_length_172_5mm) ?: ""
            )
        )
        dropdownOptions.add(
            UIItem.UIItemDropdownItem(
                4, context?.resources?.getString(R.string.bike_crank_length_175mm_or_longer) ?: ""
            )
        )

        binding?.bpffCrankLengthItem?.setDropdownOptions(dropdownOptions)
        binding?.bpffCrankLengthItem?.setOnDropdownOptionSelectedListener(object : UIItem.OnDropdownOptionSelectedListener {
            override fun onOptionSelected(option: UIItem.UIItemDropdownItem) {
                // The tag is passed through as Any?, so the mapping in onCrankLengthSelected must
                // compare against the same Int values used here.
                onCrankLengthSelected(
                    option?.tag
                )
            }
        })

        // Initially set crank length to 172.5mm (item 3 in list) if it hasn't been set otherwise
        if (pendingCrankLength == 0f) {
            binding?.bpffCrankLengthItem?.setDropdownSelectedIndex(3)
        }
    }

    private fun setupTextBindings() {
        // Only onTextChanged does work: the field value is stored on every keystroke and the Next
        // button is re-evaluated against all inputs.
        binding?.bpffDimenItem1?.setDetailTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingDimensionVal1 = s.toString()
                enableNextButton(isFinishedEnteringDimensions)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding?.bpffDimenItem2?.setDetailTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingDimensionVal2 = s.toString()
                enableNextButton(isFinishedEnteringDimensions)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding?.bpffDimenItem3?.setDetailTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingDimensionVal3 = s.toString()
                enableNextButton(isFinishedEnteringDimensions)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding?.bpffDimenItem4?.setDetailTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingDimensionVal4 = s.toString()
                enableNextButton(isFinishedEnteringDimensions)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The thickness watcher is attached only for type 0, matching the extra thickness check in
        // isFinishedEnteringDimensions.
        if (args.proFitType == 0) {
            binding?.bpffGuruSaddleThicknessThicknessEdit?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    pendingThicknessVal = s.toString()
                    enableNextButton(isFinishedEnteringDimensions)
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Hides the soft keyboard on Done and returns false so the default editor action
            // handling still runs.
            binding?.bpffGuruSaddleThicknessThicknessEdit?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val inputManager =
                        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    inputManager?.hideSoftInputFromWindow(binding?.bpffGuruSaddleThicknessThicknessEdit?.windowToken, 0)
                }
                false
            }
        }

        // The button state is refreshed only from text watchers, not from the crank-length
        // listener, so the click re-checks the full condition before calculating.
        binding?.bpffNextButton?.setOnClickListener { v: View? ->
            if (isFinishedEnteringDimensions) {
                calculateProFit()
            }
        }
    }

    /**
     * Called from every text watcher with the current result of isFinishedEnteringDimensions.
     */
    private fun enableNextButton(isEnable: Boolean) {
        binding?.bpffNextButton?.isEnabled = isEnable
    }

    private val isFinishedEnteringDimensions: Boolean
        /**
         * Verify that all values have actually been entered
         */
        get() {
            // Only emptiness and the 0f crank sentinel are checked, so text such as "abc" passes
            // here and is rejected later by calculateProFit. Example: crank 172.5 and four filled
            // fields give true for type 1, but false for type 0 while the thickness is empty.
            if (pendingCrankLength == 0f ||
                pendingDimensionVal1.isEmpty() ||
                pendingDimensionVal2.isEmpty() ||
                pendingDimensionVal3.isEmpty() ||
                pendingDimensionVal4.isEmpty()
            ) {
                return false
            }
            // the GURU pro fit type also needs the saddle thickness
            if (args.proFitType == 0 && pendingThicknessVal.isEmpty()) {
                return false
            }
            return true
        }

    private fun onCrankLengthSelected(tag: Any?) {
        // The tag is compared with boxed Int values; null or any tag outside 0..4 leaves the
        // previous length unchanged. Example: tag 3 sets 172.5.
        if (tag == 0) {
            pendingCrankLength = 165f
        } else if (tag == 1) {
            pendingCrankLength = 167.5f
        } else if (tag == 2) {
            pendingCrankLength = 170f
        } else if (tag == 3) {
            pendingCrankLength = 172.5f
        } else if (tag == 4) {
            pendingCrankLength = 175f
        }
    }

    private fun calculateProFit() {
        val sbkm = StdKickrBikeManager.get()
        // The second assignment supersedes the first: the id prefers the navigation argument, then
        // the manager's selected profile, then an empty string.
        var profileId = args.profileId ?: ""
        profileId = args.profileId ?: sbkm.selectedProfileId ?: ""
        var saddleX = 0.0
        var saddleY = 0.0
        var handSx = 0.0
        var handleY = 0.0
        // All four values are parsed in one block, so the first field that fails to parse aborts
        // the whole calculation with an alert and nothing is sent to the manager. Text like "610"
        // or "61.5" parses, while "" or "abc" throws NumberFormatException.
        try {
            saddleX = pendingDimensionVal1.toDouble()
            saddleY = pendingDimensionVal2.toDouble()
            handSx = pendingDimensionVal3.toDouble()
            handleY = pendingDimensionVal4.toDouble()
        } catch (e: NumberFormatException) {
            Log.e(TAG, "calculateProFit NumberFormatException")
            e.printStackTrace()
            // activity is checked because the alert needs a host activity, which can be null if
            // the fragment is detached.
            if (activity != null) {
                UserRequest.alert(
                    activity, 0,
                    R.string.bike_fit_error_title, R.string.bike_fit_error_basic_message
                )
            }
            return
        }
        // Stays null when proFitType is outside 0..2, which leads to the error alert below.
        var result: CruxKickrBikeDimensions? = null
        when (args.proFitType) {
            0 -> {
                try {
                    // For GURU the saddle thickness is added to the second dimension before the
                    // manager call; for example 610 plus 50 passes 660.
                    saddleY += pendingThicknessVal.toDouble()
                } catch (e: NumberFormatException) {
                    Log.e(TAG, "calculateProFit NumberFormatException")
                    if (activity != null) {
                        UserRequest.alert(
                            activity, 0,
                            R.string.bike_fit_error_title, R.string.bike_fit_error_basic_message
                        )
                    }
                    return
                }
                // Each branch passes the same argument order (profile id, crank length, then the
                // four dimensions) to the manager method for its fit system.
                result = sbkm.setDimensionsFromGuru(
                    profileId, pendingCrankLength,
                    saddleX, saddleY, handSx, handleY
                )
            }

            1 -> result = sbkm.setDimensionsFromRetul(
                profileId, pendingCrankLength,
                saddleX, saddleY, handSx, handleY
            )

            2 -> result = sbkm.setDimensionsFromTrek(
                profileId, pendingCrankLength, saddleX,
                saddleY, handSx, handleY
            )
        }
        // A null result from the manager is treated as a failed fit and reported with the same
        // alert used for parse errors.
        if (result != null) {
            // Yields the same id used for the calculation, since profileId already prefers
            // args.profileId.
            val profileIdToSend = args.profileId ?: profileId
            val action =
                BikeProFitFragmentDirections.actionBikeProFitFragmentToBikeFitResultsFragment(profileIdToSend)
            // Navigation goes through the root view's controller, so it is skipped if the view has
            // already been destroyed.
            binding?.root?.findNavController()?.navigate(action)
        } else if (activity != null) {
            UserRequest.alert(
                activity, 0, R.string.bike_fit_error_title,
                R.string.bike_fit_error_basic_message
            )
        }
    }
}

/**
 * These values match the proFitType numbers handled in the fragment's when branches, although the
 * fragment compares against the literal numbers rather than these constants.
 */
const val GURU = 0

const val RETUL = 1

const val TREK = 2

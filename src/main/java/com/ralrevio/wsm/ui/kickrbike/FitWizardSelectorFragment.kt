/*
 * Shows a chooser for the bike-fit method and sends the user to one of three flows, passing the
 * profileId navigation argument on to each one. The photo-fit and body-dimension rows navigate
 * straight to their screens. The pro-fit row opens a bottom sheet with three options keyed 0 to 2,
 * and a listener maps each key to a start method that navigates to one shared pro-fit destination
 * with that key as proFitType. The binding exists only between onCreateView and onDestroyView, so
 * every use goes through safe calls and does nothing once the view is gone.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.FitWizardSelectorFragmentBinding
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSOption
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class FitWizardSelectorFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "FitWizardSelectorFragment"
    }

    /**
     * Non-null only while the view exists; it is cleared in onDestroyView so the fragment does not
     * keep the destroyed view hierarchy.
     */
    private var binding: FitWizardSelectorFragmentBinding? = null
    /**
     * Read lazily from the fragment's arguments on first access;
     * FitWizardSelectorFragmentArgs.fromBundle throws if the profileId key is absent.
     */
    private val args: FitWizardSelectorFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FitWizardSelectorFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment never gets onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu, so only the sensor menu's items are shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            // After finishing, control still falls through, and the method returns whatever the
            // super call returns.
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun TAG(): String {
        return TAG
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header string is a format string whose placeholder is filled with the product-type
        // name.
        binding?.fwsfHeader?.text = resources.getString(
            R.string.bike_fit_wizard_choose_method_headerX_android,
            resources.getString(R.string.product_type_kickr_bike)
        )

        binding?.fwsfProFitLayout?.setOnClickListener {
            // The last BSOption argument is the key passed back to onOptionSelected; these keys 0,
            // 1 and 2 must match the when branches below.
            val list = ArrayList<BSOption>().apply {
                add(
                    BSOption(
                        0,
                        0,
                        resources.getString(R.string.bike_professional_fit_guru_title),
                        0
                    )
                )
                add(
                    BSOption(
                        0,
                        0,
                        resources.getString(R.string.bike_professional_fit_retul_title),
                        1
                    )
                )
                add(
                    BSOption(
                        0,
                        0,
                        resources.getString(R.string.bike_professional_fit_trek_title),
                        2
                    )
                )
            }
            val title =
                resources.getString(R.string.bike_professional_fit_menu_options_title)
            // Using childFragmentManager ties the sheet to this fragment rather than to the
            // activity.
            BottomSheetOptionsFragment.show(childFragmentManager, title, list, object : BottomSheetOptionsFragment.BSListener {
                override fun onOptionSelected(key: Int) {
                    // Keys other than 0, 1 and 2 are ignored, and nothing is navigated.
                    when (key) {
                        0 -> onGuruFitStart()
                        1 -> onRetulFitStart()
                        2 -> onTrekFitStart()
                    }
                }
            })

        }

        binding?.fwsfPhotoFitLayout?.setOnClickListener {
            // profileId is forwarded unchanged, including when it is null.
            val action = FitWizardSelectorFragmentDirections.actionFitWizardSelectorToBikeFitImageIntroFragment(args.profileId)
            binding?.root?.findNavController()?.navigate(action)
        }

        binding?.fwsfBodyFitLayout?.setOnClickListener {
            val action = FitWizardSelectorFragmentDirections.actionFitWizardSelectorToBikeFitBodyDimensFragment(args.profileId)
            binding?.root?.findNavController()?.navigate(action)
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set here rather than in onViewCreated, so it is restored whenever the
        // fragment resumes, such as on return from the back stack.
        activity?.title = getString(R.string.bike_fit_wizard_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Start The Guru Pro fit.
     */
    internal fun onGuruFitStart() {
        // The three pro-fit start methods share one action and differ only by the proFitType value
        // (0, 1 or 2), so these numbers must stay in step with the bottom-sheet keys.
        val action = FitWizardSelectorFragmentDirections.actionFitWizardSelectorFragmentToBikeProFitFragment(0, args.profileId)
        binding?.root?.findNavController()?.navigate(action)
    }

    /**
     * Start The Retul Pro fit.
     */
    internal fun onRetulFitStart() {
        val action = FitWizardSelectorFragmentDirections.actionFitWizardSelectorFragmentToBikeProFitFragment(1, args.profileId)
        binding?.root?.findNavController()?.navigate(action)
    }

    /**
     * Start The Trek Pro fit.
     */
    internal fun onTrekFitStart() {
        val action = FitWizardSelectorFragmentDirections.actionFitWizardSelectorFragmentToBikeProFitFragment(2, args.profileId)
        binding?.root?.findNavController()?.navigate(action)
    }
}

/*
 * Runs the onboarding setup screen that lists product families under a tappable header.
 * onCreateView inflates the binding, onViewCreated attaches a ProductFamilyAdapter fed by
 * productFamilies, and onDestroyView drops the binding so nothing keeps the destroyed view.
 * Tapping a family navigates with the chosen family, either to the sub-family screen when
 * isKickr() is true or to the description screen otherwise. The options menu's exit item finishes
 * the host activity.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.navigation.findNavController

import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.ProductFamilyFragmentBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.model.ProductFamilyElemnt
import com.ralrevio.wsm.model.ProductFamilyKickrFamily
import com.ralrevio.wsm.model.ProductFamilyOther
import com.ralrevio.wsm.model.ProductFamilyPowrLink
import com.ralrevio.wsm.model.ProductFamilyRival
import com.ralrevio.wsm.model.ProductFamilyTickr
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class ProductFamilyFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "ProductFamilyFragment"
    }

    override fun TAG() = TAG

    /**
     * Set only between onCreateView and onDestroyView, so every access goes through safe calls.
     */
    private var binding: ProductFamilyFragmentBinding? = null

    /**
     * Kept on the fragment instance, not the view, so the count survives view recreation but
     * starts again at 0 in a new fragment.
     */
    private var secretAlertClickCount = 0

    /**
     * Rebuilt on every read, so the beta check runs each time onViewCreated builds the adapter.
     * The order here is the display order below the header. A profile that passes isBetaPlus gets
     * PowrLink as the third of six families, and other profiles see five.
     */
    private val productFamilies: List<ProductFamily>
        get() {
            val list = mutableListOf<ProductFamily>()

            list.add(ProductFamilyKickrFamily)
            list.add(ProductFamilyTickr)
            if (CruxAppProfileType.isBetaPlus(WFCfgManager.get().userProfile)) {
                list.add(ProductFamilyPowrLink)
            }
            list.add(ProductFamilyElemnt)
            list.add(ProductFamilyRival)
            list.add(ProductFamilyOther)

            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu so only the sensor_menu items show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if (id == R.id.sm_exit) {
            // Finishes the whole host activity rather than popping this fragment, and the call
            // still falls through to super.
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = ProductFamilyFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.pffRecyclerview?.apply {
            adapter = ProductFamilyAdapter(
                headerStringResId = R.string.device_setup_request,
                items = productFamilies,
                onHeaderClick = ::onHeaderClicked,
                onItemClick = { productFamily ->
                    if (productFamily.isKickr()) {
                        // The sub-family screen receives the chosen family as its argument.
                        val navDirection = ProductFamilyFragmentDirections.actionProductFamilyToSubProductFamilyFragment(productFamily)
                        binding?.root?.findNavController()?.navigate(navDirection)
                    } else {
                        ProductFamilyFragmentDirections.actionProductFamilyToProductFamilyDescriptionFragment(productFamily).apply {
                            binding?.root?.findNavController()?.navigate(this)
                        }
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Set in onResume so the title is restored each time this screen comes back to the front.
        activity?.setTitle(getString(R.string.Setup))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // Every tenth tap on the header shows the app version.
    private fun onHeaderClicked() {
        // The tenth tap raises the count to 10, which passes the > 9 check, resets the count to 0
        // and shows the alert, so the next alert needs ten more taps.
        secretAlertClickCount++
        if (secretAlertClickCount > 9) {
            secretAlertClickCount = 0
            UserRequest.alert(requireContext(), 0, "WSM Version", "v0.86.0", "Cancel")
        }
    }
}

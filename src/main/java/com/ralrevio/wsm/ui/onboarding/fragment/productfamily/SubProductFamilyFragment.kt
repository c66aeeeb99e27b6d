/*
 * Shows the sub-families under the family passed in the navigation arguments and sends a tap on
 * one of them to the next onboarding screen. The header text, the item list and the screen title
 * are each built from navArgs, and only a Kickr family yields a header, items or a title. The view
 * binding lives from onCreateView to onDestroyView, and the item click handler reaches the
 * NavController through it.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SubProductFamilyFragmentBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.model.ProductFamilyKickr
import com.ralrevio.wsm.model.ProductFamilyKickrBike
import com.ralrevio.wsm.model.ProductFamilyKickrHeadwind
import com.ralrevio.wsm.model.ProductFamilyKickrRollr
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class SubProductFamilyFragment : BaseOnboardingFragment() {

  companion object {
    private const val TAG = "SubProductFamilyFragment"
  }

  private var binding: SubProductFamilyFragmentBinding? = null

  private val args: SubProductFamilyFragmentArgs by navArgs()

  /**
   * Returns 0 when the argument is null or not a Kickr, and ProductFamilyAdapter then receives
   * that 0 as its header id.
   */
  @StringRes
  private fun headerStringResId(): Int {
    val productFamily = args.productFamily
    if (productFamily != null && productFamily.isKickr()) {
      return R.string.kickr_family_device_selection_description
    }
    return 0
  }

  /**
   * The order here is the display order: Kickr Bike, Kickr, Rollr only for an alpha-plus user
   * profile, then Headwind. That gives three items for other profiles, four for alpha-plus, and an
   * empty list for a null or non-Kickr argument.
   */
  private fun getProductFamilies(): List<ProductFamily> {
    val list = mutableListOf<ProductFamily>()

    val productFamily = args.productFamily

    if (productFamily != null && productFamily.isKickr()) {
      list.add(ProductFamilyKickrBike)
      list.add(ProductFamilyKickr)

      if (CruxAppProfileType.isAlphaPlus(WFCfgManager.get().userProfile)) {
        list.add(ProductFamilyKickrRollr)
      }

      list.add(ProductFamilyKickrHeadwind)
    }

    return list
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    // Removes items already in the menu so that only sensor_menu's items show.
    menu.clear()
    inflater.inflate(R.menu.sensor_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.sm_exit -> {
        // Closes the host activity rather than popping one screen; the item is still passed to
        // super afterwards.
        activity?.finish()
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = SubProductFamilyFragmentBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding?.spffRecyclerview?.adapter = ProductFamilyAdapter(
        headerStringResId = headerStringResId(),
        items = getProductFamilies(),
        onHeaderClick = {},
        onItemClick = { productFamily ->
          when {
            // Kickr Bike goes to its home screen with no argument, while Rollr goes to its
            // assembly screen and every other family to the description screen, both carrying the
            // tapped family.
            productFamily.isKickrBike() -> {
              binding?.root?.findNavController()?.navigate(
                  SubProductFamilyFragmentDirections.actionSubProductFamilyToKickrBikeHomeFragment())
            }

            productFamily.isKickrRollr() -> {
              binding?.root?.findNavController()?.navigate(
                  SubProductFamilyFragmentDirections.actionSubProductFamilyToKickrRollrAssemblyFragment(
                      productFamily))
            }

            else -> {
              binding?.root?.findNavController()?.navigate(
                  SubProductFamilyFragmentDirections.actionSubProductFamilyToProductFamilyDescriptionFragment(
                      productFamily))
            }
          }
        }
    )
  }

  override fun onResume() {
    super.onResume()

    val productFamily = args.productFamily

    // Set in onResume so the title is reapplied each time the screen returns to the front; for
    // other families the title is left unchanged.
    if (productFamily != null && productFamily.isKickr()) {
      activity?.setTitle(getString(R.string.bike_onboarding_fit_setup_titleX_android,
          getString(R.string.product_type_kickr)))
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding stops the fragment from holding the destroyed view; the click handler
    // uses safe calls on binding, so a tap handled after this navigates nowhere.
    binding = null
  }

  override fun TAG() = TAG
}

/*
 * Shows the bike fit results for one profile. It takes the profile id from the navigation
 * arguments, or else from the bike manager's selected profile, and loads that profile's
 * dimensions. It builds a list of result items from them and gives the list to a recycler adapter.
 * The Done button closes the host activity when the host is FitWizardSelectorActivity, and
 * otherwise navigates up. The exit options menu is offered only when the host is
 * OnboardingActivity.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitResultsFragmentBinding
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.kickrbike.KickrBikeOnboardingFragment

class BikeFitResultsFragment(
): KickrBikeOnboardingFragment() {

  companion object {
    private const val TAG = "BikeFitResultsFragment"
  }

  /**
   * Set in onCreateView and cleared in onDestroyView, so every use goes through a null-safe call
   * and does nothing once the view is gone.
   */
  private var binding: BikeFitResultsFragmentBinding? = null

  private val args: BikeFitResultsFragmentArgs by navArgs()

  /**
   * Stays empty when neither the argument nor the manager's selected profile supplies an id.
   */
  private var profileId: String = ""

  override fun TAG() = TAG

  //-----------------------------------------------------------------------------------------------
  // LIFECYCLE - Fragment
  //-----------------------------------------------------------------------------------------------

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    binding = BikeFitResultsFragmentBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val kbm = StdKickrBikeManager.get()

    // The argument wins when it is non-null. If it is null, the manager's selected profile is
    // used, then the empty string.
    profileId = args.profileId ?: kbm.selectedProfileId ?: ""
    val dimensions = kbm.getDimensions(profileId)

    // If there are no dimensions, the list is not built and no adapter is set, but the Done button
    // below is still wired.
    if (dimensions != null) {
      val items = mutableListOf<BikeFitResultItem>()

      // -1 marks a dimension that has no adjustment
      if (dimensions.adjustedSeatPostMm != -1f || dimensions.adjustedStemMm != -1f) {
        // Added before the measurement items, so it heads the list whenever either the seat post
        // or the stem has an adjusted value.
        items.add(BikeFitResultItemError())
      }

      // Each item gets an index 0 to 5, the measured value, the adjusted value (0f where the fit
      // has none), a video resource and a drawable. Exactly one of the last two is non-null.
      items.add(BikeFitResultItemBikeFit(0,
          dimensions.frame.toFloat(), 0f,
          R.raw.video_bike_fit_standover_height, null))
      items.add(BikeFitResultItemBikeFit(1,
          dimensions.seatPostMm, dimensions.adjustedSeatPostMm,
          R.raw.video_bike_fit_saddle_height, null))
      items.add(BikeFitResultItemBikeFit(2,
          dimensions.setbackMm, 0f,
          R.raw.video_bike_fit_setback, null))
      items.add(BikeFitResultItemBikeFit(3,
          dimensions.reachMm, dimensions.adjustedStemMm,
          R.raw.video_bike_fit_reach, null))
      items.add(BikeFitResultItemBikeFit(4,
          dimensions.stackMm, 0f,
          R.raw.video_bike_fit_stack, null))

      // The thresholds pick the nearest photo. A crank of 170 fails `< 170f` but passes `< 172.5`,
      // so it gets the 170 photo. 168 gets the 167 photo, and 175 or more falls to the 175 photo.
      items.add(BikeFitResultItemBikeFit(5 ,
          dimensions.crankLengthMm, 0f,
        null,
        when {
          (dimensions.crankLengthMm < 167.5f) -> {R.drawable.asset_photo_bike_assembly_pedals_165}
          (dimensions.crankLengthMm < 170f) -> {R.drawable.asset_photo_bike_assembly_pedals_167}
          (dimensions.crankLengthMm < 172.5) -> {R.drawable.asset_photo_bike_assembly_pedals_170}
          (dimensions.crankLengthMm < 175f) -> {R.drawable.asset_photo_bike_assembly_pedals_172}
          else -> R.drawable.asset_photo_bike_assembly_pedals_175
        }))



      // The adapter also receives the profile id and the full dimensions, not only the items.
      binding?.bfrfRecyclerView?.adapter = BikeFitResultsAdapter(
          items,
          profileId,
          dimensions)
    }

    binding?.bfrfDone?.setOnClickListener {
      onDone()
    }
  }

  override fun onResume() {
    super.onResume()
    activity?.setTitle(getString(R.string.bike_fit_wizard_bike_measure_title_android))
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  //-----------------------------------------------------------------------------------------------
  // NAVIGATION
  //-----------------------------------------------------------------------------------------------

  private fun onDone()  {
    if (activity is FitWizardSelectorActivity) {
      activity?.finish() // Bail right out of the Activity entirely
    }
    else {
      // If the view is already destroyed, the binding is null and nothing happens.
      binding?.let { binding ->
        binding.root.findNavController().navigateUp()
      }
    }
  }
  //-----------------------------------------------------------------------------------------------
  // MENU
  //-----------------------------------------------------------------------------------------------

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only an OnboardingActivity host gets the options menu, so the handlers below run only there.
    setHasOptionsMenu(activity is OnboardingActivity)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Items already present in the menu are removed, so only sensor_menu's entries show.
    menu.clear()
    inflater.inflate(R.menu.sensor_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.sm_exit -> {
        // When there is no bike sensor, the exit item falls through to the superclass handler.
        getBikeStdSensor()?.let { sensor ->
          return exitSensorSetup(sensor.sensorId)
        }
      }
    }
    return super.onOptionsItemSelected(item)
  }
}

/*
 * Lists the bike-fit measurements stored for one profile, read from StdKickrBikeManager by the
 * profileId that launch puts in the intent. onCreate sets up the toolbar, takes the profileId and
 * calls refreshView. refreshView builds the result rows and hands them, with the dimensions, to
 * BikeFitResultsAdapter. If the intent has no profileId, onCreate returns early and neither the
 * list nor the Done handler is set up. The title set in onCreate is replaced in onResume.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import com.ralrevio.common.log.Log
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitAdjustmentsActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.kickrbike.fit_results.BikeFitResultItem
import com.ralrevio.wsm.ui.kickrbike.fit_results.BikeFitResultItemBikeFit
import com.ralrevio.wsm.ui.kickrbike.fit_results.BikeFitResultItemError
import com.ralrevio.wsm.ui.kickrbike.fit_results.BikeFitResultsAdapter
import com.ralrevio.wsm.util.VerticalSpacingItemDecoration

class BikeFitAdjustmentsActivity: BaseActivity() {
    companion object {
        private const val TAG = "BikeFitAdjustmentsActivity"

        /**
         * Starts the screen for the given profile with a right-to-left slide; the "profileId"
         * extra key must match the one read in onCreate.
         */
        fun launch(activity: Activity, profileId: String) {
            Log.i(TAG, "launch")
            val intent = Intent(activity, BikeFitAdjustmentsActivity::class.java)
            intent.putExtra("profileId", profileId)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    private lateinit var binding: BikeFitAdjustmentsActivityBinding
    /**
     * Set only when the intent carries a profileId, so refreshView must not run before that.
     */
    private lateinit var profileId: String

    override fun TAG(): String {
        return TAG
    }

    override fun getNavigationDirection(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BikeFitAdjustmentsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.bfaaToolbar.initializeToolbar(this, true)
        binding.bfaaToolbar.overrideTitle(this, getString(R.string.product_type_kickr_bike))

        val profileId = intent.getStringExtra("profileId")
        // Returning here leaves profileId unset and skips refreshView, so the screen stays empty.
        if (profileId == null) {
            Log.e(TAG, "onCreate profileId is null")
            return
        }
        this.profileId = profileId

        refreshView()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate, so this title replaces the product-type title set there.
        binding.bfaaToolbar.overrideTitle(this, getString(R.string.bike_fit_wizard_bike_measure_title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Specifics ..............................................................

    private fun refreshView() {
        val kickrBikeManager = StdKickrBikeManager.get()

        // A null result means no stored dimensions; the list then stays unset, but the Done button
        // still works.
        val dimensions = kickrBikeManager.getDimensions(profileId)
        if (dimensions != null) {
            val bikeFitResultsItemList: MutableList<BikeFitResultItem> = ArrayList()

            // Show error item first
            if (dimensions.adjustedSeatPostMm != -1.0f || dimensions.adjustedStemMm != -1.0f) {
                // -1.0f marks an unset adjusted value; any other value in either field puts the
                // error item at the top of the list.
                bikeFitResultsItemList.add(BikeFitResultItemError())
            }

            // Rows 0 to 4 each pass a video and no image; only the seat post and reach rows carry
            // the adjusted values checked above, and the rest pass 0.0f.
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(0, dimensions.frame.toFloat(), 0.0f,
                R.raw.video_bike_fit_standover_height, null))
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(1, dimensions.seatPostMm, dimensions.adjustedSeatPostMm,
                R.raw.video_bike_fit_saddle_height, null))
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(2, dimensions.setbackMm, 0.0f,
                R.raw.video_bike_fit_setback, null))
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(3, dimensions.reachMm, dimensions.adjustedStemMm,
                R.raw.video_bike_fit_reach, null))
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(4, dimensions.stackMm, 0.0f,
                R.raw.video_bike_fit_stack, null))

            val crankLengthMm = dimensions.crankLengthMm
            // Picks the pedal photo by crank length band: 166.0 gives the 165 photo, 171.0 is not
            // below 170.0 but is below 172.5 so it gives the 170 photo, and anything from 175.0 up
            // gives the 175 photo.
            val pedalsImageResId = if (crankLengthMm < 167.5f) {
                R.drawable.asset_photo_bike_assembly_pedals_165
            } else if (crankLengthMm < 170.0f) {
                R.drawable.asset_photo_bike_assembly_pedals_167
            } else if (crankLengthMm < 172.5) {
                R.drawable.asset_photo_bike_assembly_pedals_170
            } else if (crankLengthMm < 175.0f) {
                R.drawable.asset_photo_bike_assembly_pedals_172
            } else {
                R.drawable.asset_photo_bike_assembly_pedals_175
            }
            // The crank row is the only one with an image and no video.
            bikeFitResultsItemList.add(BikeFitResultItemBikeFit(5, crankLengthMm, 0.0f,
                null, pedalsImageResId))

            // Converts 8 dp to pixels for the current screen density; the value is truncated to
            // Int for the spacing decoration.
            val dividerPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
            // Each call adds another decoration, so running refreshView a second time would stack
            // the spacing.
            binding.bfaaBikeFitResultsLayout.bfrfRecyclerView.addItemDecoration(VerticalSpacingItemDecoration(dividerPx.toInt()))
            binding.bfaaBikeFitResultsLayout.bfrfRecyclerView.adapter = BikeFitResultsAdapter(bikeFitResultsItemList, profileId, dimensions)

        }

        // This sits outside the null check, so Done closes the screen even when no dimensions are
        // stored.
        binding.bfaaBikeFitResultsLayout.bfrfDone.setOnClickListener { finish() }
    }

}

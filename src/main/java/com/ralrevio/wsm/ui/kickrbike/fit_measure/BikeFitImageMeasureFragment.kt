/*
 * Runs a paged bike-fit measuring step. It loads the bike photo named in the navigation arguments,
 * decodes and rotates it, and passes it to a BikeFitMeasureAdapter that shows seven fixed pages.
 * The adapter reports back through a callback object, which writes a crosshair point per page
 * type, the wheelbase and crank length, and the millimetre/inch choice into this fragment's
 * fields. Page changes and the Next button read those fields to enable Next and to relabel it on
 * the last page. Once five crosshairs and both lengths are set, everything goes to
 * StdKickrBikeManager, and the fragment then either navigates to the results screen or shows an
 * error dialog.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevio.common.log.Log
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitImageMeasureFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.UIPhotoUtils
import java.io.File

/**
 * This fragment will contain the step for measuring various points on a user's bike
 */
class BikeFitImageMeasureFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "BikeFitImageMeasureFragment"
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Non-null only between onCreateView and onDestroyView, and every use goes through ?., so a
     * listener that fires after the view is gone does nothing.
     */
    private var binding: BikeFitImageMeasureFragmentBinding? = null

    private val args: BikeFitImageMeasureFragmentArgs by navArgs()
    private var userBikeImage: Bitmap? = null
    /**
     * -1.0 marks a length that has not been entered yet, both here and in wheelBaseMeasurementMM;
     * isDoneSettingMeasurements and isMeasurementSetForPage compare against exactly this value.
     */
    private var crankLengthMeasurement: Double = -1.0
    private var wheelBaseMeasurementMM: Double = -1.0

    // Map of pageType and PointF (crosshair) for that page
    private val crosshairsValues: HashMap<String, PointF> = hashMapOf()

    // Track current preference for mm vs in select
    private var isMillimeters = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = BikeFitImageMeasureFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu below is not invoked, and the exit item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first leaves only the items inflated from sensor_menu in the menu.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item finishes the whole hosting activity, not just this step; other items fall
        // through to the superclass.
        if (item.itemId == R.id.sm_exit) {
            this@BikeFitImageMeasureFragment.activity?.finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bikeImagePath = args.bikeImagePath ?: ""
        val imageFile = File(bikeImagePath)

        // If the file is absent, userBikeImage stays null, and the adapter's getBikeImage callback
        // returns null.
        if (imageFile.exists()) {
            val rawBitMap = BitmapFactory.decodeFile(imageFile.absolutePath)
            userBikeImage = UIPhotoUtils.rotateImageIfRequired(rawBitMap, args.bikeImagePath)
        }

        // Values entered on the pages reach this fragment only through these callbacks, and the
        // fields they write are what the page-change and Next-button checks read.
        binding?.bfimfPager?.adapter =
            BikeFitMeasureAdapter(pages, object : BikeFitMeasureAdapter.BikeFitMeasureAdapterActions {
                override fun getBikeImage(): Bitmap? {
                    return userBikeImage
                }

                override fun isMillimeters(): Boolean {
                    return isMillimeters
                }

                override fun setMillimeters(options: Boolean) {
                    isMillimeters = options
                }

                override fun setWheelbaseMeasurement(measurement: Double) {
                    wheelBaseMeasurementMM = measurement
                }

                override fun setCrankLengthMeasurement(measurement: Double) {
                    crankLengthMeasurement = measurement
                }

                override fun putCrosshairValue(pageType: String, crosshair: PointF) {
                    crosshairsValues[pageType] = crosshair
                }

                override fun enableNextButton(enable: Boolean) {
                    this@BikeFitImageMeasureFragment.enableNextButton(enable)
                }

                override fun isDoneSettingMeasurements(): Boolean {
                    return this@BikeFitImageMeasureFragment.isDoneSettingMeasurements()
                }
            })

        // ViewPager keeps this many pages on each side of the current one, so all seven pages stay
        // attached and none are destroyed and rebuilt while swiping.
        binding?.bfimfPager?.offscreenPageLimit = 6

        binding?.bfimfPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageSelected(pos: Int) {
                binding?.bfimfPreviousButton?.visibility = if (pos == 0) View.GONE else View.VISIBLE

                val adapter = binding?.bfimfPager?.adapter
                if (adapter != null) {
                    val count: Int = adapter.count
                    // With seven pages the last position is 6, because 6 + 1 == 7, and there the
                    // label becomes CONTINUE.
                    binding?.bfimfNextButton?.setText(if (pos + 1 == count) R.string.CONTINUE else R.string.NEXT)

                    // Enable the next button if the user has filled out a crosshair for the given page
                    enableNextButton(isMeasurementSetForPage(pages[pos]))
                }
            }
        })

        binding?.bfimfNextButton?.setOnClickListener {
            val adapter: PagerAdapter = binding?.bfimfPager?.adapter ?: return@setOnClickListener
            val count: Int = adapter.count
            val currentPagerItem = binding?.bfimfPager?.currentItem ?: 0
            // Only a click on the last page with every value set completes the flow; on other
            // pages the click just moves forward one page.
            if (currentPagerItem + 1 == count && isDoneSettingMeasurements()) {
                onBikeFitMeasurementsComplete()
            }
            binding?.bfimfPager?.setCurrentItem((binding?.bfimfPager?.currentItem ?: 0) + 1, true)
        }

        binding?.bfimfPreviousButton?.setOnClickListener {
            binding?.bfimfPager?.setCurrentItem((binding?.bfimfPager?.currentItem ?: 0) - 1, true)
        }

        val viewPager = binding?.bfimfPager
        val tabs = binding?.bfimfPagerTabs
        if (viewPager != null && tabs != null) {
            // Passing true makes the tabs refresh when the adapter's contents change.
            tabs.setupWithViewPager(viewPager, true)
        }

        // These set the state for the first page here, because no page change has happened yet.
        binding?.bfimfPreviousButton?.visibility = View.GONE
        enableNextButton(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment, which can outlive its view, from holding the
        // destroyed view hierarchy.
        binding = null
    }

    private fun enableNextButton(enable: Boolean) {
        // Resolving a colour needs a Context; when the fragment is detached, only the enabled flag
        // below changes.
        context?.let {
            val textColor = if (enable) {
                ContextCompat.getColor(it, R.color.white)
            } else {
                ContextCompat.getColor(it, R.color.textPrimaryLight)
            }
            binding?.bfimfNextButton?.setTextColor(textColor)
        }

        binding?.bfimfNextButton?.isEnabled = enable
    }

    private fun isDoneSettingMeasurements(): Boolean {
        // Keys are page types, and a repeated putCrosshairValue for the same page replaces its
        // point instead of adding one, so a size of 5 means five different page types have
        // reported.
        val allCrosshairsSet = crosshairsValues.size == 5
        val wheelBaseSet = wheelBaseMeasurementMM != -1.0
        val crankLengthSet = crankLengthMeasurement != -1.0
        return allCrosshairsSet && wheelBaseSet && crankLengthSet
    }

    /**
     * Crosshair pages pass once their type is a key in crosshairsValues; CRANK_LENGTH and
     * WHEEL_BASE skip that check and instead need their length to differ from -1.0. For example,
     * WHEEL_BASE with 1010.0 gives true, and with -1.0 it gives false.
     */
    private fun isMeasurementSetForPage(page: BikeFitImagePage): Boolean {
        if ((page.pageType == "CRANK_LENGTH"
                    || page.pageType == "WHEEL_BASE"
                    || crosshairsValues.contains(page.pageType)).not()
        ) {
            return false
        }

        if (page.pageType == "CRANK_LENGTH" && crankLengthMeasurement == -1.0) {
            return false
        }

        if (page.pageType == "WHEEL_BASE" && wheelBaseMeasurementMM == -1.0) {
            return false
        }

        return true
    }

    private fun onBikeFitMeasurementsComplete() {
        // This rebuilds the activity's options menu.
        activity?.invalidateOptionsMenu()

        val bottomBracket = crosshairsValues["BOTTOM_BRACKET"]
        val frontHub = crosshairsValues["FRONT_HUB"]
        val rearHub = crosshairsValues["REAR_HUB"]
        val midSaddle = crosshairsValues["MIDDLE_SADDLE"]
        val stemHandlebars = crosshairsValues["STEM_HANDLEBARS"]

        // If any of the five page-type keys was never set, the failure is logged and the method
        // returns without navigating or showing a dialog.
        if (bottomBracket == null
            || frontHub == null
            || rearHub == null
            || midSaddle == null
            || stemHandlebars == null
        ) {
            Log.e(TAG, "onBikeFitMeasurementsComplete one of the pointFs is null", "$bottomBracket, $frontHub, $rearHub, $midSaddle, $stemHandlebars")
            return
        }

        val kickrBikeManager = StdKickrBikeManager.get()

        // The navigation argument takes precedence, and the manager's currently selected profile
        // is the fallback.
        val selectedProfile = args.profileId ?: kickrBikeManager.selectedProfileId
        val setDimensionResult = selectedProfile?.let {
            kickrBikeManager.setDimensionsFromBikePhoto(
                it,
                crankLengthMeasurement.toFloat(),
                bottomBracket,
                frontHub,
                rearHub,
                midSaddle,
                stemHandlebars,
                wheelBaseMeasurementMM
            )
        }

        // Without a profile, or when the dimensions were set, go on to the results
        if (selectedProfile == null || setDimensionResult != null) {
            // The results screen receives args.profileId, which is still null when the profile
            // came from the manager fallback.
            val navAction =
                BikeFitImageMeasureFragmentDirections.actionBikeFitImageMeasureToBikeFitResultsFragment(args.profileId)
            binding?.root?.findNavController()?.navigate(navAction)
        } else {
            // A null result from setDimensionsFromBikePhoto with a known profile ends up here.
            showErrorDialog(R.string.bike_fit_error_basic_message)
        }
    }

    /**
     * Pressing OK finishes the whole activity, ending the flow instead of returning to the pages.
     */
    private fun showErrorDialog(errorMessage: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.bike_fit_error_title)
        builder.setMessage(errorMessage)

        builder.setPositiveButton(R.string.ok) { _, _ ->
            this@BikeFitImageMeasureFragment.activity?.finish()
        }

        val dialog = builder.create()
        dialog.show()
    }

    // Region: Construct all the cards for the user to measure their bike
    private val pages: List<BikeFitImagePage>
        get() {
            // A new list is built on every read: the adapter gets one list, and onPageSelected
            // indexes a fresh one, so positions agree only because this order is fixed. It holds
            // five crosshair pages followed by the two length pages.
            val pages: MutableList<BikeFitImagePage> = ArrayList()
            pages.add(BikeFitImagePageMiddleSaddle)
            pages.add(BikeFitImagePageStemHandlebars)
            pages.add(BikeFitImagePageFrontHub)
            pages.add(BikeFitImagePageBottomBracket)
            pages.add(BikeFitImagePageRearHub)
            pages.add(BikeFitImagePageWheelBase)
            pages.add(BikeFitImagePageCrankLength)
            return pages
        }
}

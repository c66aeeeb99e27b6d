/*
 * Feeds the wizard pages to a ViewPager, inflating one view per page and sending user input back
 * through BikeFitMeasureAdapterActions. The adapter keeps no measurement state of its own; the
 * unit, the image and the completion check are read from the host. Crosshair taps record a point
 * per page type. The wheelbase field converts typed lengths to millimetres, and the crank buttons
 * map to fixed lengths. Each input also tells the host whether Next should be enabled.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_measure

import android.graphics.Bitmap
import android.graphics.PointF
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitImagePageViewBinding
import com.ralrevio.wsm.ui.kickrbike.fit_measure.BikeFitImagePage.Companion.CRANK_LENGTH
import com.ralrevio.wsm.ui.kickrbike.fit_measure.BikeFitImagePage.Companion.WHEEL_BASE

class BikeFitMeasureAdapter(private val pages: List<BikeFitImagePage>, private val onBikeFitMeasureAdapterActions: BikeFitMeasureAdapterActions) : PagerAdapter() {

    private fun getItem(position: Int): BikeFitImagePage = pages[position]

    override fun getCount(): Int = pages.size

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The key object is the root view that instantiateItem returned, so this cast holds.
        collection.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are keyed by their own root view, so identity of view and key is the whole match.
        return view == obj
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val page = getItem(position)
        val inflater = LayoutInflater.from(collection.context)
        val binding = BikeFitImagePageViewBinding.inflate(inflater, collection, false)

        binding.bfipvTitleText.setText(page.titleTextRes)
        binding.bfipvDescriptionText.setText(page.descriptionTextRes)
        binding.bfipvExampleImage.setImageResource(page.exampleImageRes)
        // The bitmap is fetched on each instantiation, so a page built later shows the host's
        // current image; a null bitmap leaves the view empty.
        binding.bfipvBikeImage.setImageBitmap(onBikeFitMeasureAdapterActions.getBikeImage())
        // Crank-length and wheelbase pages take preset or typed values, so the image and its
        // crosshair input are hidden there.
        binding.bfipvBikeImage.visibility = if (page.pageType == CRANK_LENGTH || page.pageType == WHEEL_BASE) View.GONE else View.VISIBLE
        binding.bfipvBikeImage.setOnCrosshairListener{
            // it!! throws if the view reports a null point. Placing any crosshair counts as
            // finishing this step, so Next is enabled at once.
            onBikeFitMeasureAdapterActions.putCrosshairValue(page.pageType, it!!)
            onBikeFitMeasureAdapterActions.enableNextButton(true)
        }
        binding.bfipvWheelbaseLayout.visibility = if (page.pageType == WHEEL_BASE) View.VISIBLE else View.GONE
        // This is set before the listener is attached and follows the current unit, so building a
        // page reports nothing to the actions.
        if (onBikeFitMeasureAdapterActions.isMillimeters()) binding.bfipyChip1.isChecked = true else binding.bfipyChip2.isChecked = true
        binding.bfipyChipGroup.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.bfipy_chip1 -> onBikeFitMeasureAdapterActions.setMillimeters(true)
                R.id.bfipy_chip2 -> onBikeFitMeasureAdapterActions.setMillimeters(false)
            }
        }
        // The watcher is attached on every page, but the field is only visible on the wheelbase
        // page.
        binding.bfipyLine2Text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text or a leading dot counts as no value. For example, "." sends -1.0 and
                // disables Next, while "0.5" passes.
                if (!TextUtils.isEmpty(s) && !s.toString().startsWith(".")) {
                    // The unit is read on each keystroke, so switching chips alone does not resend
                    // a value already typed.
                    if (onBikeFitMeasureAdapterActions.isMillimeters()) {
                        onBikeFitMeasureAdapterActions.setWheelbaseMeasurement(s.toString().toDouble())
                    } else {
                        val inches = s.toString().toDouble()
                        // Whichever chip is checked, the host always receives millimetres.
                        val mm: Double = Distance.in_to_m(inches) * 1000
                        onBikeFitMeasureAdapterActions.setWheelbaseMeasurement(mm)
                    }
                    onBikeFitMeasureAdapterActions.enableNextButton(true)
                } else {
                    // -1.0 tells the host that no wheelbase has been entered.
                    onBikeFitMeasureAdapterActions.setWheelbaseMeasurement(-1.0)
                    onBikeFitMeasureAdapterActions.enableNextButton(false)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        binding.bfipvDescriptionText2.visibility = if (page.pageType == CRANK_LENGTH) View.VISIBLE else View.GONE
        binding.bfipvCrankLengthLayout.visibility = if (page.pageType != CRANK_LENGTH) View.GONE else View.VISIBLE
        // The five buttons map to fixed lengths from 165.0 to 175.0 in steps of 2.5; any other id
        // sets nothing but still refreshes Next.
        binding.bfipvCrankLengthBtns1.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                (R.id.bfipv_crank_length_btn1) -> {
                    onBikeFitMeasureAdapterActions.setCrankLengthMeasurement(165.0)
                }
                (R.id.bfipv_crank_length_btn2) -> {
                    onBikeFitMeasureAdapterActions.setCrankLengthMeasurement(167.5)
                }
                (R.id.bfipv_crank_length_btn3) -> {
                    onBikeFitMeasureAdapterActions.setCrankLengthMeasurement(170.0)
                }
                (R.id.bfipv_crank_length_btn4) -> {
                    onBikeFitMeasureAdapterActions.setCrankLengthMeasurement(172.5)
                }
                (R.id.bfipv_crank_length_btn5) -> {
                    onBikeFitMeasureAdapterActions.setCrankLengthMeasurement(175.0)
                }
            }
            // Unlike the other inputs, Next here follows the host's check that every measurement
            // is set, not just this choice.
            onBikeFitMeasureAdapterActions.enableNextButton(onBikeFitMeasureAdapterActions.isDoneSettingMeasurements())
        }
        // The root must be added to the container before being returned as the key; destroyItem
        // removes it again.
        collection.addView(binding.root)
        return binding.root
    }

    /**
     * Host-side callbacks: the adapter reads the image, the unit and the completion state here and
     * writes each measurement back.
     */
    interface BikeFitMeasureAdapterActions {

        fun getBikeImage(): Bitmap?

        fun enableNextButton(enable: Boolean)

        fun putCrosshairValue(pageType: String, crosshair: PointF)

        fun setWheelbaseMeasurement(measurement: Double)

        fun setCrankLengthMeasurement(measurement: Double)

        fun setMillimeters(checked: Boolean)

        fun isMillimeters(): Boolean

        fun isDoneSettingMeasurements(): Boolean
    }
}

/*
 * Fills one bike fit result row from a BikeFitResultItem. bind first picks a looping video or a
 * still picture, then uses the item's type (0 to 5) to choose the title, the step texts and the
 * shown result value, and finally uses recommendedValue to show a reach or a seatpost notice. The
 * seatpost notice has stock and custom buttons whose click listeners restyle the two options, show
 * or hide the main result views, and persist the choice through StdKickrBikeManager for profileId.
 * Because holders are recycled, bind resets the visibility of the media, step and notice views on
 * each call.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitResultItemBinding

/**
 * profileId is the key under which a seatpost choice is saved, and bikeDimensions only supplies
 * the stored custom seatpost flag that bind replays. SetTextI18n is suppressed because several
 * TextViews get built strings, such as the value with an asterisk.
 */
@SuppressLint("SetTextI18n")
class BikeFitResultViewHolder(val binding: BikeFitResultItemBinding, private val profileId: String, private val bikeDimensions: CruxKickrBikeDimensions) :
    RecyclerView.ViewHolder(binding.root) {

    companion object {
        private const val TAG = "BikeFitResultViewHolder"
        /**
         * Letters shown for standover results, looked up with the truncated item value as the
         * index. Only values 0 to 14 have a letter, so 3.7 shows 'D', while 15 or more, or a
         * negative value, throws.
         */
        private val standoverHeightResults = charArrayOf(
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O'
        )
    }

    /**
     * Expects item.type from 0 to 5. Any other type leaves the title and step texts from the
     * previous bind but still resets visibility and hides both notices.
     */
    fun bind(item: BikeFitResultItem) {
        // A video wins over a picture. Each let lambda ends in a Unit statement, so it yields
        // non-null and the elvis chain stops at the first resource present. With neither, both
        // media views are hidden and an error is logged.
        item.videoRes?.let {
            loadVideo(it)
            binding.bfriVideoView.visibility = View.VISIBLE
            binding.bfriPictureView.visibility = View.GONE
        }
            ?: item.pictureRes?.let {
                binding.bfriVideoView.visibility = View.GONE
                binding.bfriPictureView.visibility = View.VISIBLE
                binding.bfriPictureView.setImageResource(it)
            }
            ?: kotlin.run {
                Log.e(TAG, "onItemPopulate -- No Video or Picture to display")
                binding.bfriVideoView.visibility = View.GONE
                binding.bfriPictureView.visibility = View.GONE
            }

        // Missing numbers count as 0, which also hides both notices further down.
        val value = item.value ?: 0f
        val recommendedValue = item.recommendedValue ?: 0f

        // The shown number is a tenth of the raw value as Float text, so 725 becomes "72.5" and
        // 720 becomes "72.0".
        var displayValue = (value / 10).toString()
        // Fit types: 0 standover, 1 saddle height, 2 setback, 3 reach, 4 stack height, 5 crank length
        val bikeFitType: Int? = item.type
        // The pedal install block and the fourth step line belong to the crank length type only.
        binding.bfriPedalInstallationLayout.visibility =
            if (bikeFitType == 5) View.VISIBLE else View.GONE
        binding.bfriDescriptionText4Layout.visibility =
            if (bikeFitType == 5) View.VISIBLE else View.GONE
        var descriptionAndroidText3 = ""

        // The pedal text is built for every type but is visible only for type 5. It formats the
        // raw value rather than the tenth, so 172.5 reads "172.5".
        val pedalDescriptionAndroidNeutral =
            itemView.context.resources.getString(
                R.string.bike_fit_wizard_your_fit_crank_length_preinstall_descriptionX_android, formatDecimal(
                    value.toDouble()
                )
            )
        val pedalDescriptionBottom =
            itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_crank_length_preinstall_description_bottom)
        val pedalDescriptionString =
            "$pedalDescriptionAndroidNeutral\n\n$pedalDescriptionBottom"
        binding.bfriPedalDescriptionText.text = pedalDescriptionString

        // Each branch fills the title and three step lines. For types 1 to 4, the middle line is a
        // format string filled with displayValue.
        when (bikeFitType) {
            1 -> {
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_saddle_title)
                descriptionAndroidText3 =
                    itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_saddle_description2X_android, displayValue)
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_unlock_collar_android)
                binding.bfriDescriptionText2.text = descriptionAndroidText3
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_lock_collar_android)
                binding.bfriResultValueText.text = displayValue
            }
            2 -> {
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_setback)
                descriptionAndroidText3 =
                    itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_setback_description2X_android, displayValue)
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_setback_description1_android)
                binding.bfriDescriptionText2.text = descriptionAndroidText3
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_lock_lever_android)
                binding.bfriResultValueText.text = displayValue
            }
            3 -> {
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_reach_title)
                descriptionAndroidText3 =
                    itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_reach_description2X_android, displayValue)
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_reach_description1_android)
                binding.bfriDescriptionText2.text = descriptionAndroidText3
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_lock_lever_android)
                // The asterisk goes only on the big value, after the middle line was filled. So
                // value 725 with recommendedValue 90 shows "72.5*" here but "72.5" in the step
                // text.
                displayValue = if (recommendedValue > 0) "$displayValue*" else displayValue
                binding.bfriResultValueText.text = displayValue.toString()
            }
            4 -> {
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_stack_height_title)
                descriptionAndroidText3 =
                    itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_stack_height_description1X_android, displayValue)
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_unlock_collar_android)
                binding.bfriDescriptionText2.text = descriptionAndroidText3
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_lock_collar_android)
                binding.bfriResultValueText.text = displayValue
            }
            0 -> {
                // Standover shows a letter instead of a number.
                val displayValueChar = standoverHeightResults[value.toInt()]
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_standover_title)
                descriptionAndroidText3 =
                    itemView.context.resources.getString(R.string.bike_fit_wizard_your_fit_standover_description2X_android, displayValueChar)
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_standover_description1_android)
                binding.bfriDescriptionText2.text = descriptionAndroidText3
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_standover_description3_android)
                binding.bfriResultValueText.text = displayValueChar.toString()
            }
            5 -> {
                binding.bfriTitleText.setText(R.string.bike_fit_wizard_your_fit_crank_length_title)
                // Crank length is shown from the raw value without dividing by ten, through
                // formatDecimal and a result format string. descriptionAndroidText3 is reused to
                // hold that number.
                descriptionAndroidText3 = formatDecimal(value.toDouble())
                binding.bfriDescriptionText1.setText(R.string.bike_fit_wizard_your_fit_crank_length_install_description2_android)
                binding.bfriDescriptionText2.setText(R.string.bike_fit_wizard_your_fit_crank_length_install_description3_android)
                binding.bfriDescriptionText3.setText(R.string.bike_fit_wizard_your_fit_crank_length_install_description4_android)
                binding.bfriDescriptionText4.setText(R.string.bike_fit_wizard_your_fit_crank_length_install_description5_android)
                binding.bfriResultValueText.text = itemView.context.resources.getString(
                    R.string.bike_fit_wizard_crank_length_result, descriptionAndroidText3
                )
            }
        }

        // Restores main views that a custom seatpost click in an earlier bind may have hidden.
        // This must run before the seatpost replay below, which may hide them again.
        binding.bfriResultValueText.visibility = View.VISIBLE
        binding.bfriDescriptionText1Layout.visibility = View.VISIBLE
        binding.bfriDescriptionText2Layout.visibility = View.VISIBLE
        binding.bfriDescriptionText3Layout.visibility = View.VISIBLE

        // A recommended value of -1 hides the error panel; 0 means there is no error
        if (bikeFitType == 3 && recommendedValue != 0f) {
            // Any recommendedValue other than 0 and -1, negative ones included, shows the reach
            // panel.
            if (recommendedValue == -1f) {
                binding.bfriResultErrorReach.visibility = View.GONE
            } else {
                binding.bfriResultErrorReach.visibility = View.VISIBLE

                val reachSevenDegreeValueStemString = itemView.context.resources.getString(R.string.fit_error_reach_seven_degree_value_stem_android)
                // recommendedValue is truncated for the stem text, so 7.9 becomes 7, and that text
                // is then placed inside the recommendation string.
                val reachSevenDegreeValueStemFormatted = String.format(reachSevenDegreeValueStemString, recommendedValue.toInt())
                val reachRecommendationFormatted =
                    itemView.context.resources.getString(R.string.fit_error_reach_recommendation_android, reachSevenDegreeValueStemFormatted)
                binding.bfriResultErrorReachDesc.text = reachRecommendationFormatted
            }

            // Reach rows never show the seatpost notice, so a recycled holder's seatpost panel is
            // hidden here.
            binding.bfriResultErrorSeatpost.visibility = View.GONE
        } else if (bikeFitType == 1 && recommendedValue != 0f) {
            if (recommendedValue == -1f) {
                binding.bfriResultErrorSeatpost.visibility = View.GONE
            } else {
                binding.bfriResultErrorSeatpost.visibility = View.VISIBLE
                // The two button listeners mirror each other. The chosen option gets a bold title
                // and a semibold description, the other goes back to regular, and the radios
                // follow. Stock shows the result value, video and step lines and hides the
                // seatpost image, while custom does the reverse.
                binding.bfriResultErrorSeatpostStockButton.setOnClickListener {
                    binding.bfriResultErrorSeatpostStockTitle.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_bold),
                        Typeface.NORMAL
                    )
                    binding.bfriResultErrorSeatpostStockDesc.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_semibold),
                        Typeface.ITALIC
                    )
                    binding.bfriResultErrorSeatpostStockRadio.isChecked = true

                    binding.bfriResultErrorSeatpostCustomTitle.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_regular),
                        Typeface.NORMAL
                    )
                    binding.bfriResultErrorSeatpostCustomDesc.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_regular),
                        Typeface.ITALIC
                    )
                    binding.bfriResultErrorSeatpostCustomRadio.isChecked = false

                    binding.bfriResultValueText.visibility = View.VISIBLE
                    binding.bfriVideoView.visibility = View.VISIBLE
                    binding.bfriDescriptionText1Layout.visibility = View.VISIBLE
                    binding.bfriDescriptionText2Layout.visibility = View.VISIBLE
                    binding.bfriDescriptionText3Layout.visibility = View.VISIBLE

                    binding.bfriResultErrorSeatpostImage.visibility = View.GONE

                    // Each click persists the choice for profileId, including the replayed click
                    // below.
                    StdKickrBikeManager.get().setDimensionsIsUsingCustomSeatPost(profileId, false)
                }
                binding.bfriResultErrorSeatpostCustomButton.setOnClickListener {
                    binding.bfriResultErrorSeatpostCustomTitle.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_bold),
                        Typeface.NORMAL
                    )
                    binding.bfriResultErrorSeatpostCustomDesc.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_semibold),
                        Typeface.ITALIC
                    )
                    binding.bfriResultErrorSeatpostCustomRadio.isChecked = true

                    binding.bfriResultErrorSeatpostStockTitle.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_regular),
                        Typeface.NORMAL
                    )
                    binding.bfriResultErrorSeatpostStockDesc.setTypeface(
                        ResourcesCompat.getFont(itemView.context, R.font.inter_regular),
                        Typeface.ITALIC
                    )
                    binding.bfriResultErrorSeatpostStockRadio.isChecked = false

                    binding.bfriResultValueText.visibility = View.GONE
                    binding.bfriVideoView.visibility = View.GONE
                    binding.bfriDescriptionText1Layout.visibility = View.GONE
                    binding.bfriDescriptionText2Layout.visibility = View.GONE
                    binding.bfriDescriptionText3Layout.visibility = View.GONE

                    binding.bfriResultErrorSeatpostImage.visibility = View.VISIBLE

                    StdKickrBikeManager.get().setDimensionsIsUsingCustomSeatPost(profileId, true)
                }

                // The stock option title carries the tenth-value string, and the custom title
                // carries recommendedValue truncated to an Int, so 285.6 shows 285.
                val seatpostStockTitleFormatted =
                    itemView.context.resources.getString(R.string.fit_error_stock_seatpost_title_android, displayValue)
                binding.bfriResultErrorSeatpostStockTitle.text = seatpostStockTitleFormatted
                val seatpostCustomTitleFormatted =
                    itemView.context.resources.getString(R.string.fit_error_custom_seatpost_title_android, recommendedValue.toInt())
                binding.bfriResultErrorSeatpostCustomTitle.text = seatpostCustomTitleFormatted

                // Replays the stored choice by clicking, so the listeners above must already be
                // set. It also writes the same choice back through StdKickrBikeManager on every
                // bind.
                if (bikeDimensions.isUsingCustomSeatPost()) {
                    binding.bfriResultErrorSeatpostCustomButton.performClick()
                } else {
                    binding.bfriResultErrorSeatpostStockButton.performClick()
                }
            }

            // Saddle rows never show the reach notice.
            binding.bfriResultErrorReach.visibility = View.GONE
        } else {
            // Types without a notice, and any row with recommendedValue 0, hide both panels.
            binding.bfriResultErrorSeatpost.visibility = View.GONE
            binding.bfriResultErrorReach.visibility = View.GONE
        }
    }

    /**
     * Every call in bind passes a Double, which goes through "%s" and prints as Kotlin's Double
     * text, so 172.5 gives "172.5". A Long would be printed as an integer using the locale from
     * LocaleUtils.
     */
    private fun formatDecimal(number: Any): String {
        return if (number is Long) {
            "%d".format(LocaleUtils.getDefault(), number)
        } else {
            "%s".format(number)
        }
    }

    /**
     * Points the VideoView at the resource through an android.resource URI built from the package
     * name and resource id. Playback starts only once preparation finishes, loops, and start is
     * skipped if the view is already playing.
     */
    private fun loadVideo(videoResource: Int) {
        val uri = Uri.parse("android.resource://" + itemView.context.packageName + "/" + videoResource)

        binding.bfriVideoView.setVideoPath(uri.toString())
        binding.bfriVideoView.setOnPreparedListener {
            it.isLooping = true

            if (!binding.bfriVideoView.isPlaying) {
                binding.bfriVideoView.start()
            }
        }
    }
}

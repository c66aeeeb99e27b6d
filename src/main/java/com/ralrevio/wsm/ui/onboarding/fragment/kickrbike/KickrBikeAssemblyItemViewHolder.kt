/*
 * Binds one step of a KICKR BIKE assembly list into a reused row, choosing which media and text
 * blocks appear from the item's integer type. bind first picks the media. Type 0 shows a fixed
 * image under a top spacer. Any other type tries a looping video, then a still picture, and
 * otherwise logs and hides both. It then hides every optional text block and re-shows only the
 * ones the type's branch needs, so nothing from the row's previous item survives. loadVideo is
 * called only from bind.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeAssemblyItemBinding

/**
 * The binding is public, so code holding the holder can reach the row's views directly.
 */
class KickrBikeAssemblyItemViewHolder(
    val binding: KickrBikeAssemblyItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * Log tag used when a non-zero item has neither a video nor a picture.
         */
        private const val TAG = "KickrBikeAssemblyItemViewHolder"
    }

    /**
     * Rewrites every view whose state depends on the item, because RecyclerView reuses holders and
     * visibility or text left from an earlier item would otherwise show. Types 0 to 8 each have a
     * branch. A type outside that range matches none, so every optional text block stays hidden
     * and kbaiTitleText keeps whatever text it last had.
     */
    fun bind(item: KickrBikeAssemblyItem) {
        val context = itemView.context
        // Product name resolved once and passed as a format argument to the strings of types 3, 7
        // and 8.
        val kickrBikeName = context.resources.getString(R.string.product_type_kickr_bike)
        binding.apply {
            // Only type 0 gets the spacer and static image; every other type starts with the video
            // slot shown.
            kbaiTopSpacer.isVisible = item.type == 0
            kbaiVideoView.isVisible = item.type != 0
            // The picture starts hidden and is turned on only by the picture fallback below.
            kbaiPictureView.isVisible = false

            // Each let block ends in a Unit statement, so it returns non-null and stops the elvis
            // chain. A videoRes therefore wins over a pictureRes, and the run block runs only when
            // both are null. For example, a null videoRes with a set pictureRes hides the video
            // and shows the picture.
            if (item.type != 0) {
                item.videoRes?.let { videoResource ->
                    loadVideo(videoResource)
                    kbaiPictureView.isVisible = false
                } ?: item.pictureRes?.let { pictureResource ->
                    kbaiVideoView.isVisible = false
                    kbaiPictureView.isVisible = true
                    kbaiPictureView.setImageResource(pictureResource)
                } ?: run {
                    // Both media views are hidden, so the row shows text only.
                    Log.e(TAG, "onItemPopulate -- No Video or Picture to display")
                    kbaiVideoView.isVisible = false
                    kbaiPictureView.isVisible = false
                }
            }
            // Shown only for type 0, whose branch below sets its drawable.
            kbaiImageView.isVisible = item.type == 0
            // This layout holds kbaiPedalTextNote4, which only the type 8 branch fills.
            kbaiPedalNoteLayout.isVisible = item.type == 8
            // Resets every optional text block. Each branch below turns back on just what it uses,
            // so a block left unmentioned stays hidden.
            kbaiTopDescriptionText1.isVisible = false
            kbaiTopDescriptionText2.isVisible = false
            kbaiTopDescriptionText3.isVisible = false
            kbaiInstructionTextLayout.isVisible = false
            kbaiDescriptionText1Layout.isVisible = false
            kbaiDescriptionText2Layout.isVisible = false
            kbaiDescriptionText3Layout.isVisible = false
            kbaiDescriptionText4Layout.isVisible = false
            kbaiDescriptionText5Layout.isVisible = false
            kbaiDescriptionText6Layout.isVisible = false
            kbaiDescriptionText7Layout.isVisible = false
            kbaiPedalCrankLengthText.isVisible = false
            kbaiTopDescriptionPedalHeader.isVisible = false

            when (item.type) {
                // The overview step shows all seven numbered instruction lines, the most of any
                // type.
                0 -> {
                    kbaiImageView.setImageResource(R.drawable.kickr_bike_assemble)
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_box)
                    kbaiInstructionTextLayout.isVisible = true
                    kbaiDescriptionText1Layout.isVisible = true
                    kbaiDescriptionText2Layout.isVisible = true
                    kbaiDescriptionText3Layout.isVisible = true
                    kbaiDescriptionText4Layout.isVisible = true
                    kbaiDescriptionText5Layout.isVisible = true
                    kbaiDescriptionText6Layout.isVisible = true
                    kbaiDescriptionText7Layout.isVisible = true
                    kbaiDescriptionText1.setText(R.string.bike_onboarding_assembly_description1_android)
                    kbaiDescriptionText2.setText(R.string.bike_onboarding_assembly_description2_android)
                    kbaiDescriptionText3.setText(R.string.bike_onboarding_assembly_description3_android)
                    kbaiDescriptionText4.setText(R.string.bike_onboarding_assembly_description4_android)
                    kbaiDescriptionText5.setText(R.string.bike_onboarding_assembly_description5_android)
                    kbaiDescriptionText6.setText(R.string.bike_onboarding_assembly_description6_android)
                    kbaiDescriptionText7.setText(R.string.bike_onboarding_assembly_description7_android)
                }
                // Types 1, 2, 5 and 8 use the numbered instruction list, showing its first 3, 2, 3
                // and 4 lines respectively.
                1 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_legs_title)
                    kbaiInstructionTextLayout.isVisible = true
                    kbaiDescriptionText1Layout.isVisible = true
                    kbaiDescriptionText2Layout.isVisible = true
                    kbaiDescriptionText3Layout.isVisible = true
                    kbaiDescriptionText4Layout.isVisible = false
                    kbaiDescriptionText5Layout.isVisible = false
                    kbaiDescriptionText6Layout.isVisible = false
                    kbaiDescriptionText7Layout.isVisible = false
                    kbaiDescriptionText1.setText(R.string.bike_onboarding_assembly_description_legs_description1_android)
                    kbaiDescriptionText2.setText(R.string.bike_onboarding_assembly_description_legs_description2_android)
                    kbaiDescriptionText3.setText(R.string.bike_onboarding_assembly_description_legs_description3_android)
                }
                2 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_level_title)
                    kbaiInstructionTextLayout.isVisible = true
                    kbaiDescriptionText1Layout.isVisible = true
                    kbaiDescriptionText2Layout.isVisible = true
                    kbaiDescriptionText3Layout.isVisible = false
                    kbaiDescriptionText4Layout.isVisible = false
                    kbaiDescriptionText5Layout.isVisible = false
                    kbaiDescriptionText6Layout.isVisible = false
                    kbaiDescriptionText7Layout.isVisible = false
                    kbaiDescriptionText1.setText(R.string.bike_onboarding_assembly_description_level_description1_android)
                    kbaiDescriptionText2.setText(R.string.bike_onboarding_assembly_description_level_description2_android)
                }
                // Types 3, 4, 6 and 7 hide the numbered list and use the top description texts
                // instead. Here text 1 is paired with the pedal header.
                3 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_power_cable_title)
                    kbaiInstructionTextLayout.isVisible = false
                    kbaiTopDescriptionText1.isVisible = true
                    kbaiTopDescriptionPedalHeader.isVisible = true
                    // A formatted string with the product name, so it is assigned through text
                    // rather than setText with a resource id.
                    kbaiTopDescriptionText1.text = context.resources.getString(R.string.bike_onboarding_assembly_description_power_cable_description1X_android, kickrBikeName)
                    kbaiTopDescriptionPedalHeader.setText(R.string.bike_onboarding_assembly_description_power_cable_description2)
                }
                4 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_insert_handlebars_title)
                    kbaiInstructionTextLayout.isVisible = false
                    // kbaiPedalCrankLengthText is reused for a fit note here, and again in type 7.
                    kbaiPedalCrankLengthText.isVisible = true
                    kbaiTopDescriptionText1.isVisible = true
                    kbaiTopDescriptionText1.setText(R.string.bike_onboarding_assembly_description_insert_handlebars_description1)
                    kbaiPedalCrankLengthText.setText(R.string.bike_onboarding_assembly_description_no_worry_fit)

                }
                5 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_rotate_handlebars_title)
                    kbaiInstructionTextLayout.isVisible = true
                    kbaiDescriptionText1Layout.isVisible = true
                    kbaiDescriptionText2Layout.isVisible = true
                    kbaiDescriptionText3Layout.isVisible = true
                    kbaiDescriptionText4Layout.isVisible = false
                    kbaiDescriptionText1.setText(R.string.bike_onboarding_assembly_description_rotate_handlebars_description1_android)
                    kbaiDescriptionText2.setText(R.string.bike_onboarding_assembly_description_rotate_handlebars_description2_android)
                    kbaiDescriptionText3.setText(R.string.bike_onboarding_assembly_description_rotate_handlebars_description3_android)
                }
                6 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_insert_cables_title)
                    kbaiInstructionTextLayout.isVisible = false
                    kbaiTopDescriptionText1.isVisible = true
                    kbaiTopDescriptionText2.isVisible = false
                    // Text 3 is shown while text 2 stays hidden, so this step's second line sits
                    // in the third slot.
                    kbaiTopDescriptionText3.isVisible = true
                    kbaiTopDescriptionText1.setText(R.string.bike_onboarding_assembly_description_insert_cables_description1)
                    kbaiTopDescriptionText3.setText(R.string.bike_onboarding_assembly_description_insert_cables_description2)
                }
                7 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_insert_seat_post_title)
                    kbaiInstructionTextLayout.isVisible = false
                    kbaiTopDescriptionText1.isVisible = true
                    kbaiPedalCrankLengthText.isVisible = true
                    kbaiTopDescriptionText1.text =
                        context.resources.getString(
                            R.string.bike_onboarding_assembly_description_insert_seat_post_description1X_android,
                            kickrBikeName
                        )
                    kbaiPedalCrankLengthText.setText(R.string.bike_onboarding_assembly_description_no_worry_fit)
                }
                // The pedal step combines the numbered list with the top texts, the header and the
                // crank length note. It is the only type that shows the pedal note layout.
                8 -> {
                    kbaiTitleText.setText(R.string.bike_onboarding_assembly_description_insert_pedals_title)
                    kbaiInstructionTextLayout.isVisible = true
                    kbaiDescriptionText1Layout.isVisible = true
                    kbaiDescriptionText2Layout.isVisible = true
                    kbaiDescriptionText3Layout.isVisible = true
                    kbaiDescriptionText4Layout.isVisible = true
                    kbaiDescriptionText5Layout.isVisible = false
                    kbaiDescriptionText6Layout.isVisible = false
                    kbaiDescriptionText7Layout.isVisible = false
                    kbaiDescriptionText1.setText(R.string.bike_onboarding_assembly_description_insert_pedals_description1_android)
                    kbaiDescriptionText2.setText(R.string.bike_onboarding_assembly_description_insert_pedals_description2_android)
                    kbaiDescriptionText3.setText(R.string.bike_onboarding_assembly_description_insert_pedals_description3_android)
                    kbaiDescriptionText4.setText(R.string.bike_onboarding_assembly_description_insert_pedals_description4_android)
                    kbaiTopDescriptionPedalHeader.isVisible = true
                    kbaiTopDescriptionText1.isVisible = true
                    kbaiTopDescriptionText2.isVisible = true
                    kbaiTopDescriptionPedalHeader.isVisible = true
                    kbaiPedalCrankLengthText.isVisible = true
                    // Filled with the product name, and visible only because kbaiPedalNoteLayout
                    // is shown just for type 8.
                    kbaiPedalTextNote4.text =
                        context.resources.getString(R.string.bike_onboarding_assembly_description_insert_pedals_description_6_android, kickrBikeName)
                    kbaiTopDescriptionText1.setText(R.string.bike_onboarding_assembly_know_pedal_crank_length)
                    kbaiTopDescriptionText2.setText(R.string.bike_fit_wizard_your_fit_crank_length_preinstall_description_bottom)
                }
            }
        }
    }

    private fun loadVideo(videoResource: Int) {
        val uri = "${android.content.ContentResolver.SCHEME_ANDROID_RESOURCE}://${itemView.context.packageName}/$videoResource"
        binding.kbaiVideoView.setVideoPath(uri)
        // Looping is set on the MediaPlayer handed to the prepared listener, so the clip restarts
        // by itself. start is skipped when the view is already playing.
        binding.kbaiVideoView.setOnPreparedListener { mp ->
            mp.isLooping = true
            if (!binding.kbaiVideoView.isPlaying) {
                binding.kbaiVideoView.start()
            }
        }
    }
}

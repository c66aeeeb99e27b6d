/*
 * Renders one assembly step into a row of the KickrRollrAssemblyItemBinding layout. bind first
 * picks the media region. BOX, REMOVE_SCREWS and SECURE_FRONT_REAR_GEAR use the static image view,
 * while every other type plays its video through loadVideo or falls back to its picture. It then
 * hides all optional text blocks and, per type, shows and fills only those that step uses.
 * Visibilities are reset at the start of each call, so a reused holder does not keep a previous
 * item's layout.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.media.MediaPlayer
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrAssemblyItemBinding

class KickrRollrAssemblyItemViewHolder(val binding:KickrRollrAssemblyItemBinding)
    : RecyclerView.ViewHolder(binding.root) {

    /**
     * item.type should be one of the KickrRollrAssemblyItem constants. Any other value still gets
     * the visibility resets and the video-or-picture handling, but no branch of the when sets its
     * title or text.
     */
    fun bind (item: KickrRollrAssemblyItem) {
        binding.apply {
            // Visible for every type outside the three image-only steps. The media branch below
            // hides it again when the item has no video.
            kraiVideoView.isVisible =
                item.type != KickrRollrAssemblyItem.BOX && item.type != KickrRollrAssemblyItem.REMOVE_SCREWS && item.type != KickrRollrAssemblyItem.SECURE_FRONT_REAR_GEAR
            // The picture view is shown only by the fallback branch below, when a video step has
            // no video.
            kraiPictureView.isVisible = false
            if (item.type != KickrRollrAssemblyItem.BOX
                && item.type != KickrRollrAssemblyItem.REMOVE_SCREWS
                && item.type != KickrRollrAssemblyItem.SECURE_FRONT_REAR_GEAR
            ) {
                // A video id of 0 counts as missing, just like null. For example, UNFOLD carries
                // R.raw.rollr_step1 and goes to loadVideo, while an item with videoRes 0 and a
                // drawable shows the picture instead.
                if (item.videoRes == null || item.videoRes == 0) {
                    if (item.pictureRes != null) {
                        kraiVideoView.isVisible = false
                        kraiPictureView.isVisible = true
                        kraiPictureView.setImageResource(item.pictureRes)
                    } else {
                        // With neither resource, both media views stay hidden and the row shows
                        // only its text.
                        Log.e(
                            TAG,
                            "onItemPopulate -- No Video or Picture to display"
                        )
                        kraiVideoView.isVisible = false
                        kraiPictureView.isVisible = false
                    }
                } else {
                    // The picture view is hidden after the video is set, so only the video region
                    // remains.
                    loadVideo(item.videoRes)
                    kraiPictureView.isVisible = false
                }

            }
            // BOX is the only step that drops the top spacer.
            kraiTopSpacer.isVisible = item.type != KickrRollrAssemblyItem.BOX

            // Exactly the complement of the video condition above. The image-only steps show this
            // view, and all others rely on the video or picture view.
            kraiImageView.isVisible =
                item.type == KickrRollrAssemblyItem.BOX ||
                item.type == KickrRollrAssemblyItem.REMOVE_SCREWS ||
                item.type == KickrRollrAssemblyItem.SECURE_FRONT_REAR_GEAR
            // Hides every optional text block. Each when branch below turns back on just the ones
            // its step fills.
            kraiTopDescriptionText.isVisible = false
            kraiInstructionTextLayout.isVisible = false
            kraiDescriptionText1Layout.isVisible = false
            kraiDescriptionText2Layout.isVisible = false
            kraiDescriptionText3Layout.isVisible = false
            kraiDescriptionText4Layout.isVisible = false
            kraiDisclaimerText.isVisible = false

            when (item.type) {
                KickrRollrAssemblyItem.BOX -> {
                    // BOX ignores the item's resource fields and always uses this fixed drawable.
                    kraiImageView.setImageResource(R.drawable.kickr_rollr_assemble)
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step0_title)

                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = true
                    kraiDescriptionText4Layout.isVisible = true
                    kraiDisclaimerText.isVisible = true
                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step0a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step0b_description)
                    kraiDescriptionText3.setText(R.string.kickr_rollr_assembly_step0c_description)
                    kraiDescriptionText4.setText(R.string.kickr_rollr_assembly_step0d_description)
                    kraiDisclaimerText.setText(R.string.kickr_rollr_assembly_step0_disclaimer)
                }
                KickrRollrAssemblyItem.UNFOLD -> {
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step1_title)

                    // UNFOLD and TIRE_GRIPPER use the single top description in place of the
                    // numbered instruction list.
                    kraiTopDescriptionText.isVisible = true
                    kraiInstructionTextLayout.isVisible = false
                    kraiTopDescriptionText.setText(R.string.kickr_rollr_assembly_step1_description)
                }
                KickrRollrAssemblyItem.REMOVE_SCREWS -> {
                    // This step takes its image from the item, passing 0 when pictureRes is null.
                    kraiImageView.setImageResource(item.pictureRes ?: 0)
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step2_title)

                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = false
                    kraiDescriptionText4Layout.isVisible = false
                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step2a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step2b_description)
                }
                KickrRollrAssemblyItem.SECURE_FRONT_REAR_GEAR -> {
                    // Like REMOVE_SCREWS, the image comes from the item's pictureRes, with 0 used
                    // for null.
                    kraiImageView.setImageResource(item.pictureRes ?: 0)
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step4_title)
                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = false
                    kraiDescriptionText4Layout.isVisible = false

                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step4a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step4b_description)
                }
                // Uses three description lines. The fourth layout stays hidden.
                KickrRollrAssemblyItem.CONNECT_FRONT_REAR_GEAR -> {
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step3_title)
                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = true
                    kraiDescriptionText4Layout.isVisible = false
                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step3a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step3b_description)
                    kraiDescriptionText3.setText(R.string.kickr_rollr_assembly_step3c_description)
                }
                KickrRollrAssemblyItem.INSTALL_BIKE -> {
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step5_title)
                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = false
                    kraiDescriptionText4Layout.isVisible = false
                    // Apart from BOX, this is the only step that shows the disclaimer.
                    kraiDisclaimerText.isVisible = true
                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step5a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step5b_description)
                    kraiDisclaimerText.setText(R.string.kickr_rollr_assembly_step5_disclaimer)
                }
                // Same three-line layout as CONNECT_FRONT_REAR_GEAR, with its own strings.
                KickrRollrAssemblyItem.WHEELBASE -> {
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step6_title)
                    kraiInstructionTextLayout.isVisible = true
                    kraiDescriptionText1Layout.isVisible = true
                    kraiDescriptionText2Layout.isVisible = true
                    kraiDescriptionText3Layout.isVisible = true
                    kraiDescriptionText4Layout.isVisible = false
                    kraiDescriptionText1.setText(R.string.kickr_rollr_assembly_step6a_description)
                    kraiDescriptionText2.setText(R.string.kickr_rollr_assembly_step6b_description)
                    kraiDescriptionText3.setText(R.string.kickr_rollr_assembly_step6c_description)
                }
                KickrRollrAssemblyItem.TIRE_GRIPPER -> {
                    kraiTitleText.setText(R.string.kickr_rollr_assembly_step7_title)
                    kraiTopDescriptionText.isVisible = true
                    kraiInstructionTextLayout.isVisible = false
                    kraiTopDescriptionText.setText(R.string.kickr_rollr_assembly_step7_description)
                }
            }
        }
    }

    private fun loadVideo(videoResource:Int) {
        val videoPath = "android.resource://${itemView.context.packageName}/$videoResource"
        binding.kraiVideoView.setVideoPath(videoPath)
        // Playback starts only once the VideoView reports the clip is prepared. Looping makes the
        // clip repeat, and the isPlaying check avoids calling start a second time.
        binding.kraiVideoView.setOnPreparedListener { mediaPlayer: MediaPlayer? ->
            mediaPlayer?.isLooping = true
            if(!binding.kraiVideoView.isPlaying) binding.kraiVideoView.start() }
    }


    companion object {
        /**
         * Log tag used for the missing-media error in bind.
         */
        private const val TAG = "KickrBikeAssemblyItemViewHolder"
    }
}

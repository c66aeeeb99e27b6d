/*
 * Binds one row of the downloaded-workouts list: a date and time title, a line with the duration
 * and optional average heart rate, and an icon. The icon's image, visibility, opacity and click
 * handling depend on whether the workout is already stored, whether it is being added, and whether
 * the processor allows a manual download.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrDeviceFreeWorkoutsItemBinding

import java.text.SimpleDateFormat
import java.util.Locale

internal class ItemViewHolder(val binding: TickrDeviceFreeWorkoutsItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        downloadProcessor: StdActivityDownloadProcessor,
        item: Item,
        isAdded: Boolean = false,
        onClick: (Item) -> Unit,
    ) {
        // 3 is the short date style
        val date = item.summary.startTime.format(3, null)
        // The time uses a fixed US 12-hour pattern regardless of the device locale.
        val time = item.summary.startTime.format(SimpleDateFormat("hh:mm a", Locale.US))
        binding.tdfwiTitle.text = itemView.context.getString(R.string.activity_download_title_date_time, date, time)

        val duration = item.summary.duration.format(null, "[H]:[mm]", "[H]:[mm]:[ss]", "[mm]:[ss]", "[mm]:[ss]")
        // Heart rate is truncated to whole beats per minute, so 72.9 shows as 72; without an
        // average, only the duration is shown.
        val hr = item.summary.avgHeartrate?.let {
            "${it.asEventsPerMinute().toInt()} " + itemView.context.getString(R.string.unit_bpm)
        }
        if (hr == null) {
            binding.tdfwiDesc.text = duration
        } else {
            // The same two-part string resource that joins date and time in the title here joins
            // duration and heart rate.
            binding.tdfwiDesc.text = itemView.context.getString(R.string.activity_download_title_date_time, duration, hr)
        }

        val canManualDownloadActivity = downloadProcessor.canManualDownloadActivity(item.summary)

        // A kept workout shows the disclosure icon. This branch clears the click listener.
        if (item.workout != null && !item.workout!!.isDeleted) {
            itemView.setOnClickListener(null)
            binding.tdfwiIcon.setImageResource(R.drawable.ic_detail_disclosure_indicator)
            binding.tdfwiIcon.visibility = View.VISIBLE
            binding.tdfwiProgress.visibility = View.GONE
        } else {
            // While the item is being added, the progress indicator takes the icon's place.
            if (isAdded) {
                binding.tdfwiIcon.visibility = View.GONE
                binding.tdfwiProgress.visibility = View.VISIBLE
            } else {
                binding.tdfwiIcon.setImageResource(R.drawable.ic_cloud_download_blue)
                binding.tdfwiIcon.visibility = View.VISIBLE
                binding.tdfwiProgress.visibility = View.GONE
            }
            if (canManualDownloadActivity) {
                itemView.setOnClickListener {
                    onClick(item)
                }
            } else {
                itemView.setOnClickListener(null)
            }
        }

        // Opacity is applied after every branch, so a stored workout that cannot be downloaded
        // manually is also dimmed to a quarter.
        if (canManualDownloadActivity) {
            binding.tdfwiIcon.alpha = 1f
        } else {
            binding.tdfwiIcon.alpha = 0.25f
        }
    }
}

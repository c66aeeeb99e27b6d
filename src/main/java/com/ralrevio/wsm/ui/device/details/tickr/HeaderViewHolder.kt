/*
 * Fills the header row of the downloaded-workouts list from the sensor's connection state and the
 * download processor. When connected, it writes a sync status line and shows the offline section,
 * with a progress indicator while the list has no items. When disconnected, it writes a
 * not-connected line and hides that section.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrDeviceFreeWorkoutsHeaderBinding

internal class HeaderViewHolder(val binding: TickrDeviceFreeWorkoutsHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(stdSensor: StdSensor, downloadProcessor: StdActivityDownloadProcessor, itemCount: Int) {
        if (stdSensor.connectionState.isConnected) {
            val lastSyncTime = downloadProcessor.lastSyncTime
            // Order matters: an ongoing transfer takes precedence over the stored sync time, and a
            // lastSyncTime of -1 selects the never-synced text.
            val desc: String = if (downloadProcessor.isTransferInProgress(true)) {
                itemView.context.getString(R.string.activity_download_syncing, stdSensor.displayName)
            } else if (lastSyncTime == -1L) {
                itemView.context.getString(R.string.activity_download_never_synced, stdSensor.displayName)
            } else {
                // Integer division truncates each unit and the coarsest nonzero one is reported.
                // For example, 9,000,000 ms gives 150 minutes, 2 hours and 0 days, so the hours
                // plural with 2 is used.
                val diffMs = TimeInstant.nowMs() - lastSyncTime
                val diffMins = (diffMs / 60000).toInt()
                val diffHours = diffMins / 60
                val diffDays = diffHours / 24
                if (diffDays > 0 || diffHours > 0 || diffMins > 0) {
                    val diffStr: String
                    if (diffDays > 0) {
                        diffStr = itemView.context.resources.getQuantityString(R.plurals.activity_download_synced_days_ago, diffDays, diffDays)
                    } else if (diffHours > 0) {
                        diffStr = itemView.context.resources.getQuantityString(R.plurals.activity_download_synced_hours_ago, diffHours, diffHours)
                    } else {
                        diffStr = itemView.context.resources.getQuantityString(R.plurals.activity_download_synced_mins_ago, diffMins, diffMins)
                    }
                    itemView.context.getString(R.string.activity_download_synced_, stdSensor.displayName, diffStr)
                } else {
                    itemView.context.getString(R.string.activity_download_just_synced, stdSensor.displayName)
                }
            }
            binding.tdfwhDesc.text = desc
            // Every branch sets all four visibilities because holders are recycled and would
            // otherwise keep the state from a previous bind.
            binding.tdfwhOfflineDiv1.visibility = View.VISIBLE
            binding.tdfwhOfflineHeader.visibility = View.VISIBLE
            binding.tdfwhOfflineDiv2.visibility = View.VISIBLE
            if (itemCount < 1) {
                binding.tdfwhOfflineProgress.visibility = View.VISIBLE
            } else {
                binding.tdfwhOfflineProgress.visibility = View.GONE
            }
        } else {
            binding.tdfwhDesc.text = itemView.context.getString(R.string.activity_download_not_connected, stdSensor.displayName)
            binding.tdfwhOfflineDiv1.visibility = View.GONE
            binding.tdfwhOfflineHeader.visibility = View.GONE
            binding.tdfwhOfflineDiv2.visibility = View.GONE
            binding.tdfwhOfflineProgress.visibility = View.GONE
        }
    }
}

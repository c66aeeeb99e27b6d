/*
 * Lists workouts in a RecyclerView, with a header row at position 0 followed by one row per item.
 * Each bind first looks up the sensor's activity download processor and passes it to the holder.
 * Tapping an item either undeletes its deleted workout or starts a manual download. A started
 * download records the item's summary so later binds can show that row as requested, and either
 * action then calls onRefresh. refreshItems swaps the list and redraws everything, and
 * clearRequestedSummaries forgets past requests.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.ActivityDownload
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.databinding.TickrDeviceFreeWorkoutsHeaderBinding
import com.ralrevio.wsm.databinding.TickrDeviceFreeWorkoutsItemBinding

class Tickr2DeviceFreeWorkoutsAdapter(
    private val stdSensor: StdSensor,
    private var items: List<Item>,
    private var onRefresh: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "Tickr2DeviceFreeWorkoutsAdapter"
    }

    /**
     * Summaries already sent for manual download; each item bind is told whether its summary is in
     * here, and the list is only emptied by clearRequestedSummaries.
     */
    private val requestedSummaries = mutableListOf<ActivityDownload.ActivitySummary>()

    // One extra row for the header
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(index: Int): Int {
        // Type 0 is the header at position 0, and every later position is type 1, an item.
        return if (index == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            return HeaderViewHolder(
                TickrDeviceFreeWorkoutsHeaderBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }
        return ItemViewHolder(
            TickrDeviceFreeWorkoutsItemBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val processor = stdSensor.getProcessor(StdActivityDownloadProcessor::class.java)
        // Without a download processor the holder is left unbound, for the header and items alike.
        if (processor == null) {
            Log.e(TAG, "onItemPopulate download processor is null")
            return
        }
        if (holder is HeaderViewHolder) {
            holder.bind(stdSensor, processor, items.size)
        } else if (holder is ItemViewHolder) {
            // Positions are shifted by one for the header, so position 3 shows items[2].
            val item = items[position - 1]
            holder.bind(
                processor,
                item,
                requestedSummaries.contains(item.summary)
            ) {
                // A deleted workout is restored rather than downloaded again; otherwise the
                // summary is marked requested before the download call.
                if (it.workout != null && it.workout!!.isDeleted) {
                    it.workout!!.undelete(true, TAG)
                } else {
                    requestedSummaries.add(it.summary)
                    processor.manualDownloadActivity(it.summary)
                }
                // Runs after either branch, so the owner can reload the items.
                onRefresh()
            }
        }
    }

    fun refreshItems(items: List<Item>) {
        this.items = items
        // The whole list is redrawn because no per-row changes are computed.
        notifyDataSetChanged()
    }

    fun clearRequestedSummaries() {
        requestedSummaries.clear()
    }

}

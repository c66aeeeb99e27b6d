/*
 * Lays out a list of up to two sections, saved sensors then unsaved sensors, each led by a header
 * row. Each section appears only when its list of sensor ids is non-empty. getItemCount and
 * getItemViewType map a flat adapter position onto a section, and onBindViewHolder converts the
 * position back into an index in that section's list. Sensor details come from StdSensorManager by
 * id, and a tap reports the sensor id through onClick. refreshSensors swaps both lists and redraws
 * everything.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceSearchItemHeaderBinding
import com.ralrevio.wsm.ui.view.UIDeviceSearchItem

/**
 * Both lists hold sensor ids, not positions, and the saved list is always drawn first.
 */
class DeviceSearchAdapter(
    private var savedSensors: List<Int> = ArrayList(),
    private var unsavedSensors: List<Int> = ArrayList(),
    private val onClick: (sensorId: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_SAVED_HEADER = 1
        private const val VIEW_TYPE_SAVED = 2
        private const val VIEW_TYPE_UNSAVED_HEADER = 3
        private const val VIEW_TYPE_UNSAVED = 4
    }

    /**
     * Each non-empty list adds one header row. For example, saved [a, b] and unsaved [c] give 2 +
     * 1 + 2 = 5 rows, and two empty lists give no rows at all, not even headers.
     */
    override fun getItemCount(): Int {
        // 2 headers plus list sizes
        return if(savedSensors.isNotEmpty() && unsavedSensors.isNotEmpty())
            savedSensors.size + unsavedSensors.size + 2
        else if(savedSensors.isNotEmpty())
            savedSensors.size + 1
        else if(unsavedSensors.isNotEmpty())
            unsavedSensors.size + 1
        else
            0
    }

    /**
     * With saved [a, b] and unsaved [c], position 0 is the saved header, 1 and 2 are saved rows, 3
     * is the unsaved header and 4 is the unsaved row. With no saved sensors, position 0 is the
     * unsaved header and every later position is an unsaved row.
     */
    override fun getItemViewType(position: Int): Int {
        val hasSaved = savedSensors.isNotEmpty()
        return when {
            position == 0 -> if(hasSaved) VIEW_TYPE_SAVED_HEADER else VIEW_TYPE_UNSAVED_HEADER
            hasSaved && position < savedSensors.size + 1 -> VIEW_TYPE_SAVED
            hasSaved && position == savedSensors.size + 1 -> VIEW_TYPE_UNSAVED_HEADER
            position >= savedSensors.size + 1 -> VIEW_TYPE_UNSAVED
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_SAVED_HEADER -> {
                DsHeaderViewHolder(
                    DeviceSearchItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
                        // hide spacer on saved header
                        dsihSpacer.visibility = View.GONE
                    })
            }
            VIEW_TYPE_SAVED -> DeviceSearchItemViewHolder(UIDeviceSearchItem(parent.context))
            VIEW_TYPE_UNSAVED_HEADER -> {
                DsHeaderViewHolder(
                    DeviceSearchItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
                        // The spacer separates the unsaved header from a saved section above it,
                        // so it is shown only when that section exists.
                        dsihSpacer.visibility = if (savedSensors.isNotEmpty()) View.VISIBLE else View.GONE
                    })
            }
            VIEW_TYPE_UNSAVED -> DeviceSearchItemViewHolder(UIDeviceSearchItem(parent.context))
            else -> {
                val emptyView = View(parent.context)
                DsEmptyViewHolder(emptyView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            VIEW_TYPE_SAVED_HEADER -> (holder as DsHeaderViewHolder).bind(R.string.SAVED_SENSORS)  // saved sensors header
            VIEW_TYPE_SAVED -> {
                // Position 0 is the saved header, so saved rows are offset by one.
                val sensor = StdSensorManager.get().getSensor(savedSensors[position - 1])
                ((holder as DeviceSearchItemViewHolder).itemView as UIDeviceSearchItem).refreshView(sensor)
                // The click reports the sensor id at the list index, not the adapter position.
                holder.itemView.setOnClickListener {
                    onClick.invoke(savedSensors[position-1])
                }
            }
            VIEW_TYPE_UNSAVED_HEADER -> (holder as DsHeaderViewHolder).bind(R.string.UNSAVED_SENSORS)   // unsaved sensors header
            VIEW_TYPE_UNSAVED -> {
                // Subtract the unsaved header, then the saved header and saved rows if present.
                // With saved [a, b] and unsaved [c], position 4 gives 4 - 1 - 3 = 0, which is c.
                var adjustedPosition = position - 1

                if (savedSensors.isNotEmpty()) {
                    adjustedPosition -= (1 + savedSensors.size)
                }

                val sensor = StdSensorManager.get().getSensor(unsavedSensors[adjustedPosition])
                ((holder as DeviceSearchItemViewHolder).itemView as UIDeviceSearchItem).refreshView(sensor)
                holder.itemView.setOnClickListener {
                    onClick.invoke(unsavedSensors[adjustedPosition])
                }
            }
        }
    }

    /**
     * Both lists are replaced together, and omitted arguments become empty lists.
     * notifyDataSetChanged redraws every row because the section boundaries may move.
     */
    fun refreshSensors(savedSensors: List<Int> = ArrayList(), unsavedSensors: List<Int> = ArrayList()) {
        this.savedSensors = savedSensors
        this.unsavedSensors = unsavedSensors
        notifyDataSetChanged()
    }
}

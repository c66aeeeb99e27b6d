/*
 * Lays out sensor ids in a RecyclerView as two optional sections, saved then unsaved, each led by
 * a header row that exists only when its list is non-empty. getItemCount and getItemViewType
 * derive the flat layout from the two list sizes, and onBindViewHolder maps a position back to a
 * list index, looks the sensor up through StdSensorManager and sends taps to onClick.
 * refreshSensors replaces both lists and rebinds every row.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceSearchItemHeaderBinding
import com.ralrevio.wsm.ui.view.UISearchingOtherDeviceItem

/**
 * Both lists hold sensor ids, and onClick receives the id of the tapped row, not its position.
 */
class SearchingOtherDevicesAdapter(
    private var savedSensors: List<Int> = listOf(),
    private var unsavedSensors: List<Int> = listOf(),
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any view type other than these four gets an empty placeholder view in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_SAVED_HEADER = 1
        private const val VIEW_TYPE_SAVED = 2
        private const val VIEW_TYPE_UNSAVED_HEADER = 3
        private const val VIEW_TYPE_UNSAVED = 4
    }

    /**
     * The count is one row per sensor plus one header per non-empty section, so 2 saved and 3
     * unsaved give 7 rows, and two empty lists give 0.
     */
    override fun getItemCount(): Int {
        var count = savedSensors.size + unsavedSensors.size
        if (savedSensors.isNotEmpty()) count += 1
        if (unsavedSensors.isNotEmpty()) count += 1
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Without saved sensors the list starts directly with the unsaved header
        if (savedSensors.isEmpty()) {
            return if (position == 0) VIEW_TYPE_UNSAVED_HEADER else VIEW_TYPE_UNSAVED
        }
        // With 2 saved sensors, position 0 is the saved header, 1 and 2 are saved rows, 3 is the
        // unsaved header and 4 onward are unsaved rows.
        return when {
            position == 0 -> VIEW_TYPE_SAVED_HEADER
            position <= savedSensors.size -> VIEW_TYPE_SAVED

            position == savedSensors.size + 1 -> VIEW_TYPE_UNSAVED_HEADER

            else -> VIEW_TYPE_UNSAVED
        }
    }


    /**
     * Both headers share one binding layout and both device types share one custom view, and
     * onBindViewHolder fills in the title or the sensor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SAVED_HEADER -> SodaHeaderViewHolder(
                DeviceSearchItemHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            VIEW_TYPE_SAVED -> DeviceSearchItemViewHolder(UISearchingOtherDeviceItem(parent.context))

            VIEW_TYPE_UNSAVED_HEADER -> SodaHeaderViewHolder(
                DeviceSearchItemHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            VIEW_TYPE_UNSAVED -> DeviceSearchItemViewHolder(UISearchingOtherDeviceItem(parent.context))

            else -> SodaEmptyViewHolder(View(parent.context))
        }
    }


    /**
     * The view type is recomputed from the position, so the casts below rely on onCreateViewHolder
     * having built the holder for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            VIEW_TYPE_SAVED_HEADER -> {
                (holder as SodaHeaderViewHolder).bind(R.string.SAVED_SENSORS)
            }

            VIEW_TYPE_SAVED -> {
                // The saved header sits at position 0, so the first saved row at position 1 maps
                // to index 0.
                val pairedSensor =StdSensorManager.get().getSensor(savedSensors[position - 1])
                val viewHolder = (holder as DeviceSearchItemViewHolder).itemView as UISearchingOtherDeviceItem
                viewHolder.refreshView(pairedSensor)
                holder.itemView.setOnClickListener {
                    onClick(savedSensors[position - 1])
                }
            }

            VIEW_TYPE_UNSAVED_HEADER -> {
                (holder as SodaHeaderViewHolder).bind(R.string.UNSAVED_SENSORS)
            }

            VIEW_TYPE_UNSAVED -> {
                // Skip the saved section (items plus its header) and the unsaved header
                val space = if (savedSensors.isNotEmpty()) 1 else 0
                val headerUi = 1
                // With 2 saved sensors, position 4 gives addTo = 4 - 3 = 1, and subtracting the
                // unsaved header gives index 0. With no saved sensors, position 1 gives the same
                // index.
                val addTo = position - (savedSensors.size + space)
                val unSavedSensor = StdSensorManager.get().getSensor(unsavedSensors[addTo-headerUi])
                val viewHolder = (holder as DeviceSearchItemViewHolder).itemView as UISearchingOtherDeviceItem
                viewHolder.refreshView(unSavedSensor)

                holder.itemView.setOnClickListener {
                    onClick(unsavedSensors[addTo-headerUi])
                }
            }
        }
    }

    /**
     * Both arguments default to empty lists, so a call without arguments clears the adapter.
     */
    fun refreshSensors(
        savedSensors: List<Int> = listOf(),
        unsavedSensors: List<Int> = listOf(),
    ) {
        this.savedSensors = savedSensors
        this.unsavedSensors = unsavedSensors
        notifyDataSetChanged()
    }
}

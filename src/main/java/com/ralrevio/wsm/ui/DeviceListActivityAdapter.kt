/*
 * Feeds the device RecyclerView with a header at position 0 followed by one row per saved sensor,
 * so position p shows savedSensors[p - 1]. The header's add button and each sensor row call back
 * into the owning screen through the two lambdas. refreshSensors swaps the list and forces a full
 * rebind.
 */
package com.ralrevio.wsm.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.wsm.databinding.DeviceListActivityItemHeaderBinding
import com.ralrevio.wsm.ui.view.UIDeviceSearchItem

internal class DeviceListActivityAdapter(
    private var savedSensors: List<ConnectionParamsSet> = mutableListOf<ConnectionParamsSet>(),
    private val onAddNewSensor: () -> Unit,
    private val onClick: (ConnectionParamsSet) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_SENSOR = 2
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_SENSOR

    /**
     * Both branches give size + 1. An empty list shows only the header (1), and three sensors give
     * 4.
     */
    override fun getItemCount(): Int = if(savedSensors.isEmpty()) 1 else savedSensors.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val binding = DeviceListActivityItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DeviceListItemHeaderViewHolder(binding)
            }
            VIEW_TYPE_SENSOR -> {
                val searchItem = UIDeviceSearchItem(parent.context)
                DeviceListItemViewHolder(searchItem)
            }
            else -> {
                val view = View(parent.context)
                DeviceListItemEmptyViewHolder(view)
            }
        }
    }

    /**
     * Listeners are set on every bind. A sensor row's listener uses the position it was bound at,
     * which stays correct because refreshSensors rebinds all rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is DeviceListItemHeaderViewHolder -> {
                holder.binding.maihAdd.setOnClickListener {
                    onAddNewSensor()
                }
            }
            is DeviceListItemViewHolder -> {
                (holder.itemView as UIDeviceSearchItem).refreshView(savedSensors[position-1])
                holder.itemView.setOnClickListener {
                    onClick(savedSensors[position-1])
                }
            }
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    fun refreshSensors(savedSensors: List<ConnectionParamsSet> = mutableListOf<ConnectionParamsSet>()) {
        this.savedSensors = savedSensors
        notifyDataSetChanged()
    }
}

/*
 * Shows a RecyclerView list of a header row and one checkbox row per bike type. A row is checked
 * when its type is the one the sensor's StdKickrAdvancedProcessor currently reports. Tapping a row
 * opens a confirmation dialog. Confirming writes the new bike type and a 0.0 target tilt to the
 * processor, then calls onBikeSizeChanged. Cancelling rebinds the row so its checkbox again
 * matches the processor. The whole list is swapped out through refreshItems.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.support.kickr.StdKickrClimbBikeType
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeSizeActivityHeaderBinding
import com.ralrevio.wsm.ui.view.UIItemActionCheckbox

internal class Adapter(private val stdSensor: StdSensor, items: List<Item>, private val onBikeSizeChanged: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Item> = items

    // Adapter overrides ......................................................

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View type 1 comes from BikeSizeItem; any other type, including HeaderItem's 0, gets the
        // inflated header layout.
        if (viewType == 1) {
            val checkbox = UIItemActionCheckbox(parent.context)
            checkbox.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return StdRecyclerView.StdRecyclerViewHolder<View>(checkbox, null)
        } else {
            return HeaderViewHolder(KickrBikeSizeActivityHeaderBinding.inflate(LayoutInflater.from(parent.context),parent,false))
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Header rows need no binding; only type 1 rows read the processor.
        when (getItemViewType(position)) {
            1 -> {
                val bzHolder = holder.itemView as UIItemActionCheckbox
                val bikeSizeItem = item as BikeSizeItem

                val processor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                // With no processor on the sensor, every bike size row is shown unchecked.
                if (processor != null) {
                    bzHolder.setCheckedNoCallback(bikeSizeItem.type == processor.bikeType)
                } else {
                    bzHolder.setCheckedNoCallback(false)
                }

                bzHolder.setTitle(bikeSizeItem.type.nameId)

                // The listener keeps the position and type from this bind, and a new one is set on
                // every bind of a recycled row.
                bzHolder.setOnCheckedChangeListener { _,_ ->
                    onBikeSizeChecked(holder.itemView.context, bikeSizeItem.type, position)
                }

            }
        }
    }

    // Specifics ..............................................................

    fun refreshItems(items: List<Item>) {
        this.items = items
        // Rebinding every row also re-reads the processor's bike type, so the checkmarks follow
        // the new data.
        notifyDataSetChanged()
    }

    private fun onBikeSizeChecked(context: Context, type: StdKickrClimbBikeType, position: Int) {
        UserRequest.confirm(context, 0, R.string.climb_alert_reset_title, R.string.climb_alert_reset_desc, R.string.climb_alert_reset_move, R.string.climb_alert_reset_cancel, object : UserRequest.ConfirmationListener() {

            override fun onConfirmation() {
                // If the processor is gone by the time the user confirms, nothing is written and
                // onBikeSizeChanged is not called.
                val stdKickrSetTiltResistanceProcessor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) ?: return
                stdKickrSetTiltResistanceProcessor.setBikeType(type)
                // The target tilt is set to 0.0 only after the new bike type has been written.
                stdKickrSetTiltResistanceProcessor.setTargetTilt(0.0)

                onBikeSizeChanged()
            }

            override fun onNegative() {
                // Rebinding this row resets its checkbox from the processor's bike type, which
                // undoes the tap the user cancelled.
                notifyItemChanged(position)
            }
        })
    }
}

/*
 * Shows wheel circumference choices as a header row, with a free-entry field and a help button,
 * followed by standard wheel size rows. Each bind reads the sensor's stored circumference from
 * StdCfgManager, writes it into the header field and ticks the standard row that matches it. New
 * values from the field or from a row tap go out through onSetWheelCircumference, and the adapter
 * keeps no copy of its own. Every rebind therefore reflects whatever the config holds at that
 * moment.
 */
package com.ralrevio.wsm.ui.device.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.util.Convert
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.databinding.WheelCircumferenceActivityHeaderViewBinding
import com.ralrevio.wsm.databinding.WheelCircumferenceActivityItemViewBinding
import com.ralrevio.wsm.util.Screen
import java.text.DecimalFormat

/**
 * items is replaced as a whole by refreshItems, and each Item's viewType picks its row layout.
 */
internal class Adapter(
        private val stdSensor: StdSensor,
        private var items: List<Item>,
        private val onHelp: () -> Unit,
        private val onSetWheelCircumference: (Double?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Unknown view types get a bare placeholder view, which onBindViewHolder then leaves alone
     * through its else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 is the header, 1 is a wheel size row
        when (viewType) {
            0 -> {
                val binding = WheelCircumferenceActivityHeaderViewBinding
                        .inflate(LayoutInflater.from(parent.context), parent, false)
                return HeaderViewHolder(binding)
            }
            1 -> {
                val binding = WheelCircumferenceActivityItemViewBinding
                        .inflate(LayoutInflater.from(parent.context), parent, false)
                return ItemViewHolder(binding)
            }
            else -> return StdRecyclerView.StdRecyclerViewHolder(View(parent.context), null)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // This is read again on every bind, so after the config changes, a full refresh moves the
        // checkmark and updates the header text.
        val sensorWheelCircM = StdCfgManager.get()
                .getSensorWheelCircM(null, stdSensor.sensorId, stdSensor.productType)

        when (holder) {
            is HeaderViewHolder -> {
                holder.binding.wcahvHelp.setOnClickListener { onHelp() }

                // The field is overwritten on each bind, so text the user typed but did not submit
                // is lost when the header is rebound.
                holder.binding.wcahvEditText.setText(formatDF3(sensorWheelCircM))
                holder.binding.wcahvEditText.setOnEditorActionListener { v, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The parse result may be null, and it goes to the callback unchanged.
                        val newWheelCircM = Convert.parseCircumferenceMFromStr(
                                (v as EditText).text.toString())
                        Screen.hideKeyboard(v)
                        onSetWheelCircumference.invoke(newWheelCircM)
                        true
                    } else {
                        false
                    }
                }
            }
            is ItemViewHolder -> {
                // This throws ClassCastException if an item with viewType 1 is not a
                // StandardWheelSizeItem.
                item as StandardWheelSizeItem
                holder.binding.wcaivCircumference.text =
                        "%.2fm".format(LocaleUtils.getDefault(), item.circumferenceM)

                holder.binding.wcaivDescription.text = item.description
                holder.binding.wcaivDescriptionIso.text = item.descriptionISO

                // A stored 2.009 m also matches the 2.01 m entry
                if (sensorWheelCircM == item.circumferenceM ||
                    (sensorWheelCircM == 2.009 && item.circumferenceM == 2.01)) {
                    holder.binding.wcaivCheckmark.visibility = View.VISIBLE
                } else {
                    holder.binding.wcaivCheckmark.visibility = View.INVISIBLE
                }

                holder.itemView.setOnClickListener {
                    onSetWheelCircumference.invoke(item.circumferenceM)
                    // This rebinds every row, but the checkmark moves only if the callback has
                    // already stored the new value before the rebind reads it again.
                    notifyDataSetChanged()
                }
            }
            else -> Unit
        }
    }

    fun refreshItems(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The shared DecimalFormat is not thread-safe, so calls lock on it, and 2.1 comes out as
     * "2.100" with the default locale's decimal separator.
     */
    private fun formatDF3(tilt: Double): String {
        synchronized(DF3) {
            return DF3.format(tilt)
        }
    }

    companion object {
        /**
         * The pattern keeps at least one integer digit and exactly three decimals, so 0.5 gives
         * "0.500".
         */
        private val DF3 = DecimalFormat("0.000")
    }
}

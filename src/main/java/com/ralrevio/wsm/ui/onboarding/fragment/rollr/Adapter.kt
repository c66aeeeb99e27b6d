/*
 * Shows a fixed four-row list in which each row's view type equals its position. Row 0 inflates
 * the header layout and is never bound. Rows 1 to 3 share one item layout, and their icon, title
 * and click callback are all picked from that view type. Each option row triggers one constructor
 * callback, so the hosting screen decides what each choice does.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrRollrChoosePowerMeterHeaderItemBinding
import com.ralrevio.wsm.databinding.KickrRollrChoosePowerMeterItemBinding

/**
 * Adapter for the kickr rollr power meter selection views. The first item is header and subsequent
 * items correspond to different power meter options the user can select.
 */
internal class Adapter(
    private val onPowrLinkClicked: () -> Unit,
    private val onPowerMeterClicked: () -> Unit,
    private val onNoPowerMeterClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            val binding = KickrRollrChoosePowerMeterHeaderItemBinding.inflate(inflater, parent, false)

            HeaderViewHolder(binding)
        } else {
            val binding = KickrRollrChoosePowerMeterItemBinding.inflate(inflater, parent, false)

            ItemViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header is skipped here, so the cast below only ever sees holders created for types 1
        // to 3.
        if (getItemViewType(position) > 0) {
            val vh = holder as ItemViewHolder

            when (getItemViewType(position)) {
                1 -> {
                    // Only this option shows the icon; options 2 and 3 hide it with GONE, which
                    // also removes the space it takes.
                    vh.binding.krcpmiIcon.visibility = View.VISIBLE
                    vh.binding.krcpmiTitle.setText(R.string.I_purchased_the_POWRLINK_ZERO_Bundle)
                }
                2 -> {
                    vh.binding.krcpmiIcon.visibility = View.GONE
                    vh.binding.krcpmiTitle.setText(R.string.I_have_my_own_power_meter)
                }
                3 -> {
                    vh.binding.krcpmiIcon.visibility = View.GONE
                    vh.binding.krcpmiTitle.setText(R.string.I_dont_have_a_power_meter)
                }
            }

            // The listener is set again on every bind. It maps the captured position back to a
            // callback through the view type, for example position 2 calls onPowerMeterClicked.
            vh.binding.root.setOnClickListener {
                when (getItemViewType(position)) {
                    1 -> onPowrLinkClicked.invoke()
                    2 -> onPowerMeterClicked.invoke()
                    3 -> onNoPowerMeterClicked.invoke()
                }
            }
        }
    }

    /**
     * This count is the three options plus the header. Adding an option means changing this count
     * and both when blocks above together.
     */
    override fun getItemCount(): Int {
        // Total number of options, first entry is the header.
        return 4
    }

    override fun getItemViewType(position: Int): Int = position
}

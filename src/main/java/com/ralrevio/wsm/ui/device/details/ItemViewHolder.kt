package com.ralrevio.wsm.ui.device.details

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.WheelCircumferenceActivityItemViewBinding

/**
 * A standard wheel size row of the wheel circumference list.
 */
internal class ItemViewHolder(val binding: WheelCircumferenceActivityItemViewBinding) : RecyclerView.ViewHolder(binding.root)

package com.ralrevio.wsm.ui.device.details

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.WheelCircumferenceActivityHeaderViewBinding

/**
 * Header row of the wheel circumference list: the editable circumference and the help button.
 */
internal class HeaderViewHolder(val binding: WheelCircumferenceActivityHeaderViewBinding) : RecyclerView.ViewHolder(binding.root)

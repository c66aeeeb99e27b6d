package com.ralrevio.wsm.ui

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.DeviceListActivityItemHeaderBinding

/**
 * Header row of the device list, with its add button.
 */
internal class DeviceListItemHeaderViewHolder(val binding: DeviceListActivityItemHeaderBinding) : RecyclerView.ViewHolder(binding.root)

package com.ralrevio.wsm.ui.device.details.kickrbike

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.KickrBikeSizeActivityHeaderBinding

/**
 * Header row of the bike size list.
 */
internal class HeaderViewHolder(val binding: KickrBikeSizeActivityHeaderBinding) : RecyclerView.ViewHolder(binding.root)

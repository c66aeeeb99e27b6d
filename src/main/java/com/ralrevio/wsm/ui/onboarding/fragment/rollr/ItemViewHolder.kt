package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.KickrRollrChoosePowerMeterItemBinding

/**
 * One power meter option row of the KICKR ROLLR power meter choice list. Adapter sets its icon,
 * title and click listener from the row's position.
 */
internal class ItemViewHolder(val binding: KickrRollrChoosePowerMeterItemBinding) :
    RecyclerView.ViewHolder(binding.root)

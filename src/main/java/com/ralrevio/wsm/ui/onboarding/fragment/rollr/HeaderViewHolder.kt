package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.KickrRollrChoosePowerMeterHeaderItemBinding

/**
 * Header row of the KICKR ROLLR power meter choice list; its layout holds the fixed header text.
 */
internal class HeaderViewHolder(val binding: KickrRollrChoosePowerMeterHeaderItemBinding) :
    RecyclerView.ViewHolder(binding.root)

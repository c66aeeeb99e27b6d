package com.ralrevio.wsm.ui.onboarding.fragment.devices

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.DeviceSearchItemHeaderBinding

/**
 * Section header of the "searching other devices" list (saved or unsaved sensors).
 */
internal class SodaHeaderViewHolder(val binding: DeviceSearchItemHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(@StringRes titleId: Int) {
        binding.dsihHeader.setTitle(titleId)
    }
}

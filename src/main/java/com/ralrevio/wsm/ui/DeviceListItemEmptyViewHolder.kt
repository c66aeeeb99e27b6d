package com.ralrevio.wsm.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Generic item
 */
internal class DeviceListItemEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

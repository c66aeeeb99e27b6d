package com.ralrevio.wsm.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sensor item
 */
internal class DeviceListItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

/*
 * Wraps a single row view as given, adding no fields or binding.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SearchingOtherDevicesItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

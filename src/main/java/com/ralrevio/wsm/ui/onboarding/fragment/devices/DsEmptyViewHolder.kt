/*
 * Holds the blank View used for unrecognised adapter view types.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class DsEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

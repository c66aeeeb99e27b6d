package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a view as given for use inside this module, adding no fields.
 */
internal class SodaEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

/*
 * Holds a sensor row; the adapter binds it through itemView.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DeviceSearchItemViewHolder(view : View) :  RecyclerView.ViewHolder(view) {

}

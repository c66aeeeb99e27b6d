/*
 * Holds a UIHealthCheckDetailView as the RecyclerView row for the error notice item.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.ui.view.UIHealthCheckDetailView

internal class BFErrorViewHolder(val view: UIHealthCheckDetailView) :
    RecyclerView.ViewHolder(view)

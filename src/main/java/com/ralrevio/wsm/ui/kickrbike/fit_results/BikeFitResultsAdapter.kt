/*
 * Supplies the bike fit results list to a RecyclerView, where each item's viewType picks the
 * holder. TYPE_BIKE_FIT gets a BikeFitResultViewHolder built with the adapter's profileId and
 * bikeDimensions, and TYPE_ERROR gets a fixed notice view. The error notice is filled once at
 * creation, so binding only touches fit rows.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.android.Screen
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitResultItemBinding
import com.ralrevio.wsm.ui.view.UIHealthCheckDetailView

class BikeFitResultsAdapter(
    private val items: List<BikeFitResultItem>,
    private val profileId: String,
    private val bikeDimensions: CruxKickrBikeDimensions
    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws for a position outside items, as any List index does.
     */
    fun getItem(position: Int): BikeFitResultItem = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BikeFitResultItem.TYPE_BIKE_FIT -> {
                BikeFitResultViewHolder(
                    BikeFitResultItemBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ), parent, false
                    ), profileId = profileId, bikeDimensions = bikeDimensions
                )
            }

            // The error view's title and text come from fixed strings and do not depend on the
            // item. It gets 16 of padding on the left, top and right and 8 at the bottom, each
            // converted by Screen.dpToPx.
            BikeFitResultItem.TYPE_ERROR -> BFErrorViewHolder(
                UIHealthCheckDetailView(parent.context)
                    .apply {
                        refreshView(
                            parent.context.resources.getString(R.string.bike_fit_error_title),
                            parent.context.resources.getString(R.string.fit_error_notice_description),
                            null, null, null, null
                        )

                        val padding = Screen.dpToPx(parent.context, 16)
                        setPadding(
                            padding,
                            padding,
                            padding,
                            Screen.dpToPx(parent.context, 8)
                        )
                    }
            )

            else -> StdRecyclerView.StdRecyclerViewHolder(View(parent.context))
        }
    }

    /**
     * Error holders need nothing per position. A placeholder holder from an unknown view type
     * matches neither case and is left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BFErrorViewHolder -> {
                // Nothing to populate
            }

            is BikeFitResultViewHolder -> {
                holder.bind(getItem(position))
                // Only the row at position 0 hides its top divider. This is set on each bind
                // because holders move between positions.
                holder.binding.bfriTopDivider.visibility = if (position == 0) View.GONE else View.VISIBLE
            }
        }
    }
}

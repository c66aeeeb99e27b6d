/*
 * Lists the KICKR bike profile configs from StdKickrBikeManager in a RecyclerView, one
 * KickrBikeProfileListItem per config, and reports the tapped profile id through onProfileClicked.
 * The list stays empty until refreshProfileCfgs runs. That method reloads and sorts the configs,
 * drops those without an id, shows or hides the RecyclerView, rebuilds the divider and then
 * notifies the adapter, so binding always reflects the last refresh.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.log.Log
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeProfileListItem

class DeviceDetailsConfigureFragmentProfileListAdapter(
    private val onProfileClicked: (String) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, filled only by refreshProfileCfgs. Every entry has a non-null id, which
     * onBindViewHolder relies on.
     */
    private val profileCfgs = mutableListOf<CruxKickrBikeProfileCfg>()

    // -------------------------------------------------------------------------------------------------

    override fun getItemCount() = profileCfgs.size

    // -------------------------------------------------------------------------------------------------

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val item = KickrBikeProfileListItem(context)
        // -2 is WRAP_CONTENT, so each row fills the width and takes the height of its content.
        item.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -2)
        return StdRecyclerView.StdRecyclerViewHolder(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val profileId = profileCfgs[position].id
        // The cast holds because onCreateViewHolder only ever creates KickrBikeProfileListItem
        // views.
        val kickrBikeProfileListItem = holder.itemView as KickrBikeProfileListItem
        kickrBikeProfileListItem.refreshView(profileId)
        // The listener is set again on every bind, so a recycled row reports the id of the profile
        // it now shows.
        kickrBikeProfileListItem.setOnClickListener {
            onProfileClicked(profileId)
        }
    }

    // -------------------------------------------------------------------------------------------------

    fun refreshProfileCfgs(
        context: Context,
        recyclerView: RecyclerView?,
    ) {
        recyclerView?.isNestedScrollingEnabled = false

        profileCfgs.clear()

        val kickrBikeProfileCfgs = StdKickrBikeManager.get().profileCfgs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Descending by the first character of the profile id
            kickrBikeProfileCfgs.sortWith { u, v ->
                if (u.id != null && v.id != null) {
                    // Subtracting u's first char from v's puts larger chars first: for u = "A…"
                    // and v = "C…" the result is 2, so "C…" sorts ahead. A null id compares equal
                    // to everything, and those configs are dropped below anyway.
                    v.id.toCharArray()[0] - u.id.toCharArray()[0]
                } else {
                    0
                }
            }
        }

        for (kickrBikeProfileCfg in kickrBikeProfileCfgs) {
            if (kickrBikeProfileCfg.id != null) {
                profileCfgs.add(kickrBikeProfileCfg)
            }
        }

        if (profileCfgs.size == 0) {
            recyclerView?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.VISIBLE
        }

        Log.v(TAG, "refreshView", profileCfgs.size, "profileIds")

        // Decorations are removed before a new divider is added, because the divider is built with
        // the current item count.
        val itemDecorationCount = recyclerView?.itemDecorationCount ?: 0
        if (itemDecorationCount > 0) {
            for (i in 0 until itemDecorationCount) {
                recyclerView?.removeItemDecorationAt(i)
            }
        }

        val drawable = ContextCompat.getDrawable(context, R.drawable.wf_divider)
        if (drawable != null) {
            val stdDividerItemDecorator = StdDividerItemDecorator(
                context, 1, drawable,
                profileCfgs.size, false, false,
            )
            stdDividerItemDecorator.setOnDrawOver(true)
            recyclerView?.addItemDecoration(stdDividerItemDecorator)
        }

        // The whole list may have been reordered or replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    // -------------------------------------------------------------------------------------------------

    companion object {

        private const val TAG = "DeviceDetailsConfigureFragmentProfileListAdapter"
    }
}

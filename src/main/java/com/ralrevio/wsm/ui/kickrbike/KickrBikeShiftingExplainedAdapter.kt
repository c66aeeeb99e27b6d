/*
 * Turns the activity's list of Item objects into RecyclerView rows. getItemViewType reads each
 * item's viewType, and onCreateViewHolder uses that value to build a header, shifting row, text,
 * divider or spacer view. onBindViewHolder then casts the item to its concrete class by the same
 * value. Each view type must match its item class or the cast fails.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.common.android.Screen
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeShiftingExplainedHeaderItemBinding
import com.ralrevio.wsm.databinding.KickrBikeShiftingExplainedTextItemBinding
import com.ralrevio.wsm.ui.view.UIItemHeader
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeShiftingExplainedItem

internal class KickrBikeShiftingExplainedAdapter(items: List<Item> = ArrayList<Item>()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a var so that refreshItems can swap in a new list. The list reference is stored as
     * passed.
     */
    private var items = items

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    // View types: 0 header, 1 shifting, 2 text, 3 divider, anything else spacer
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // The header and text layouts are inflated with attachToRoot false, because
            // RecyclerView attaches holder views itself.
            0 -> return StdRecyclerView.StdRecyclerViewHolder(KickrBikeShiftingExplainedHeaderItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false).root, null)
            1 -> return StdRecyclerView.StdRecyclerViewHolder(KickrBikeShiftingExplainedItem(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }, null)
            2 -> return StdRecyclerView.StdRecyclerViewHolder(
                KickrBikeShiftingExplainedTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root, null)
            // The divider is a full-width image whose height wraps the inset divider drawable.
            3 -> return StdRecyclerView.StdRecyclerViewHolder(AppCompatImageView(parent.context).apply {
                layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setImageResource(R.drawable.wf_divider_inset)
            }, null)
            else ->
                return StdRecyclerView.StdRecyclerViewHolder(View(parent.context).apply {
                    // Spacer height is 8 dp converted to pixels for the current density.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dpToPx(parent.context, 8))
                }, null)
        }
    }

    /**
     * Divider (3) and spacer views carry no data, so they have no branch here. The findViewById
     * with !! throws if the header layout lacks kbsehi_header.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item.viewType) {
            0 -> {
                val headerItem: HeaderItem = item as HeaderItem
                holder.itemView.findViewById<UIItemHeader>(R.id.kbsehi_header)!!.setTitle(headerItem.text)
            }
            // The text item layout's root view must be a TextView for this cast to succeed.
            2 -> {
                val textItem: TextItem = item as TextItem
                (holder.itemView as TextView).text = textItem.text
            }
            1 -> {
                val shiftingItem: ShiftingItem = item as ShiftingItem
                (holder.itemView as KickrBikeShiftingExplainedItem)
                    .refreshView(shiftingItem.leftImageRes,
                        shiftingItem.rightImageRes,
                        shiftingItem.topTextRes,
                        shiftingItem.midTextRes,
                        shiftingItem.lowTextRes)
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row without diffing.
     */
    fun refreshItems(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }
}

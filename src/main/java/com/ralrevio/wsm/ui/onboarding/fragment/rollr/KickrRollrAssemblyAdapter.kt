/*
 * Shows a fixed list of assembly items as rows of one layout and hands each row its item. The top
 * divider is shown on every row except the first, so dividers appear only between rows.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.KickrRollrAssemblyItemBinding

class KickrRollrAssemblyAdapter(private val items: List<KickrRollrAssemblyItem>) :
        RecyclerView.Adapter<KickrRollrAssemblyItemViewHolder>() {
    /**
     * Throws for a position outside the list; callers should only pass positions below
     * getItemCount.
     */
    fun getItem(position: Int): KickrRollrAssemblyItem = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KickrRollrAssemblyItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = KickrRollrAssemblyItemBinding.inflate(inflater, parent, false)

        return KickrRollrAssemblyItemViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: KickrRollrAssemblyItemViewHolder, position: Int) {
        holder.binding.kraiTopDivider.visibility = when {
            position > 0 -> View.VISIBLE
            else -> View.GONE
        }

        holder.bind(getItem(position))
    }
}

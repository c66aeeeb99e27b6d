/*
 * Shows a fixed list of assembly steps in a RecyclerView, inflating one item binding per row and
 * handing each step to the view holder's bind.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.KickrBikeAssemblyItemBinding

class KickrBikeAssemblyAdapter(private val mItems: List<KickrBikeAssemblyItem>)
    : RecyclerView.Adapter<KickrBikeAssemblyItemViewHolder>() {

    fun getItem(position: Int) = mItems[position]

    override fun getItemCount() = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KickrBikeAssemblyItemViewHolder {
        val binding = KickrBikeAssemblyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return KickrBikeAssemblyItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: KickrBikeAssemblyItemViewHolder, position: Int) {
        // Hides the top divider on the first row only, so dividers sit between steps: position 0
        // has none, and position 1 onward shows one.
        holder.binding.kbaiTopDivider.visibility = if (position > 0) View.VISIBLE else View.GONE
        holder.bind(getItem(position))
    }
}

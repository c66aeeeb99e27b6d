/*
 * Shows a list of product families beneath one fixed header row in a RecyclerView. Position 0 is
 * always the header, and every later position maps to items[position - 1]. getItemCount adds one
 * for the header, and getItemViewType decides which holder onCreateViewHolder builds and how
 * onBindViewHolder fills it. Header taps and item taps go back to the two callbacks given at
 * construction.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.wsm.databinding.ProductFamilyHeaderItemBinding
import com.ralrevio.wsm.databinding.ProductFamilyItemBinding
import com.ralrevio.wsm.model.ProductFamily

class ProductFamilyAdapter(
    private val headerStringResId: Int,
    private val items: List<ProductFamily>,
    private val onHeaderClick: () -> Unit,
    private val onItemClick: (ProductFamily) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private companion object {
        const val ITEM_TYPE_HEADER = 1
        const val ITEM_TYPE_PRODUCT = 2
    }

    /**
     * Indexes items directly with no header offset, so callers holding an adapter position must
     * pass position - 1, as onBindViewHolder does.
     */
    fun getItem(position: Int): ProductFamily {
        return items[position]
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty items list still reports a count of 1 and
        // shows the header.
        return items.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // Any view type other than ITEM_TYPE_HEADER gets a product holder, which matches the cast
        // made in onBindViewHolder.
        return if (viewType == ITEM_TYPE_HEADER) {
            val binding = ProductFamilyHeaderItemBinding.inflate(layoutInflater, parent, false)
            ProductFamilyHeaderViewHolder(binding)
        } else {
            val binding = ProductFamilyItemBinding.inflate(layoutInflater, parent, false)
            ProductFamilyViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_TYPE_HEADER) {
            (holder as ProductFamilyHeaderViewHolder).let {
                it.binding.pfhiText.setText(headerStringResId)
                // The listener is set again on every bind and ignores the position, because there
                // is only one header row.
                it.itemView.setOnClickListener {
                    onHeaderClick.invoke()
                }
            }
        } else if (getItemViewType(position) == ITEM_TYPE_PRODUCT) {
            (holder as ProductFamilyViewHolder).bind(getItem(position - 1)) {
                onItemClick.invoke(it)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_TYPE_HEADER
        } else {
            ITEM_TYPE_PRODUCT
        }
    }
}

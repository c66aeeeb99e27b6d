package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.ProductFamilyHeaderItemBinding

/**
 * Header row of the product family list.
 */
class ProductFamilyHeaderViewHolder(val binding: ProductFamilyHeaderItemBinding) :
    RecyclerView.ViewHolder(binding.root)

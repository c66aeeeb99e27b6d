/*
 * Fills one list row from a ProductFamily by showing its icon, title and description, and makes a
 * tap anywhere on the row pass that same family to the caller's onClick.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import androidx.recyclerview.widget.RecyclerView
import com.ralrevio.wsm.databinding.ProductFamilyItemBinding
import com.ralrevio.wsm.model.ProductFamily

class ProductFamilyViewHolder(private val binding: ProductFamilyItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
  fun bind(
    productFamily: ProductFamily,
    onClick: (productFamily: ProductFamily) -> Unit
  ) {
    with(binding) {
      pfiIcon.setImageResource(productFamily.icon)
      pfiTitle.setText(productFamily.title)
      pfiDesc.setText(productFamily.desc)
    }
    itemView.setOnClickListener { onClick(productFamily) }
  }
}

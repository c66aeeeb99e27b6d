/*
 * Adds bottom spacing to list items by checking, for each child, whether it is the adapter's last
 * item.
 */
package com.ralrevio.wsm.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spacing pixels below every item but the last, so items are separated and the list ends
 * without a trailing gap.
 */
class VerticalSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position: Int = parent.getChildAdapterPosition(view)
        // With 5 items the last index is 4, so positions 0 to 3 get spacing pixels below them and
        // position 4 gets none.
        val isLast: Boolean = (position == (parent.adapter?.itemCount ?: 0) - 1)
        if (!isLast) {
            outRect.bottom = spacing
        }
    }
}

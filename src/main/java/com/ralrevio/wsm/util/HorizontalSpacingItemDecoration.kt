/*
 * Sets only the left and right item offsets of a RecyclerView to space items horizontally. Without
 * startEndSpacing, every item gets spacing on its right. With it, the first item gets
 * startEndSpacing on its left and spacing on its right, the last item gets startEndSpacing on its
 * right, and the rest get spacing.
 */
package com.ralrevio.wsm.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HorizontalSpacingItemDecoration(private val spacing: Int,
                                      private val startEndSpacing: Int? = null) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (startEndSpacing != null) {
            val position: Int = parent.getChildAdapterPosition(view)
            val isFirst: Boolean = (position == 0)
            // With 3 items, position 2 is last. With a single item, position 0 is both first and
            // last, and the first branch wins, so its right offset is spacing.
            val isLast: Boolean = (position == (parent.adapter?.itemCount ?: 0) - 1)

            if (isFirst) {
                outRect.left = startEndSpacing
                outRect.right = spacing
            } else if (isLast) {
                outRect.right = startEndSpacing
            } else {
                outRect.right = spacing
            }
        } else {
            outRect.right = spacing
        }
    }
}

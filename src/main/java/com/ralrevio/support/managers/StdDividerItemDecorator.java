/*
 * Reserves room for dividers in getItemOffsets and paints them in onDraw or onDrawOver. Both
 * decide per adapter position through hasDividerBefore and hasDividerAfter, so the reserved room
 * and the painted strips line up. Which position counts as last depends only on mItemCount, so the
 * owner must call setItemCount whenever the adapter's size changes. Changing a setting takes
 * effect only at the next layout or draw; nothing here requests one.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable between the items of a RecyclerView: after every item but the last,
 * plus optionally before the first (start divider) and after the last (end divider). The item
 * count is supplied by the owner, which updates it when its data changes. Dividers are drawn
 * under the items, or over them after setOnDrawOver(true), in which case they take no space.
 */
public class StdDividerItemDecorator extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    private static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;

    @NonNull
    private final Drawable mDivider;

    private int mItemCount;

    private boolean mShowStartDivider;

    private boolean mShowEndDivider;

    private boolean mDrawOver;

    /**
     * Reused for every child on each draw, so no Rect is allocated per item.
     */
    private final Rect mBounds = new Rect();

    public StdDividerItemDecorator(Context context, int orientation, @NonNull Drawable divider,
                                   int itemCount, boolean showStartDivider, boolean showEndDivider) {
        // Only RecyclerView's HORIZONTAL and VERTICAL constants are accepted.
        if ((orientation != HORIZONTAL) && (orientation != VERTICAL)) {
            throw new IllegalArgumentException("Invalid orientation " + orientation);
        }
        mOrientation = orientation;
        mDivider = divider;
        mItemCount = itemCount;
        mShowStartDivider = showStartDivider;
        mShowEndDivider = showEndDivider;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public boolean getShowStartDivider() {
        return mShowStartDivider;
    }

    public void setShowStartDivider(boolean showStartDivider) {
        mShowStartDivider = showStartDivider;
    }

    public boolean getShowEndDivider() {
        return mShowEndDivider;
    }

    public void setShowEndDivider(boolean showEndDivider) {
        mShowEndDivider = showEndDivider;
    }

    /**
     * @param drawOver true to draw the dividers over the items, using no space of their own.
     */
    public void setOnDrawOver(boolean drawOver) {
        mDrawOver = drawOver;
    }

    /**
     * Only position 0 can have a divider before it. A child with no adapter position (-1) gets
     * none.
     */
    private boolean hasDividerBefore(int position) {
        return (position == 0) && mShowStartDivider;
    }

    private boolean hasDividerAfter(int position) {
        // A negative position is RecyclerView.NO_POSITION, and such a child gets no divider after
        // it either.
        if (position < 0) return false;
        // Example with mItemCount 3: positions 0 and 1 get a divider after them, and position 2
        // gets one only when the end divider is on. With a count of 2 instead, position 2 and
        // beyond would all count as last. With a count of 0, position 0 already counts as last.
        final boolean isLast = position >= (mItemCount - 1);
        return !isLast || mShowEndDivider;
    }

    private int getDividerSize() {
        // A drawable without an intrinsic size reports -1 here, which both callers clamp.
        return mOrientation == VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (mDrawOver) {
            // Dividers drawn over the items take no room, so every item gets zero offsets.
            outRect.setEmpty();
            return;
        }
        final int position = parent.getChildAdapterPosition(view);
        // Clamped at 0, so a drawable reporting -1 reserves nothing rather than giving a negative
        // offset.
        final int size = Math.max(getDividerSize(), 0);
        final int before = hasDividerBefore(position) ? size : 0;
        final int after = hasDividerAfter(position) ? size : 0;
        if (mOrientation == VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!mDrawOver) {
            drawDividers(c, parent);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDrawOver) {
            drawDividers(c, parent);
        }
    }

    private void drawDividers(@NonNull Canvas canvas, @NonNull RecyclerView parent) {
        if (parent.getLayoutManager() == null) return;

        // At least 1 px, so a drawable without an intrinsic size, such as a ColorDrawable, still
        // shows as a one-pixel line.
        final int size = Math.max(getDividerSize(), 1);

        canvas.save();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            // The decorated bounds include the offsets set in getItemOffsets. So the before strip
            // fills the room reserved above or left of the item, and the after strip fills the
            // room below or right of it. In draw-over mode there is no such room, and the strips
            // cover the item's own edge.
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            if (mOrientation == VERTICAL) {
                // The divider spans the list's full width inside its padding, not just the child's
                // width.
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();
                // Adding the translation makes the divider follow an item while it animates.
                final int top = mBounds.top + Math.round(child.getTranslationY());
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                if (hasDividerBefore(position)) {
                    mDivider.setBounds(left, top, right, top + size);
                    mDivider.draw(canvas);
                }
                if (hasDividerAfter(position)) {
                    mDivider.setBounds(left, bottom - size, right, bottom);
                    mDivider.draw(canvas);
                }
            } else {
                final int top = parent.getPaddingTop();
                final int bottom = parent.getHeight() - parent.getPaddingBottom();
                final int left = mBounds.left + Math.round(child.getTranslationX());
                final int right = mBounds.right + Math.round(child.getTranslationX());
                if (hasDividerBefore(position)) {
                    mDivider.setBounds(left, top, left + size, bottom);
                    mDivider.draw(canvas);
                }
                if (hasDividerAfter(position)) {
                    mDivider.setBounds(right - size, top, right, bottom);
                    mDivider.draw(canvas);
                }
            }
        }
        canvas.restore();
    }
}

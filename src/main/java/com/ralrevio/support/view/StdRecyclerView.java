/*
 * Wraps RecyclerView around a StdRecyclerViewParent. The inner adapter asks the parent for counts,
 * view types, holders and binding, and adds one footer position after the parent's items when the
 * footer height is above zero. An ItemTouchHelper driven by mTouchCallback handles swipes (when
 * enabled) and drags, which start only when a holder's drag view is touched. During a drag the
 * parent hears of every step, and of the overall move once the interaction ends. init must run
 * before anything else, because the adapter and the callback read mParent.
 */
package com.ralrevio.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.common.log.Logger;

/**
 * A RecyclerView whose items come from a StdRecyclerViewParent. After the parent's items it shows
 * an empty footer of the height given to init, so a floating button does not cover the last item.
 * Items can be swiped away (when enabled in init) and dragged by the drag view of their holder.
 */
public class StdRecyclerView extends RecyclerView {

    private static final Logger L = new Logger("StdRecyclerView");

    /**
     * View type of the footer. Parents use their own view types, which never take this value.
     */
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

    /**
     * Supplies and binds the items of a StdRecyclerView, and hears about swipes and drags.
     */
    public interface StdRecyclerViewParent {

        StdRecyclerViewHolder createStdRecyclerViewHolder(Context context, ViewGroup parent, int viewType);

        void populateStdRecyclerViewHolder(StdRecyclerViewHolder holder, int position);

        void onStdRecyclerViewHolderRecycled(StdRecyclerViewHolder holder);

        int getStdRecyclerItemCount();

        int getStdRecyclerItemViewType(int position);

        void onStdRecyclerItemSwiped(int position);

        /**
         * Called for each step of a drag, as the item passes another.
         */
        void onStdRecyclerItemMoving(int fromPos, int toPos);

        /**
         * Called once when a drag ends, with the item's position before and after the drag.
         */
        void onStdRecyclerItemMoved(int fromPos, int toPos);
    }

    /**
     * Holds an item view and, optionally, the view inside it that starts a drag when touched.
     */
    public static class StdRecyclerViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        private final View mDragView;

        public StdRecyclerViewHolder(@NonNull View itemView) {
            this(itemView, null);
        }

        /**
         * The type parameter only requires itemView to be a View; dragView may be null for items
         * that cannot be dragged.
         */
        public <T extends View> StdRecyclerViewHolder(@NonNull T itemView, @Nullable View dragView) {
            super(itemView);
            mDragView = dragView;
        }

        @NonNull
        public View getItemView() {
            return itemView;
        }

        /**
         * Package-private: read by the adapter and the touch callback to wire up drag starts and
         * allow up/down drags.
         */
        @Nullable
        View getDragView() {
            return mDragView;
        }
    }

    private StdRecyclerViewParent mParent;

    /**
     * Footer height in pixels; 0 means no footer position exists.
     */
    private int mFooterHeightPx;

    private boolean mSwipeEnabled;

    /**
     * Read in onMove; it only blocks dropping onto position 0, not dragging the first item away.
     */
    private boolean mCanDropFirstItem = true;

    private ItemTouchHelper mItemTouchHelper;

    private final Adapter<StdRecyclerViewHolder> mAdapter = new Adapter<StdRecyclerViewHolder>() {

        @NonNull
        @Override
        public StdRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == FOOTER_VIEW_TYPE) {
                View footer = new View(parent.getContext());
                // The footer is a blank, full-width view of the init height; for example, 72 dp at
                // density 3 is 216 px.
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeightPx));
                return new StdRecyclerViewHolder(footer);
            }
            return mParent.createStdRecyclerViewHolder(parent.getContext(), parent, viewType);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull final StdRecyclerViewHolder holder, int position) {
            // The footer needs no binding and is never passed to the parent.
            if (isFooter(position)) {
                return;
            }
            final View dragView = holder.getDragView();
            if (dragView != null) {
                // The listener is reset on every bind because holders are reused for other
                // positions; it captures the holder, not the position.
                dragView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN hands the gesture over to the ItemTouchHelper;
                        // other events pass through.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mItemTouchHelper != null) {
                            mItemTouchHelper.startDrag(holder);
                            return true;
                        }
                        return false;
                    }
                });
            }
            mParent.populateStdRecyclerViewHolder(holder, position);
        }

        @Override
        public void onViewRecycled(@NonNull StdRecyclerViewHolder holder) {
            super.onViewRecycled(holder);
            // The parent did not create footer holders, so it is not told when they are recycled.
            if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
                mParent.onStdRecyclerViewHolderRecycled(holder);
            }
        }

        @Override
        public int getItemCount() {
            // For example, 5 parent items with a footer give 6 positions, with the footer at
            // position 5.
            return mParent.getStdRecyclerItemCount() + (mFooterHeightPx > 0 ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? FOOTER_VIEW_TYPE : mParent.getStdRecyclerItemViewType(position);
        }
    };

    private final ItemTouchHelper.Callback mTouchCallback = new ItemTouchHelper.Callback() {

        /** Position of the dragged item when the drag began, or -1 when no drag is running. */
        private int mDragFromPos = -1;

        private int mDragToPos = -1;

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            // The footer can be neither dragged nor swiped.
            if (viewHolder.getItemViewType() == FOOTER_VIEW_TYPE) {
                return 0;
            }
            boolean draggable = ((StdRecyclerViewHolder) viewHolder).getDragView() != null;
            int dragFlags = draggable ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0;
            int swipeFlags = mSwipeEnabled ? (ItemTouchHelper.START | ItemTouchHelper.END) : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from the holder's drag view
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
            // Adapter positions can be NO_POSITION while an update is pending. Such steps are
            // refused, and so are drops onto the footer, which keeps items above it.
            final int fromPos = source.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            if (fromPos == NO_POSITION || toPos == NO_POSITION || isFooter(toPos)) {
                return false;
            }
            if (toPos == 0 && !mCanDropFirstItem) {
                return false;
            }
            // Only the first step of a drag records the start; later steps only update the end.
            // For example, dragging from 1 to 3 calls onStdRecyclerItemMoving(1,2), then (2,3),
            // and finally onStdRecyclerItemMoved(1,3).
            if (mDragFromPos < 0) {
                mDragFromPos = fromPos;
            }
            mDragToPos = toPos;
            // Binding reads the parent by position, so the parent's data has to follow each step
            // before the adapter moves the views.
            mParent.onStdRecyclerItemMoving(fromPos, toPos);
            mAdapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            // Only the position is passed on; this callback makes no adapter change itself and
            // leaves the change to the parent.
            final int position = viewHolder.getAdapterPosition();
            L.i("onSwiped", position);
            if (position != NO_POSITION) {
                mParent.onStdRecyclerItemSwiped(position);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView runs when any interaction ends, swipes included. mDragFromPos is -1 after
            // a swipe or a refused drag, so onStdRecyclerItemMoved fires only for drags that
            // actually moved.
            if (mDragFromPos >= 0) {
                final int fromPos = mDragFromPos;
                final int toPos = mDragToPos;
                // Reset before calling the parent, so the next drag starts fresh even if the
                // parent's handler throws.
                mDragFromPos = -1;
                mDragToPos = -1;
                L.i("onMoved", fromPos, toPos);
                mParent.onStdRecyclerItemMoved(fromPos, toPos);
            }
        }
    };

    public StdRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StdRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StdRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Connects the parent and attaches the adapter, a vertical layout manager (unless one is
     * set already) and the swipe/drag handling. Call once, before the list is shown.
     */
    public void init(boolean swipeEnabled, int footerHeightDp, @NonNull StdRecyclerViewParent parent) {
        mParent = parent;
        mSwipeEnabled = swipeEnabled;
        // Negative heights clamp to 0, which leaves no footer.
        mFooterHeightPx = Math.round(Math.max(0, footerHeightDp) * getResources().getDisplayMetrics().density);
        // A layout manager that was set earlier, for example from XML, is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(mTouchCallback);
        mItemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * Rebinds every item from the parent.
     */
    public void notifyDataSetChanged() {
        // Before init, mParent is null and every adapter method would dereference it.
        if (mParent == null) {
            L.e("notifyDataSetChanged before init");
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When false, no item can be dragged into the first position (for a fixed first row).
     */
    public void setCanDropFirstItem(boolean canDropFirstItem) {
        mCanDropFirstItem = canDropFirstItem;
    }

    private boolean isFooter(int position) {
        // The footer is the position just past the parent's items; when there is no footer, no
        // position counts as one.
        return mFooterHeightPx > 0 && position == mParent.getStdRecyclerItemCount();
    }
}

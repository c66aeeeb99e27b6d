/*
 * Base fragment for list screens. It inflates a layout holding a StdRecyclerView and, optionally,
 * a title, a floating menu button, a pull-to-refresh layout, a busy overlay and an empty-view
 * container, then sets each one up from overridable hook methods. onCreateView wires everything
 * for each new view, and the recycler's adapter callbacks go through mStdRecyclerViewParent to the
 * abstract item methods, so subclasses supply only the count, creation and population of rows.
 * After the subclass changes its data it calls one of the notify methods, which forward to the
 * adapter and recompute whether the empty container shows. The two handlers hold timeout runnables
 * for the refresh indicator and the busy overlay, and onStop clears both.
 */
package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ralrevio.common.threading.Handler;
import com.ralrevio.support.R;
import com.ralrevio.support.view.AnimationHelper;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdFloatingMenuButton.OnStdFloatingMenuOptionSelectedListener;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOption;
import com.ralrevio.support.view.StdListViewTitle;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.StdRecyclerView.StdRecyclerViewHolder;
import com.ralrevio.support.view.StdRecyclerView.StdRecyclerViewParent;

import java.util.List;

public abstract class StdListFragment extends StdFragment {

    /**
     * Found again by initEmptyView; it is null when the layout lacks the empty-container id, and
     * the notify methods then skip the empty-view toggle.
     */
    private ViewGroup mEmptyContainer;

    private StdRecyclerView mStdRecyclerView;

    /**
     * Created only when getDividerDrawable returns non-zero, so every use checks for null.
     */
    private StdDividerItemDecorator mItemDecorator;
    /**
     * These three come from findViewById and stay null when the layout lacks their id; the methods
     * that use them return early or skip on null.
     */
    private StdFloatingMenuButton mStdFloatingMenuButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mBusyOverlay;

    /**
     * Timeout read from isPullToRefreshEnabled in onCreateView; it stays 0 when there is no swipe
     * layout.
     */
    private int mPullToRefreshTimeMs;

    /**
     * Each handler carries at most one pending timeout, since every post to it is preceded by
     * removeCallbacksAndMessages(null).
     */
    private final Handler mBusyOverlayHandler = new Handler("StdListFragment-BusyOverlayHandler");
    private final Handler mSwipeRefreshHandler = new Handler("StdListFragment-SwipeRefreshHandler");

    private final OnStdFloatingMenuOptionSelectedListener mOnStdFloatingMenuOptionSelectedListener = new OnStdFloatingMenuOptionSelectedListener() {
        @Override
        public void onStdFloatingMenuOptionSelected(int index, StdFloatingMenuOption option) {
            onFloatingMenuOptionSelected(index, option);
        }
    };

    /**
     * Adapter bridge handed to the StdRecyclerView in init. Each callback forwards to the
     * fragment's hook of matching purpose, so item count, view type, binding, recycling, swipe and
     * drag are all answered by the subclass.
     */
    private final StdRecyclerViewParent mStdRecyclerViewParent = new StdRecyclerViewParent() {
        @Override
        public StdRecyclerViewHolder createStdRecyclerViewHolder(Context context, ViewGroup parent, int viewType) {
            return StdListFragment.this.onItemCreate(context, parent, viewType);
        }

        @Override
        public void populateStdRecyclerViewHolder(StdRecyclerViewHolder holder, int position) {
            StdListFragment.this.onItemPopulate(holder, position);
        }

        @Override
        public void onStdRecyclerViewHolderRecycled(StdRecyclerViewHolder holder) {
            StdListFragment.this.onItemRecycled(holder);
        }

        @Override
        public int getStdRecyclerItemCount() {
            return StdListFragment.this.getItemCount();
        }

        @Override
        public int getStdRecyclerItemViewType(int position) {
            return StdListFragment.this.getItemViewType(position);
        }

        @Override
        public void onStdRecyclerItemSwiped(int position) {
            StdListFragment.this.onItemSwiped(position);
        }

        @Override
        public void onStdRecyclerItemMoving(int fromPos, int toPos) {
            StdListFragment.this.onItemMoving(fromPos, toPos);
        }

        @Override
        public void onStdRecyclerItemMoved(int fromPos, int toPos) {
            StdListFragment.this.onItemMoved(fromPos, toPos);
        }
    };

    /**
     * Logical state, set by showBusyOverlay and hideBusyOverlay when they are called rather than
     * when the fade animation ends.
     */
    private boolean mBusyOverlayVisible = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutId();
        View view = inflater.inflate(layout, container, false);

        // The list view is required, so findViewByIdNonNull is used here while the other views may
        // be absent.
        mStdRecyclerView = findViewByIdNonNull(view, getStdRecyclerViewId());
        mStdRecyclerView.init(isItemSwipeEnabled(), getFooterHeightDp(), mStdRecyclerViewParent);

        int dividerDrawable = getDividerDrawable();
        if (dividerDrawable != 0) {
            Activity activity = getActivityNonNull();
            // The decorator gets the item count and the start and end divider flags as they are
            // now; notifyDataSetChanged and notifyItemRangeChanged push fresh values later.
            mItemDecorator = new StdDividerItemDecorator(activity,
                    LinearLayoutManager.VERTICAL,
                    ContextCompat.getDrawable(activity, dividerDrawable),
                    getItemCount(),
                    getShowStartDivider(),
                    getShowEndDivider());
            mItemDecorator.setOnDrawOver(getDrawDividerOverItems());
            mStdRecyclerView.addItemDecoration(mItemDecorator);
        }

        // 0 keeps the layout's background; any other value is read as a color resource id.
        int color = getBackgroundColor();
        if (color != 0) {
            Resources resources = getResources();
            mStdRecyclerView.setBackgroundColor(resources.getColor(color));
        }

        mStdFloatingMenuButton = view.findViewById(getStdFloatingButtonId());
        updateStdFloatingMenu(false);

        FrameLayout titleContainer = view.findViewById(getTitleContainerId());
        if (titleContainer != null) {
            Object line1 = getTitleLine1();
            Object line2 = getTitleLine2();
            int icon = getTitleIcon();

            // Any of the two lines or the icon produces a card-mode StdListViewTitle, and
            // getTitleView is then never asked for; with none of them and no custom view, the
            // container is hidden. Example: line1 "Inbox", line2 null and icon 0 build the
            // standard title with one line.
            if ((line1 != null) || (line2 != null) || (icon != 0)) {
                Context context = inflater.getContext();
                StdListViewTitle stdListViewTitle = new StdListViewTitle(context);
                stdListViewTitle.setCardMode(true);

                titleContainer.setVisibility(View.VISIBLE);
                // The title is added to the container before its lines and icon are set.
                titleContainer.addView(stdListViewTitle);

                stdListViewTitle.setLine1(line1);
                stdListViewTitle.setLine2(line2);
                stdListViewTitle.setIcon(icon);
            } else {
                View titleView = getTitleView();
                if (titleView != null) {
                    titleContainer.setVisibility(View.VISIBLE);
                    titleContainer.addView(titleView);
                } else {
                    titleContainer.setVisibility(View.GONE);
                }
            }
        }

        mBusyOverlay = view.findViewById(getBusyOverlayId());

        mSwipeRefreshLayout = view.findViewById(getSwipeRefreshLayoutId());
        if (mSwipeRefreshLayout != null) {
            // Despite its name, the hook returns a timeout in ms: any value above 0 enables the
            // gesture, and 0 or less disables it.
            mPullToRefreshTimeMs = isPullToRefreshEnabled();
            boolean enabled = (mPullToRefreshTimeMs > 0);
            mSwipeRefreshLayout.setEnabled(enabled);
            if (enabled) {
                mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Returning true leaves the indicator spinning until the subclass ends it
                        // through setPullToRefreshing(false); this listener arms no timeout
                        // itself.
                        boolean stillRefreshing = onPullToRefresh();
                        if (!stillRefreshing) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }

        // Fills the empty container but does not change its visibility; only the notify methods do
        // that.
        initEmptyView(view);

        // With the default getRecyclerViewLayoutManager this sets back the manager the view
        // already holds; subclasses override that hook to supply another.
        mStdRecyclerView.setLayoutManager(getRecyclerViewLayoutManager());
        
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending timeout runnables so neither onPullToRefreshTimeout nor
        // onBusyOverlayTimeout fires after the fragment stops; a visible overlay or spinner is
        // left as it is.
        mSwipeRefreshHandler.removeCallbacksAndMessages(null);
        mBusyOverlayHandler.removeCallbacksAndMessages(null);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES
    // ///////////////////////////////////////////////////////////////////////////////////////////

    protected int getBusyOverlayId() {
        return R.id.slf_busy_overlay;
    }

    protected int getEmptyViewContainerId() {
        return R.id.slf_empty_container;
    }

    /**
     * Maps an attached child view to its adapter position. It returns -1 for a null view or
     * holder, and getAdapterPosition itself gives RecyclerView.NO_POSITION (-1) while an update is
     * pending.
     */
    protected int getIndexForChild(@Nullable View childView) {
        if (childView == null) return -1;

        ViewHolder viewHolder = mStdRecyclerView.getChildViewHolder(childView);
        if (viewHolder == null) return -1;

        return viewHolder.getAdapterPosition();
    }

    @Nullable
    protected View getItemView(int index) {
        return mStdRecyclerView.getChildAt(index);
    }

    protected int getItemViewCount() {
        return mStdRecyclerView.getChildCount();
    }

    protected int getLayoutId() {
        return R.layout.std_list_fragment;
    }

    @Nullable
    protected LayoutManager getRecyclerViewLayoutManager() {
        return mStdRecyclerView.getLayoutManager();
    }

    protected int getStdFloatingButtonId() {
        return R.id.slf_menu_launcher;
    }

    protected int getStdRecyclerViewId() {
        return R.id.slf_list;
    }

    protected int getSwipeRefreshLayoutId() {
        return R.id.slf_refresh_puller;
    }

    protected int getTitleContainerId() {
        return R.id.slf_title_container;
    }

    protected boolean isBusyOverlayVisible() {
        return mBusyOverlayVisible;
    }

    protected boolean isPullToRefreshing() {
        if (mSwipeRefreshLayout == null) return false;
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * For replaced or bulk-changed data: refreshes the divider decorator's count and start and end
     * flags, rebinds every row, then shows the empty container only when getItemCount() is 0.
     */
    protected void notifyDataSetChanged() {
        if (mItemDecorator != null) {
            mItemDecorator.setItemCount(getItemCount());
            mItemDecorator.setShowStartDivider(getShowStartDivider());
            mItemDecorator.setShowEndDivider(getShowEndDivider());
        }

        mStdRecyclerView.notifyDataSetChanged();

        if (mEmptyContainer != null) {
            boolean empty = (getItemCount() == 0);
            mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebinds a single row; the count and the empty state are left untouched, so this fits only
     * when the number of items is unchanged.
     */
    protected void notifyItemChanged(int position) {
        if (mStdRecyclerView.getAdapter() != null)
            mStdRecyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * Same bookkeeping as notifyDataSetChanged, but the adapter rebinds only positionStart through
     * positionStart + itemCount - 1; for example, (3, 2) rebinds rows 3 and 4.
     */
    protected void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mItemDecorator != null) {
            mItemDecorator.setItemCount(getItemCount());
            mItemDecorator.setShowStartDivider(getShowStartDivider());
            mItemDecorator.setShowEndDivider(getShowEndDivider());
        }

        if (mStdRecyclerView.getAdapter() != null)
            mStdRecyclerView.getAdapter().notifyItemRangeChanged(positionStart, itemCount);

        if (mEmptyContainer != null) {
            boolean empty = (getItemCount() == 0);
            mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * getItemCount() must already reflect the removal when this runs, because it decides the empty
     * state; removing the last item shows the empty container.
     */
    protected void notifyItemRemoved(int position) {
        if (mStdRecyclerView.getAdapter() != null)
            mStdRecyclerView.getAdapter().notifyItemRemoved(position);

        if (mEmptyContainer != null) {
            boolean empty = (getItemCount() == 0);
            mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Works like notifyItemRemoved for a run of itemCount rows starting at positionStart.
     */
    protected void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (mStdRecyclerView.getAdapter() != null)
            mStdRecyclerView.getAdapter().notifyItemRangeRemoved(positionStart, itemCount);

        if (mEmptyContainer != null) {
            boolean empty = (getItemCount() == 0);
            mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the empty container from a fresh getEmptyView(); does nothing while the fragment
     * has no view.
     */
    protected void notifyEmptyViewChanged() {
        View view = getView();
        if (view != null)
            initEmptyView(view);
    }

    protected void ensureItemIsVisible(int position) {
        mStdRecyclerView.smoothScrollToPosition(position);
    }

    protected void setCanDropFirstItem(boolean b) {
        mStdRecyclerView.setCanDropFirstItem(b);
    }

    /**
     * Shows or hides the refresh indicator. Showing arms a timeout of mPullToRefreshTimeMs, which
     * hides the indicator and then calls onPullToRefreshTimeout. Every call removes the earlier
     * timeout, so calling with true again restarts the wait and calling with false cancels it.
     * Nothing happens when the layout has no swipe layout.
     */
    protected void setPullToRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout == null) return;

        mSwipeRefreshLayout.setRefreshing(refreshing);

        mSwipeRefreshHandler.removeCallbacksAndMessages(null);

        if (refreshing) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Calls back with false, which clears the handler and posts nothing, so the
                    // timeout cannot repeat.
                    setPullToRefreshing(false);
                    onPullToRefreshTimeout();
                }
            };
            mSwipeRefreshHandler.postDelayed(runnable, mPullToRefreshTimeMs);
        }
    }

    /**
     * Fades the overlay in and arms a timeout that hides it and calls onBusyOverlayTimeout.
     * Calling again restarts the countdown: showBusyOverlay(5000) at 0 ms and again at 3000 ms
     * hides it at 8000 ms. Without an overlay view nothing happens and the flag is not changed.
     */
    protected void showBusyOverlay(int timeoutMs) {
        if (mBusyOverlay == null) return;
        AnimationHelper.fadeIn(true, mBusyOverlay);

        mBusyOverlayHandler.removeCallbacksAndMessages(null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                hideBusyOverlay();
                onBusyOverlayTimeout();
            }
        };
        mBusyOverlayHandler.postDelayed(runnable, timeoutMs);

        mBusyOverlayVisible = true;
    }

    /**
     * Cancels the pending timeout first, so onBusyOverlayTimeout never follows an explicit hide.
     */
    protected void hideBusyOverlay() {
        if (mBusyOverlay == null) return;

        mBusyOverlayHandler.removeCallbacksAndMessages(null);

        mBusyOverlayVisible = false;

        AnimationHelper.fadeOutGone(true, mBusyOverlay);
    }

    /**
     * Does nothing when the layout has no floating button; the animation flag is passed on to
     * AnimationHelper.
     */
    protected void showFloatingMenuButton(boolean showing, boolean animation) {
        if (mStdFloatingMenuButton != null) {
            if (showing) {
                AnimationHelper.fadeIn(animation, mStdFloatingMenuButton);
            } else {
                AnimationHelper.fadeOutGone(animation, mStdFloatingMenuButton);
            }
        }
    }

    /**
     * Re-reads the icon and options hooks, so call it again after they change. Icon 0 hides the
     * button. With no options, a tap calls onFloatingButtonClicked; with options, the button shows
     * them and a selection reaches onFloatingMenuOptionSelected through the shared listener.
     */
    protected void updateStdFloatingMenu(boolean animation) {
        if (mStdFloatingMenuButton == null) return;

        int floatingButtonIconId = getFloatingButtonIconId();
        if (floatingButtonIconId == 0) {
            showFloatingMenuButton(false, animation);
            return;
        }

        mStdFloatingMenuButton.setClosedIcon(floatingButtonIconId);

        List<StdFloatingMenuOption> stdFloatingMenuOptions = getStdFloatingMenuOptions();
        if ((stdFloatingMenuOptions == null) || stdFloatingMenuOptions.isEmpty()) {
            mStdFloatingMenuButton.setOnStdFloatingMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext();
                    onFloatingButtonClicked();
                }
            });
        } else {
            mStdFloatingMenuButton.setStdFloatingMenuOptions(stdFloatingMenuOptions);
            mStdFloatingMenuButton.setOnStdFloatingMenuOptionSelectedListener(mOnStdFloatingMenuOptionSelectedListener);
        }

        showFloatingMenuButton(true, animation);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ABSTRACT
    // ///////////////////////////////////////////////////////////////////////////////////////////

    protected abstract int getItemCount();

    /**
     * Called through the adapter bridge for each new holder, with the viewType returned by
     * getItemViewType.
     */
    protected abstract StdRecyclerViewHolder onItemCreate(Context context, ViewGroup parent, int viewType);

    /**
     * position is an adapter position from 0 to getItemCount() - 1.
     */
    protected abstract void onItemPopulate(StdRecyclerViewHolder viewHolder, int position);

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES
    // ////////////////////////////////////////////////////////////////////////////////////////////

    protected void onFloatingMenuOptionSelected(int index, StdFloatingMenuOption item) {
    }

    protected void onFloatingButtonClicked() {
    }

    protected void onItemRecycled(StdRecyclerViewHolder viewHolder) {
    }

    protected void onItemMoving(int fromPos, int toPos) {
    }

    protected void onItemMoved(int fromPos, int toPos) {
    }

    protected void onItemSwiped(int position) {
    }


    protected void onPullToRefreshTimeout() {
    }

    protected void onBusyOverlayTimeout() {
    }


    /**
     * All rows share type 0 unless overridden; the value comes back as viewType in onItemCreate.
     */
    protected int getItemViewType(int position) {
        return 0;
    }

    /**
     * Passed to StdRecyclerView.init once in onCreateView, so a different value later has no
     * effect on an existing view.
     */
    protected int getFooterHeightDp() {
        return 60;
    }

    /**
     * Also read only once, in onCreateView.
     */
    protected boolean isItemSwipeEnabled() {
        return false;
    }

    /**
     * @return The pull to refresh timeout in ms, or 0 or less if pull to refresh is disabled.
     */
    protected int isPullToRefreshEnabled() {
        return 0;
    }

    /**
     * @return false to stop the refresh indicator immediately.
     */
    protected boolean onPullToRefresh() {
        return false;
    }


    protected int getBackgroundColor() {
        return 0;
    }

    /**
     * @return Divider between list items OR 0 for no dividers.
     */
    protected int getDividerDrawable() {
        return 0;
    }

    protected boolean getShowStartDivider() {
        return false;
    }

    protected boolean getShowEndDivider() {
        return true;
    }

    /**
     * Sets the decorator's draw-over mode once in onCreateView; the notify methods do not re-read
     * it.
     */
    protected boolean getDrawDividerOverItems() {
        return false;
    }


    /**
     * @return An OPTIONAL list title view to be inserted on top of the list.
     */
    @Nullable
    protected View getTitleView() {
        return null;
    }

    /**
     * @return An OPTIONAL StdListViewTitle line1 for the list view.
     */
    @Nullable
    protected Object getTitleLine1() {
        return null;
    }

    /**
     * @return An OPTIONAL StdListViewTitle line2 for the list view.
     */
    @Nullable
    protected Object getTitleLine2() {
        return null;
    }

    /**
     * @return An OPTIONAL StdListViewTitle icon for the list view.
     */
    protected int getTitleIcon() {
        return 0;
    }


    /**
     * A null or empty list makes the floating button a plain button that reports
     * onFloatingButtonClicked.
     */
    @Nullable
    protected List<StdFloatingMenuOption> getStdFloatingMenuOptions() {
        return null;
    }

    /**
     * @return 0 if no floating menu OR the resource of the icon for the closed floating menu button.
     */
    protected int getFloatingButtonIconId() {
        return 0;
    }


    /**
     * @return An OPTIONAL view to be inserted on top of the list FrameLayout when no other list items.
     */
    @Nullable
    protected View getEmptyView() {
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private void initEmptyView(@NonNull View view) {
        // removeAllViews comes first so that a repeated call through notifyEmptyViewChanged
        // replaces the old empty view instead of adding a second one.
        mEmptyContainer = view.findViewById(getEmptyViewContainerId());
        if (mEmptyContainer != null) {
            mEmptyContainer.removeAllViews();

            View emptyview = getEmptyView();
            if (emptyview != null) {
                // The empty view's own layout params are replaced by wrap-content, centered
                // FrameLayout params.
                FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                emptyview.setLayoutParams(layoutParams);

                mEmptyContainer.addView(emptyview);
            }
        }
    }


    /**
     * Replaces the view's layout params with RecyclerView params: width matches the parent and
     * height wraps the content.
     */
    protected static void fixWidth(View view) {
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutParams);
    }
}

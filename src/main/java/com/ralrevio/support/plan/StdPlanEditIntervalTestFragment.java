/*
 * Shows and edits one interval, or one sub-interval, of a plan held by the hosting activity's
 * shared CruxPlanEditor. onCreate resolves the stream, interval and optional sub-interval editors
 * from the three indexes passed to create(). The list has a fixed block of action-value rows, one
 * per ACTION_TYPES entry, followed by one row per sub-interval. Tapping a value row opens a text
 * prompt whose answer is written back to the editor. Tapping a sub-interval row asks the parent to
 * push a new instance of this fragment for that sub-interval. Swipe, drag and the floating menu
 * delete, reorder or add sub-intervals, and each change is followed by refreshView.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.UserRequest;

import java.text.DecimalFormat;
import java.util.List;

public class StdPlanEditIntervalTestFragment extends StdListFragment {

    @NonNull
    private static final String TAG = "StdPlanEditIntervalTestFragment";

    @NonNull
    private static final Logger L = new Logger(TAG);

    /**
     * Formats numeric action values with exactly two decimals; it is static and shared, so every
     * use is wrapped in synchronized (DF2).
     */
    @NonNull
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * Action-type codes shown as the first rows, in this order; its size is also the offset that
     * turns a list position into a sub-interval index.
     */
    @NonNull
    private static final Array<Integer> ACTION_TYPES;

    static {
        ACTION_TYPES = new Array<>();
        ACTION_TYPES.add(9);
        ACTION_TYPES.add(20);
        ACTION_TYPES.add(26);
        ACTION_TYPES.add(11);
        ACTION_TYPES.add(14);
        ACTION_TYPES.add(15);
        ACTION_TYPES.add(16);
        ACTION_TYPES.add(17);
        ACTION_TYPES.add(12);
        ACTION_TYPES.add(13);
        ACTION_TYPES.add(22);
        ACTION_TYPES.add(23);
        ACTION_TYPES.add(24);
        ACTION_TYPES.add(25);
    }

    /**
     * Implemented by the container Activity.
     */
    interface Parent {

        /**
         * Source of the plan being edited; onCreate looks up the stream, interval and sub-interval
         * editors in it by index.
         */
        @NonNull
        CruxPlanEditor getCruxPlanEditor();

        void closeStdPlanEditIntervalTestFragment();

        /**
         * Called with a sub-interval index to push a fragment that edits that sub-interval on top
         * of this one.
         */
        void launchStdPlanEditIntervalTestFragment(
                final int streamIndex,
                final int intervalIndex,
                final int subIntervalIndex);
    }

    /**
     * Indexes come from the arguments Bundle and default to -1 when a key is missing.
     */
    private int mStreamIndex;
    private int mIntervalIndex;
    /**
     * A value of -1 also selects the path where mCruxPlanSubIntervalEditor stays null, and
     * isInterval() returns true.
     */
    private int mSubIntervalIndex; // -1 when editing the interval itself rather than a sub-interval

    /**
     * Resolved in onCreate and left null when it bails out early; later callers rely on that
     * order.
     */
    @Nullable
    private CruxPlanStreamEditor mCruxPlanStreamEditor;

    @Nullable
    private CruxPlanIntervalEditor mCruxPlanIntervalEditor;

    @Nullable
    private CruxPlanIntervalEditor mCruxPlanSubIntervalEditor;

    // Active sub-intervals
    @NonNull
    private ReadOnlyArray<CruxPlanIntervalEditor> mSubIntervals = new ReadOnlyArray<>();

    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // INTERFACE
    //

    public static StdPlanEditIntervalTestFragment create(
            final int streamIndex,
            final int intervalIndex,
            final int subIntervalIndex
    ) {
        // The indexes travel in the arguments Bundle rather than in fields, so the Fragment
        // framework hands them back if it recreates the fragment.
        StdPlanEditIntervalTestFragment f = new StdPlanEditIntervalTestFragment();
        Bundle args = new Bundle();
        args.putInt("streamIndex", streamIndex);
        args.putInt("intervalIndex", intervalIndex);
        args.putInt("subIntervalIndex", subIntervalIndex);
        f.setArguments(args);
        return f;
    }

    //
    // Fragment LifeCycle
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stream and interval indexes must be 0 or more, or the checks below close the fragment.
        mStreamIndex = getArgumentsNonNull().getInt("streamIndex", -1);
        mIntervalIndex = getArgumentsNonNull().getInt("intervalIndex", -1);
        mSubIntervalIndex = getArgumentsNonNull().getInt("subIntervalIndex", -1);

        // Each failure below logs, toasts and asks the parent to close this fragment, and leaves
        // the later editors null; refreshView then does nothing because mCruxPlanIntervalEditor is
        // null.
        if (mStreamIndex < 0 || mIntervalIndex < 0) {
            L.e("onCreate bad args", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("bad args");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        mCruxPlanStreamEditor = getParent().getCruxPlanEditor().getStream(mStreamIndex);

        if (mCruxPlanStreamEditor == null) {
            L.e("onCreate no stream", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("no stream");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        mCruxPlanIntervalEditor = mCruxPlanStreamEditor.getInterval(mIntervalIndex);
        if (mCruxPlanIntervalEditor == null) {
            L.e("onCreate no interval", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("no interval");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        // Any other sub-interval index, negative values below -1 included, is looked up with
        // getSubInterval, and a null result closes the fragment.
        if (mSubIntervalIndex == -1) { // editing the interval itself
            mCruxPlanSubIntervalEditor = null;
        } else {
            mCruxPlanSubIntervalEditor = mCruxPlanIntervalEditor.getSubInterval(mSubIntervalIndex);
            if (mCruxPlanSubIntervalEditor == null) {
                L.e("onCreate no sub interval", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
                toastShort("no sub interval");
                getParent().closeStdPlanEditIntervalTestFragment();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the sub-interval list on every resume, so changes made in other fragments or in
        // the editor since the last display are shown.
        refreshView(true);
    }

    //
    // Floating menu
    //

    @Override
    protected int getFloatingButtonIconId() {
        return R.drawable.ic_chevron_right_white_48dp;
    }

    @Override
    protected List<StdFloatingMenuButton.StdFloatingMenuOption> getStdFloatingMenuOptions() {
        // Tags 0, 1 and 2 identify the options and are decoded in onFloatingMenuOptionSelected; a
        // sub-interval screen cannot add a further level.
        Array<StdFloatingMenuButton.StdFloatingMenuOption> options = new Array<>();
        if (isInterval()) {
            options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Add sub-interval").setTag(0));
            options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Delete interval").setTag(1));
        } else {
            options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Delete sub-interval").setTag(2));
        }
        return options;
    }

    @Override
    protected void onFloatingMenuOptionSelected(
            final int flatingMenuOptionIndex,
            final @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
        StdFloatingMenuButton.StdFloatingMenuOptionSimple optionSimple = (StdFloatingMenuButton.StdFloatingMenuOptionSimple) option;
        // Tags 1 and 2 share one handler, because onDeleteIntervalSelected picks the interval or
        // sub-interval delete from mCruxPlanSubIntervalEditor.
        switch ((int) optionSimple.getTag()) {
            case 0:
                onAddSubIntervalSelected();
                return;
            case 1:
            case 2:
                onDeleteIntervalSelected();
                return;
        }
    }

    //
    // StdListFragment
    //

    @Override
    protected boolean isItemSwipeEnabled() {
        return true;
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(
            @NonNull final Context context,
            @NonNull final ViewGroup parent,
            final int viewType) {
        // View type 0 is a plain value row. Every other type inflates the drag layout and passes
        // its slviwd_drag handle to the holder, so only sub-interval rows can be dragged.
        switch (viewType) {
            case 0: {
                StdListViewItem view = new StdListViewItem(context, false);
                return new StdRecyclerView.StdRecyclerViewHolder(view, null);
            }
            default: {
                View v = LayoutInflater.from(context).inflate(R.layout.std_listview_item_with_drag, parent, false);
                return new StdRecyclerView.StdRecyclerViewHolder(v, v.findViewById(R.id.slviwd_drag));
            }
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // With the 14 codes in ACTION_TYPES, positions 0 to 13 are value rows and position 14 is
        // the first sub-interval.
        return position < ACTION_TYPES.size() ? 0 : 1;
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder holder, final int position) {
        final View itemView = holder.getItemView();
        final int actionValueListSize = ACTION_TYPES.size();

        if (position < actionValueListSize) {
            onItemPopulateActionValue((StdListViewItem) itemView, ACTION_TYPES.get(position));
        } else {
            // Drag rows wrap their StdListViewItem inside the inflated layout, so the item is
            // found by id rather than cast from the root view.
            final View subItemView = itemView.findViewById(R.id.slviwd_item);
            onItemPopulateSubInterval((StdListViewItem) subItemView, position - actionValueListSize);
        }
    }

    @Override
    protected int getItemCount() {
        // mSubIntervals is only refilled by refreshView(true), so this count can lag behind the
        // editor until the next refresh.
        return ACTION_TYPES.size() + mSubIntervals.size();
    }

    /**
     * The sub-interval index is the position minus the value-row count; with 14 value rows,
     * position 16 deletes sub-interval 2.
     */
    @Override
    protected void onItemSwiped(final int position) {
        // User swiped right or left on a sub-interval
        mCruxPlanIntervalEditor.deleteSubInterval(position - ACTION_TYPES.size());
        refreshView(true);
    }

    @Override
    protected void onItemMoved(final int fromPosition, final int toPosition) {
        final int actionValueListSize = ACTION_TYPES.size();
        // Both positions are shifted to sub-interval indexes; a drag from position 15 to 14
        // becomes moveSubInterval(1, 0).
        int from = fromPosition - actionValueListSize;
        int to = toPosition - actionValueListSize;
        L.i("onItemMoved", from, to);
        if (!mCruxPlanIntervalEditor.moveSubInterval(from, to)) {
            toastShort("moveSubInterval FAILED");
            L.e("onItemMoved moveSubInterval FAILED", from, to);
        }
        // The refresh runs whether or not the move succeeded, so the rows return to the editor's
        // actual order.
        refreshView(true);
    }

    //
    // PRIVATE
    //

    void refreshView(boolean includeSubIntervals) {
        // Skipped when onCreate failed to resolve an interval.
        if (mCruxPlanIntervalEditor == null) return;

        // On a sub-interval screen mSubIntervals is never filled and stays empty, so only the
        // value rows appear. Passing false keeps the current list and just redraws the rows.
        if (includeSubIntervals && isInterval()) {
            // Get all the currently active sub-intervals
            mSubIntervals = mCruxPlanIntervalEditor.getSubIntervals();
            L.v("refreshView", mSubIntervals.size(), "sub-intervals");
        }
        notifyDataSetChanged();
    }

    @Nullable
    private CruxPlanIntervalEditor getInterval() {
        // Value rows read and write this editor: the sub-interval when one was selected, otherwise
        // the interval.
        return mCruxPlanSubIntervalEditor == null ? mCruxPlanIntervalEditor : mCruxPlanSubIntervalEditor;
    }

    @NonNull
    private Parent getParent() {
        // When the activity is missing, finishing or not a Parent, an inert Parent is returned
        // instead. Its methods do nothing, and its editor is a new empty CruxPlanEditor, so
        // lookups in onCreate find nothing.
        final Activity parent = getActivityNotFinished();
        if (parent instanceof Parent) {
            return (Parent) parent;
        }
        L.e("getParent no parent");
        return new Parent() {
            @Override
            public @NonNull CruxPlanEditor getCruxPlanEditor() {
                return new CruxPlanEditor();
            }

            @Override
            public void closeStdPlanEditIntervalTestFragment() {
            }

            @Override
            public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex, int subIntervalIndex) {
            }
        };
    }

    //
    // Interval sub-interval helpers
    //

    private boolean isInterval() {
        return mCruxPlanSubIntervalEditor == null;
    }

    //
    // Interval sub-actions
    //

    private void onAddSubIntervalSelected() {
        // The new sub-interval is named from the count after the add; if the interval now has 3,
        // it becomes "Sub-Interval 3".
        CruxPlanIntervalEditor subInterval = mCruxPlanIntervalEditor.addSubInterval();

        if (subInterval == null) {
            toastShort("addSubInterval FAILED");
            return;
        }
        subInterval.setName("Sub-Interval " + mCruxPlanIntervalEditor.getSubIntervalCount());
        refreshView(true);
    }

    private void onDeleteIntervalSelected() {
        // Deletes by the indexes given at creation. The fragment closes only when the delete
        // reports success; on failure it stays open with a toast.
        if (mCruxPlanSubIntervalEditor == null) {
            if (!mCruxPlanStreamEditor.deleteInterval(mIntervalIndex)) {
                toastShort("deleteInterval FAILED");
                L.e("onDeleteIntervalSelected deleteInterval FAILED", mIntervalIndex);
                return;
            }
        } else {
            if (!mCruxPlanIntervalEditor.deleteSubInterval(mSubIntervalIndex)) {
                toastShort("deleteSubInterval FAILED");
                L.e("onDeleteIntervalSelected deleteSubInterval FAILED", mSubIntervalIndex);
                return;
            }
        }

        getParent().closeStdPlanEditIntervalTestFragment();
    }

    //
    // Interval actionValue items
    //

    private void onItemPopulateActionValue(@NonNull StdListViewItem view, final int actionType) {
        // Each value row reads and writes the sub-interval or interval chosen by getInterval().
        final CruxPlanIntervalEditor interval = getInterval();
        view.setModeValue();

        final String actionTypeStr = CruxPlanActionType.toString(actionType);

        view.setLine1(actionTypeStr, false);

        // Codes 20 and 26 are read through getDurationSec and getDistanceM with false. All other
        // codes go through getActionValueNum, which can return null for a non-numeric value.
        final Double valueNum;
        switch (actionType) {
            case 20: {
                valueNum = interval.getDurationSec(false);
                break;
            }
            case 26: {
                valueNum = interval.getDistanceM(false);
                break;
            }
            default: {
                valueNum = interval.getActionValueNum(actionType);
                break;
            }
        }

        final String valueStr;
        // A numeric value such as 90 is shown as "90.00". When there is no number, the string form
        // from getActionValueStr is shown instead.
        if (valueNum != null) {
            synchronized (DF2) {
                valueStr = DF2.format(valueNum);
            }
        } else {
            valueStr = interval.getActionValueStr(actionType);
        }
        view.setValue(valueStr, false);

        // The prompt starts with valueStr as captured when the row was populated. The interval and
        // actionType are also fixed per row until the row is populated again.
        view.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                UserRequest.requestText(getActivityNonNull(), 0, actionTypeStr, null, valueStr, null, new UserRequest.TextListener() {
                    @Override
                    protected void onText(String text) {

                        boolean success;

                        // Text that converts to a number goes to the setter that matches how the
                        // value was read. Any other text is stored as a string value for the same
                        // action type.
                        final Double number = Convert.toDouble(text);
                        if (number != null) {
                            switch (actionType) {
                                case 20: {
                                    success = interval.setDurationSec(number);
                                    break;
                                }
                                case 26: {
                                    success = interval.setDistanceM(number);
                                    break;
                                }
                                default: {
                                    success = interval.setActionValue(actionType, number.doubleValue());
                                    break;
                                }
                            }
                        } else {
                            success = interval.setActionValue(actionType, text);
                        }

                        if (!success) {
                            L.e("onItemPopulateActionValue setActionValue FAILED", text);
                            toastShort("setActionValue FAILED " + text);
                        }
                        // Only redraws the rows; the sub-interval list is not reloaded, since
                        // editing a value does not change it.
                        refreshView(false);
                    }
                });
            }
        });
    }

    //
    // Interval sub-interval items
    //

    private void onItemPopulateSubInterval(@NonNull StdListViewItem view, final int subIntervalIndex) {
        // The value is cleared first, so a recycled value row does not keep its old text when this
        // row is reused for a sub-interval.
        view.setModeLaunch();
        view.setValue("");

        // The index comes from the row position and is looked up again in the editor. If it is no
        // longer there, the row is left without a title or click listener.
        final CruxPlanIntervalEditor subInterval = mCruxPlanIntervalEditor.getSubInterval(subIntervalIndex);
        if (subInterval == null) {
            L.e("onItemPopulate no sub-interval", subIntervalIndex);
            return;
        }

        String name = subInterval.getName();
        if (name != null) {
            view.setLine1(name, false);
        } else {
            // An unnamed sub-interval at index 0 is labelled "Sub-interval 1".
            view.setLine1("Sub-interval " + (subIntervalIndex + 1), false);
        }

        // Only the interval-level screen opens sub-intervals. The listener is cleared otherwise,
        // so a recycled row does not keep a listener from earlier use.
        if (isInterval()) {
            view.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
                @Override
                public void onClick(StdListViewItem view) {
                    getParent().launchStdPlanEditIntervalTestFragment(mStreamIndex, mIntervalIndex, subIntervalIndex);
                }
            });

        } else {
            L.e("onItemPopulateSubInterval unexpected sub-sub-interval");
            view.setOnStdListViewItemClickListener(null);
        }
    }
}

/*
 * Shows a list screen for editing the intervals of one stream in the plan held by the parent
 * activity. create stores the stream index in the fragment arguments, and onCreate resolves it to
 * a CruxPlanStreamEditor. If no stream is found it shows a toast and asks the parent to close the
 * screen. Each row is one interval: dragging a row reorders the intervals, swiping deletes one,
 * and tapping asks the parent to open the interval screen. Each change goes to the stream editor,
 * after which the interval list is refetched and rebound. The floating menu adds an interval or
 * deletes the whole stream.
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

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;

import java.util.List;

public class StdPlanEditStreamTestFragment extends StdListFragment {

    private static final String TAG = "StdPlanEditStreamTestFragment";

    /**
     * Argument key that create writes and onCreate reads, defaulting to -1 when the key is absent.
     */
    private static final String BUNDLE_KEY_STREAM_INDEX = "streamIndex";

    public interface Parent {

        @NonNull
        CruxPlanEditor getCruxPlanEditor();

        void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex);

        void closeStdPlanEditStreamTestFragment();
    }

    /**
     * Snapshot of the stream's intervals; getItemCount and populateIntervalView read only this
     * array, so it is refetched after each structural change.
     */
    @NonNull
    private ReadOnlyArray<CruxPlanIntervalEditor> mIntervals = new ReadOnlyArray<>();

    /**
     * Index of this stream in the parent's plan, used to delete the stream and passed on when
     * launching the interval screen.
     */
    private int mStreamIndex;

    /**
     * Null when onCreate found no stream for mStreamIndex; refreshView and onAddIntervalSelected
     * return early in that case.
     */
    @Nullable
    private CruxPlanStreamEditor mCruxPlanStreamEditor;

    @NonNull
    private CruxPlanEditor getCruxPlanEditor() {
        return getParent().getCruxPlanEditor();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // FRAGMENT METHODS

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArgumentsNonNull();
        mStreamIndex = arguments.getInt(BUNDLE_KEY_STREAM_INDEX, -1);
        // The stream editor is resolved once here, and all later interval changes go through it.
        mCruxPlanStreamEditor = getCruxPlanEditor().getStream(mStreamIndex);

        if (mCruxPlanStreamEditor == null) {
            Log.e(TAG, "onCreate no stream", mStreamIndex);
            toastShort("getStream FAILED");
            // Only a close request is made here; while the editor stays null, refreshView leaves
            // the list empty.
            getParent().closeStdPlanEditStreamTestFragment();
        }
    }

    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Refetches so that renames and other changes made on the interval screen appear on
        // return.
        refreshView(true);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // ABSTRACT METHODS

    @Override
    protected int getFloatingButtonIconId() {
        return R.drawable.ic_chevron_right_white_48dp;
    }

    @Override
    protected int getItemCount() {
        return mIntervals.size();
    }

    @Override
    protected boolean isItemSwipeEnabled() {
        // Turns on swipe handling, which routes swiped rows to onItemSwiped.
        return true;
    }

    @NonNull
    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent,
                                                                 int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        // The layout holds a drag handle next to the list item; the handle is given to the holder,
        // and onItemPopulate finds the item inside it by id.
        View rootView = li.inflate(R.layout.std_listview_item_with_drag, parent, false);
        View dragView = rootView.findViewById(R.id.slviwd_drag);
        return new StdRecyclerView.StdRecyclerViewHolder(rootView, dragView);
    }

    @NonNull
    @Override
    protected List<StdFloatingMenuButton.StdFloatingMenuOption> getStdFloatingMenuOptions() {
        Array<StdFloatingMenuButton.StdFloatingMenuOption> options = new Array<>();

        // These labels are literal strings; the tags 0 and 1 are what onFloatingMenuOptionSelected
        // switches on.
        options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Add interval").setTag(0));
        options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Delete stream").setTag(1));

        return options;
    }

    @Override
    protected void onFloatingMenuOptionSelected(int position, @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
        StdFloatingMenuButton.StdFloatingMenuOptionSimple option1 = ((StdFloatingMenuButton.StdFloatingMenuOptionSimple) option);
        if (option1.getTag() == null) {
            Log.w(TAG, "onFloatingMenuOptionSelected option tag is null");
        } else {
            // Tag values other than 0 and 1 match no case and are ignored.
            switch ((Integer) option1.getTag()) {
                case 0: {
                    onAddIntervalSelected();
                    break;
                }
                case 1: {
                    onDeleteStreamSelected();
                    break;
                }
            }
        }
    }

    @Override
    protected void onItemMoved(int from, int to) {
        // Row positions equal interval indexes because there is one row per interval in order, so
        // from and to pass straight to the editor before the list is refetched.
        mCruxPlanStreamEditor.moveInterval(from, to);
        refreshView(true);
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder holder, int position) {
        View itemView = holder.getItemView();
        // The holder's view is the inflated wrapper, so the list item is looked up inside it by
        // id.
        StdListViewItem it = (StdListViewItem) itemView.findViewById(R.id.slviwd_item);
        populateIntervalView(it, position);
    }

    @Override
    protected void onItemSwiped(int position) {
        // The swiped position is the interval index; refetching afterwards drops the deleted row.
        mCruxPlanStreamEditor.deleteInterval(position);
        refreshView(true);
    }

    // API

    public static StdPlanEditStreamTestFragment create(int streamIndex) {
        // Keeps the stream index in the fragment arguments so onCreate can read it, including when
        // the framework recreates the fragment.
        StdPlanEditStreamTestFragment frag = new StdPlanEditStreamTestFragment();

        // Set the streamIndex in the bundle
        Bundle b = new Bundle();
        b.putInt(BUNDLE_KEY_STREAM_INDEX, streamIndex);
        frag.setArguments(b);

        return frag;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS

    void refreshView(boolean getData) {
        // Without a stream editor nothing is fetched and mIntervals keeps its current contents,
        // which start out empty.
        if (mCruxPlanStreamEditor == null)
            return;

        if (getData)
            mIntervals = mCruxPlanStreamEditor.getIntervals();
        notifyDataSetChanged();
    }

    @NonNull
    private Parent getParent() {
        Activity parent = getActivityNotFinished();
        if (parent instanceof Parent) {
            return (Parent) parent;
        } else {
            Log.e(TAG, "getParent no parent");
            // Fallback used when the host is not a Parent: both actions do nothing, and each
            // editor request returns a new empty CruxPlanEditor.
            return new Parent() {
                @Override
                @NonNull
                public CruxPlanEditor getCruxPlanEditor() {
                    return new CruxPlanEditor();
                }

                @Override
                public void closeStdPlanEditStreamTestFragment() {
                }

                @Override
                public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex) {
                }


            };
        }
    }

    private void onAddIntervalSelected() {
        if (mCruxPlanStreamEditor == null)
            return;

        // A null result means the stream editor could not add an interval.
        CruxPlanIntervalEditor intervalEditor = mCruxPlanStreamEditor.addInterval();
        if (intervalEditor == null) {
            toastShort("addInterval FAILED");
        } else {
            // The name uses the count after adding, so adding to a stream that had two intervals
            // names the new one "Interval 3".
            intervalEditor.setName("Interval " + mCruxPlanStreamEditor.getIntervalCount());
            refreshView(true);
        }
    }

    private void onDeleteStreamSelected() {
        // The delete goes through the plan editor by index; the screen closes only on success, and
        // on failure it stays open with a toast and a log entry.
        if (!getCruxPlanEditor().deleteSteam(mStreamIndex)) {
            toastShort("deleteSteam FAILED");
            Log.e(TAG, "onDeleteStreamSelected deleteSteam FAILED");
        } else {
            getParent().closeStdPlanEditStreamTestFragment();
        }
    }

    private void populateIntervalView(@NonNull StdListViewItem it, int position) {
        // A null entry is logged and the row is left as it was last bound.
        CruxPlanIntervalEditor interval = mIntervals.get(position);

        if (interval == null) {
            Log.e(TAG, "populateIntervalView no interval", position);
            return;
        }

        it.setModeLaunch();

        String name = interval.getName();
        if (name != null) {
            it.setLine1(name, false);
        } else {
            // Unnamed intervals get a one-based label; for example, position 0 shows "Interval 1".
            it.setLine1("Interval " + (position + 1), false);
        }

        it.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onClick(@NonNull StdListViewItem item) {
                // The position is captured at bind time; every change here refetches and rebinds
                // all rows, so it tracks the interval's current index.
                getParent().launchStdPlanEditIntervalTestFragment(mStreamIndex, position);
            }

        });
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

}

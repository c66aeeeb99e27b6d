/*
 * Shows a list screen for editing one plan through the CruxPlanEditor that the hosting activity
 * supplies. The first VALUE_COUNT rows edit the plan's name, description and scheduled text. Each
 * row after those stands for one stream. Tapping a value row opens a text prompt, writes the
 * answer back to the editor and rebinds the rows. Tapping a stream row asks the parent to open the
 * stream screen. The floating menu adds a stream or asks the parent to delete the plan. onResume
 * refetches the stream list so changes made on the stream screen are counted.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.UserRequest;

import java.util.List;

public class StdPlanEditPlanTestFragment extends StdListFragment {

    /**
     * Used both for logging and as the value returned from TAG().
     */
    private static final String TAG = "StdPlanEditPlanTestFragment";

    /**
     * Number of fixed value rows placed before the stream rows; getItemCount, getItemViewType and
     * populateStreamView all offset by it, and onItemPopulate's cases 0 to 2 hard-code the same
     * three rows.
     */
    private static final int VALUE_COUNT = 3;

    /**
     * Contract the hosting activity must implement; every read and write of plan data in this
     * screen goes through getCruxPlanEditor.
     */
    public interface Parent {

        @NonNull
        CruxPlanEditor getCruxPlanEditor();

        void launchStdPlanEditStreamTestFragment(int streamIndex);

        void deletePlanAndFinish();
    }

    /**
     * Snapshot of the plan's streams taken by refreshView(true); only its size is used (for the
     * row count), while populateStreamView looks each stream up in the editor by index.
     */
    @NonNull
    private ReadOnlyArray<CruxPlanStreamEditor> mStreams = new ReadOnlyArray<>();

    /**
     * Resolves the host on every call; when the host is not a Parent, each call returns a
     * different new editor from the fallback in getParent.
     */
    @NonNull
    public CruxPlanEditor getCruxPlanEditor() {
        return getParent().getCruxPlanEditor();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // FRAGMENT METHODS

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Refetches the streams rather than just rebinding, so streams added or deleted on the
        // stream screen change the row count.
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
        // For example, with two streams this gives 5 rows: positions 0 to 2 are the values and
        // positions 3 and 4 are streams 1 and 2.
        return VALUE_COUNT + mStreams.size();
    }

    @Override
    protected int getItemViewType(int position) {
        // The first VALUE_COUNT rows are plan values, the rest are streams
        return position < VALUE_COUNT ? 0 : 1;
    }

    @NonNull
    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent,
                                                                 int viewType) {
        // Stream rows (view type 1) pass true to the item constructor and value rows pass false.
        StdListViewItem slvi = new StdListViewItem(context, viewType == 1);
        // No second view is given here, unlike the stream screen, which passes its drag handle.
        return new StdRecyclerView.StdRecyclerViewHolder(slvi, null);
    }

    @NonNull
    @Override
    protected List<StdFloatingMenuButton.StdFloatingMenuOption> getStdFloatingMenuOptions() {
        Array<StdFloatingMenuButton.StdFloatingMenuOption> options = new Array<>();

        // The tags 0 and 1 are what onFloatingMenuOptionSelected switches on, so the handler does
        // not depend on the order of the options in this list.
        options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple(R.string.plans_Add_stream).setTag(0));
        options.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple(R.string.plans_Delete_plan).setTag(1));

        return options;
    }

    @Override
    protected void onFloatingMenuOptionSelected(int position, @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
        // The cast holds for every option built in getStdFloatingMenuOptions.
        StdFloatingMenuButton.StdFloatingMenuOptionSimple option1 = ((StdFloatingMenuButton.StdFloatingMenuOptionSimple) option);
        if (option1.getTag() == null) {
            Log.w(TAG, "onFloatingMenuOptionSelected option tag is null");
        } else {
            // Tag values other than 0 and 1 match no case and do nothing.
            switch ((Integer) option1.getTag()) {
                case 0: {
                    // A null result means the editor could not add a stream; on success the list
                    // is refetched so the new stream row appears.
                    CruxPlanStreamEditor addStream = getCruxPlanEditor().addStream();
                    if (addStream == null) {
                        toastShort("addStream FAILED");
                    } else {
                        refreshView(true);
                    }
                    break;
                }
                case 1: {
                    // The parent carries out the deletion and closes the screen; nothing is
                    // refreshed here.
                    getParent().deletePlanAndFinish();
                    break;
                }
            }
        }
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder holder, int position) {
        StdListViewItem slvi = (StdListViewItem) holder.getItemView();
        // Positions 0, 1 and 2 match the VALUE_COUNT value rows; every higher position is a stream
        // row.
        switch (position) {
            case 0:
                populateNameView(slvi);
                break;

            case 1:
                populateDescriptionView(slvi);
                break;

            case 2:
                populateScheduledView(slvi);
                break;

            default: {
                populateStreamView(slvi, position);
                break;
            }
        }
    }

    // API

    void refreshView(boolean getData) {
        // Value edits pass false because they cannot change the stream list, so only a rebind is
        // needed; true also refetches the streams for the row count.
        if (getData)
            mStreams = getCruxPlanEditor().getStreams();
        // Rebinding rereads name, description and scheduled directly from the editor, so edits
        // show without a refetch.
        notifyDataSetChanged();
    }

    @NonNull
    private Parent getParent() {
        Activity parent = getActivityNotFinished();
        if (parent instanceof Parent) {
            return (Parent) parent;
        } else {
            Log.e(TAG, "getParent no parent");
            // Fallback used when the host activity is not a Parent, so callers never need a null
            // check: launch and delete do nothing, and each editor request returns a new empty
            // CruxPlanEditor.
            return new Parent() {

                @Override
                public void launchStdPlanEditStreamTestFragment(int streamIndex) {
                }

                @Override
                public void deletePlanAndFinish() {
                }

                @Override
                public CruxPlanEditor getCruxPlanEditor() {
                    return new CruxPlanEditor();
                }
            };
        }
    }

    /**
     * The three value rows share one pattern: show the editor's value or a placeholder string, and
     * on tap prompt for text prefilled with the current value.
     */
    private void populateDescriptionView(@NonNull StdListViewItem it) {
        it.setModeLaunch();

        String description = getCruxPlanEditor().getDescription();
        it.setLine1(description != null ? description : getString(R.string.No_Description), false);
        it.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {

            @Override
            public void onClick(@NonNull StdListViewItem item) {
                // The description is reread at tap time, so the prompt shows the editor's value
                // even if the row was bound earlier.
                UserRequest.requestText(getActivityNonNull(), 0, "Description", null, getCruxPlanEditor().getDescription(), null, new UserRequest.TextListener() {

                    @Override
                    protected void onText(@Nullable String text) {
                        getCruxPlanEditor().setDescription(text);
                        // Passes false because a description change leaves the stream list as it
                        // was.
                        refreshView(false);
                    }

                });
            }
        });
    }

    private void populateNameView(@NonNull StdListViewItem it) {
        it.setModeLaunch();

        String name = getCruxPlanEditor().getName();
        // Falls back to the No_Name string when the editor has no name.
        it.setLine1(name != null ? name : getString(R.string.No_Name), false);
        it.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {

            @Override
            public void onClick(@NonNull StdListViewItem item) {
                UserRequest.requestText(getActivityNonNull(), 0, "Name", null, getCruxPlanEditor().getName(), null, new UserRequest.TextListener() {

                    @Override
                    protected void onText(@Nullable String text) {
                        getCruxPlanEditor().setName(text);
                        refreshView(false);
                    }

                });
            }
        });
    }

    private void populateScheduledView(@NonNull StdListViewItem it) {
        it.setModeLaunch();

        String scheduled = getCruxPlanEditor().getScheduled();
        // The scheduled value is handled as free text, both when shown and when entered.
        it.setLine1(scheduled != null ? scheduled : getString(R.string.Not_Scheduled), false);
        it.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {

            @Override
            public void onClick(@NonNull StdListViewItem item) {

                UserRequest.requestText(getActivityNonNull(), 0, "Scheduled", null, getCruxPlanEditor().getScheduled(), null, new UserRequest.TextListener() {
                    @Override
                    protected void onText(@Nullable String text) {
                        getCruxPlanEditor().setScheduled(text);
                        refreshView(false);
                    }
                });
            }
        });
    }

    private void populateStreamView(@NonNull StdListViewItem it, int position) {
        it.setModeLaunch();

        // Converts the adapter position to a zero-based stream index; for example, position 4
        // gives index 1, shown as "Stream 2".
        final int streamIndex = position - VALUE_COUNT;

        // Fetched from the editor at bind time rather than from mStreams; the null case is handled
        // below.
        CruxPlanStreamEditor stream = getCruxPlanEditor().getStream(streamIndex);

        it.setLine1("Stream " + (streamIndex + 1), false);

        if (stream != null) {
            it.setLine2(stream.getIntervalCount() + " intervals", false);

            it.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {

                @Override
                public void onClick(@NonNull StdListViewItem item) {
                    // The index is captured when the row is bound and passed to the parent, which
                    // opens the stream screen for that index.
                    getParent().launchStdPlanEditStreamTestFragment(streamIndex);
                }
            });

        } else {
            Log.e(TAG, "onItemPopulate no stream", streamIndex);
            // This branch marks the row as an error and sets no click listener.
            it.setLine2("Error", false);
        }
    }

    @NonNull
    public static Fragment create() {
        // Takes no arguments because all plan data comes from the parent activity.
        return new StdPlanEditPlanTestFragment();
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

}

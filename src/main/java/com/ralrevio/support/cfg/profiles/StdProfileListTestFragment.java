/*
 * Lists the profile ids of one app token in a swipeable list, showing each profile's name,
 * workout-type icon and a SELECTED marker on the current profile. The token arrives through the
 * fragment arguments set by create() and is read once in onCreate(). mProfileIds is the shared
 * list behind getItemCount(), onItemPopulate() and onItemSwiped(). refreshView(true) reloads it
 * from StdCfgManager on resume and whenever the manager reports a PROFILE_IDS change, while any
 * other change only rebinds rows. Every add, delete, rename, select or workout-type action writes
 * to StdCfgManager; add and delete have no local refresh and appear only when the listener fires
 * or on the next resume.
 */
package com.ralrevio.support.cfg.profiles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * TEST
 * <p>
 * Displays all app profile ids and names
 * <p>
 * Allows user to rename
 */
public class StdProfileListTestFragment extends StdListFragment {

    private static final String TAG = "StdProfileListTestFragment";
    private static final Logger L = new Logger(TAG);

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    private String mAppToken;

    /**
     * Row index maps directly into this list, so it should only be replaced inside refreshView(),
     * which notifies the adapter right after.
     */
    private final List<Integer> mProfileIds = new ArrayList<>();

    /**
     * Active only between onStart() and onStop(). A PROFILE_IDS change reloads mProfileIds, and
     * any other config type just rebinds the existing rows so names, icons and the SELECTED marker
     * update.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(@NonNull String appToken, int profileId, @NonNull StdCfgType type,
                @Nullable String cfg) {
            L.v("<< StdCfgManager onCfgChanged", appToken, profileId, type, mProfileIds.size(),
                    "profiles");
            refreshView(type == StdCfgType.PROFILE_IDS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every StdCfgManager call in this fragment is keyed by this token, so create() must have
        // set the "appToken" argument.
        mAppToken = getArgumentsNonNull().getString("appToken");

        L.v("onCreate appToken=" + mAppToken);
    }

    @Override
    public void onResume() {
        L.i("onResume");
        super.onResume();

        // Reloading on every resume picks up changes made while the listener was stopped between
        // onStop() and onStart().
        refreshView(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starting here and stopping in onStop() keeps registration balanced, so notifications
        // arrive only while the fragment is started.
        mStdCfgManagerListener.start(getActivityNonNull());
    }

    @Override
    public void onStop() {
        super.onStop();

        mStdCfgManagerListener.stop();
    }

    @Override
    protected boolean isItemSwipeEnabled() {
        return true;
    }

    @Override
    protected int getFloatingButtonIconId() {
        return R.drawable.ic_add_white_48dp;
    }

    @Override
    protected int getItemCount() {
        return mProfileIds.size();
    }

    @Override
    protected void onFloatingButtonClicked() {
        UserRequest.requestText(getActivityNonNull(), 0, null, "Create a new profile", "Test", null,
                new UserRequest.TextListener() {
                    @Override
                    protected void onText(@NonNull String name) {
                        int workoutType = 47;
                        // New profiles always start with this fixed workout type. The row shows up
                        // only once a PROFILE_IDS change reaches the listener or the fragment
                        // resumes.
                        StdCfgManager.get().addAppProfile(mAppToken, name, workoutType);
                    }
                });
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context,
            @NonNull ViewGroup parent, int viewType) {
        // Rows are built in value mode, which onItemPopulate() relies on when it writes the
        // SELECTED marker with setValue().
        StdListViewItem itemView = new StdListViewItem(context, true);
        itemView.setModeValue();
        return new StdRecyclerView.StdRecyclerViewHolder(itemView, null);
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder viewHolder, int index) {
        // When getActivityNotFinished() yields null the row is left unbound, since the listeners
        // set below would call getActivityNonNull().
        if (getActivityNotFinished() == null) {
            return; // Too late
        }

        final StdCfgManager manager = StdCfgManager.get();

        final Integer profileId = mProfileIds.get(index);
        if (profileId == null) {
            L.e("onItemPopulate no profileId at", index);
            return;
        }

        final StdListViewItem itemView = (StdListViewItem) viewHolder.getItemView();

        // Name and type are read from StdCfgManager on every bind rather than cached, which is why
        // refreshView(false) is enough after a rename or type change.
        int workoutType = manager.getAppWorkoutType(mAppToken, profileId);
        String name = manager.getAppProfileName(mAppToken, profileId);

        itemView.setLine1(name, false);
        itemView.setIcon(CruxWorkoutTypeUtils.getIconId(workoutType));
        itemView.setIconTint(R.color.black3);

        int selectedProfileId = manager.getAppProfileId(mAppToken);
        // profileId is an Integer, so the comparison unboxes it and compares values. For example,
        // with selected id 3 the row for id 3 shows SELECTED and every other row gets an empty
        // value.
        itemView.setValue((selectedProfileId == profileId) ? "SELECTED" : "", false);

        // Both listeners capture this row's profileId rather than its index, so a tap acts on the
        // profile that was shown even if mProfileIds is reloaded before the tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClick(profileId);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onProfileLongClick(profileId);
            }
        });
    }

    @Override
    protected void onItemSwiped(int index) {
        // The id and name are taken before the dialog opens, so confirming deletes the profile
        // that was swiped. The row disappears only when the listener or a resume reloads the ids.
        final Integer profileId = mProfileIds.get(index);
        final String name = StdCfgManager.get().getAppProfileName(mAppToken, profileId);

        UserRequest.confirm(getActivityNonNull(), 0, null, "Delete this profile: " + name + "?",
                new UserRequest.ConfirmationListener() {
                    @Override
                    protected void onConfirmation() {
                        StdCfgManager.get().removeAppProfile(mAppToken, profileId);
                    }
                });
    }

    private void onProfileClick(int profileId) {
        // Selecting changes only which id getAppProfileId() returns and leaves the id list
        // unchanged, so a plain rebind moves the SELECTED marker.
        StdCfgManager.get().setAppProfileId(mAppToken, profileId);
        notifyDataSetChanged();
    }

    private boolean onProfileLongClick(final int profileId) {
        Array<String> options = new Array<>();
        options.add("Rename Profile");
        options.add("Change Workout Type");

        UserRequest.requestOptions(getActivityNonNull(), 0, R.string.MORE, options.toArray(), new UserRequest.OptionListener() {
                    @Override
                    public void onOptionSelected(int index) {
                        // Indexes follow the order the options were added: 0 renames and 1 changes
                        // the workout type.
                        switch (index) {
                            case 0:
                                final String name = StdCfgManager.get().getAppProfileName(mAppToken, profileId);
                                UserRequest.requestText(getActivityNonNull(), 0, null, "Rename this profile", name, null,
                                        new UserRequest.TextListener() {
                                            @Override
                                            protected void onText(@NonNull String name) {
                                                StdCfgManager.get().setAppProfileName(mAppToken, profileId, name);
                                                // Only a name changed, so the id list is not
                                                // reloaded.
                                                refreshView(false);
                                            }
                                        });
                                break;
                            case 1: {
                                final Array<String> workoutTypeNames = new Array<>();
                                // A name is built for each index from 0 to VALUES.length - 1, so
                                // the picked index is passed straight to setAppWorkoutType() as
                                // the workout type. This relies on workout types being numbered
                                // consecutively from 0.
                                for (int workoutType = 0; workoutType < CruxWorkoutType.VALUES.length; workoutType++) {
                                    String workoutTypeName = CruxWorkoutTypeUtils.getString(getActivityNonNull(),
                                            workoutType);
                                    workoutTypeNames.add(workoutTypeName);
                                }
                                UserRequest.requestOptions(getActivityNonNull(), 0, "Workout Types", workoutTypeNames.toArray(),
                                        new UserRequest.OptionListener() {
                                            @Override
                                            public void onOptionSelected(int workoutTypeIndex) {
                                                StdCfgManager.get().setAppWorkoutType(mAppToken, profileId, workoutTypeIndex);
                                                refreshView(false);
                                            }
                                        });
                                break;
                            }
                        }
                    }
                });

        // Returning true consumes the long click, so the row's regular click does not also fire.
        return true;
    }

    /**
     * Refresh activity based on persistence.
     *
     * @param refreshIds - true to refresh listed profile ids
     */
    private void refreshView(boolean refreshIds) {
        // With false the list is kept and rows are only rebound. With true the list is replaced
        // wholesale by the manager's current ids for mAppToken.
        if (refreshIds) {
            mProfileIds.clear();
            mProfileIds.addAll(StdCfgManager.get().getAppProfileIds(mAppToken, true, true));
        }
        notifyDataSetChanged();
    }

    public static StdProfileListTestFragment create(@NonNull String appToken) {
        StdProfileListTestFragment fragment = new StdProfileListTestFragment();
        Bundle args = new Bundle();
        // Uses the same "appToken" key that onCreate() reads back.
        args.putString("appToken", appToken);
        fragment.setArguments(args);
        return fragment;
    }
}

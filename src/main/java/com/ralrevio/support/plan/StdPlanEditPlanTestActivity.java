/*
 * Hosts the plan, stream and interval editor fragments and owns the single CruxPlanEditor they all
 * edit. createFragment either loads the plan at the "path" intent extra or reserves a new
 * time-stamped plan file path. Fragments ask this activity to push or pop the next editing screen
 * by tag. A back-stack listener refreshes whichever fragment becomes visible, and every back press
 * saves the editor to mPath.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdFragmentActivity;

import java.io.File;

public class StdPlanEditPlanTestActivity extends StdFragmentActivity implements
        StdPlanEditPlanTestFragment.Parent,
        StdPlanEditStreamTestFragment.Parent,
        StdPlanEditIntervalTestFragment.Parent {

    @NonNull
    private static final String TAG = "StdPlanEditPlanTestActivity";

    /**
     * The one editor shared by every fragment through getCruxPlanEditor; edits stay in memory
     * until onBackPressed saves them.
     */
    @NonNull
    private final CruxPlanEditor mCruxPlanEditor = new CruxPlanEditor();

    /**
     * Set in createFragment to the loaded or newly chosen plan path; used by save and by
     * deletePlanAndFinish.
     */
    @NonNull
    private String mPath = "";

    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // StdPlanEditPlanTestFragment.Parent
    //

    @NonNull
    @Override
    public CruxPlanEditor getCruxPlanEditor() {
        return mCruxPlanEditor;
    }

    @Override
    public void launchStdPlanEditStreamTestFragment(int streamIndex) {
        addFragmentInFromRight(
                StdPlanEditStreamTestFragment.create(streamIndex),
                "StdPlanEditStreamTestFragment",
                true);
    }

    @Override
    public void deletePlanAndFinish() {
        // The file is deleted only if it exists as a regular file. The activity finishes even when
        // the delete fails.
        final File planFile = new File(mPath);
        if (planFile.isFile()) {
            if (!planFile.delete()) {
                toastShort("delete FAILED");
                Log.e(TAG, "deletePlanAndFinish delete FAILED", mPath);
            }
        }
        finish();
    }

    //
    // StdPlanEditStreamTestFragment.Parent
    //

    @Override
    public void closeStdPlanEditStreamTestFragment() {
        popFragment("StdPlanEditStreamTestFragment");
    }

    @Override
    public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex) {
        // A sub-interval index of -1 makes the new fragment edit the interval itself.
        addFragmentInFromRight(
                StdPlanEditIntervalTestFragment.create(streamIndex, intervalIndex, -1),
                "StdPlanEditIntervalTestFragment",
                true);
    }

    //
    // StdPlanEditIntervalTestFragment.Parent
    //

    @Override
    public void closeStdPlanEditIntervalTestFragment() {
        // Pops by the same tag that both launch methods use, for interval and sub-interval screens
        // alike.
        popFragment("StdPlanEditIntervalTestFragment");
    }

    @Override
    public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex, int subIntervalIndex) {
        addFragmentInFromRight(
                StdPlanEditIntervalTestFragment.create(streamIndex, intervalIndex, subIntervalIndex),
                "StdPlanEditIntervalTestFragment",
                true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles the back press, so the plan is saved on every back
        // press, both when a fragment is popped and when the activity finishes.
        mCruxPlanEditor.save(mPath);
    }

    @Override
    protected Fragment createFragment() {
        // Refreshes the fragment shown after any push or pop, so a screen uncovered by a pop shows
        // edits made in the screen above it.
        getFragmentManagerNonNull().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment f = getFragmentManagerNonNull().findFragmentById(getFragmentContainerId());
                Log.v(TAG, "onBackStackChanged", f);
                if (f instanceof StdPlanEditPlanTestFragment) {
                    ((StdPlanEditPlanTestFragment) f).refreshView(true);
                } else if (f instanceof StdPlanEditStreamTestFragment) {
                    ((StdPlanEditStreamTestFragment) f).refreshView(true);
                } else if (f instanceof StdPlanEditIntervalTestFragment) {
                    ((StdPlanEditIntervalTestFragment) f).refreshView(true);
                } else {
                    Log.e(TAG, "onBackStackChanged unexpected fragment", f);
                }
            }
        });

        // With a path, the existing plan is loaded, and a failed load returns null instead of a
        // fragment. Without one, a new file path is chosen.
        final String path = getIntentNonNull().getStringExtra("path");
        if (path != null) {
            mPath = path;
            if (!mCruxPlanEditor.load(path)) {
                Log.e(TAG, "createFragment load FAILED", mPath);
                return null;
            }
            Log.i(TAG, "onCreate load OK", mPath);
            return StdPlanEditPlanTestFragment.create();

        } else {
            // A new plan is named from the current time with the ".plan" extension; only its path
            // is recorded here, and the plan is written by the save in onBackPressed.
            final String fileName = TimeInstant.now().format("yyyyMMdd.HHmmss") + ".plan";
            File planFile = StdFileManager.get().getPlanFile(5, fileName);
            if (planFile == null) {
                Log.e(TAG, "createFragment FS error");
                return null;
            }
            mPath = planFile.getAbsolutePath();
            Log.i(TAG, "createFragment creating new", mPath);
            return StdPlanEditPlanTestFragment.create();
        }
    }

    public static void launch(@NonNull Activity origin, @Nullable String path) {
        Intent intent = new Intent(origin, StdPlanEditPlanTestActivity.class);
        // Leaving out the "path" extra makes the started activity create a new plan instead of
        // loading one.
        if (path != null) intent.putExtra("path", path);
        origin.startActivity(intent);
    }
}

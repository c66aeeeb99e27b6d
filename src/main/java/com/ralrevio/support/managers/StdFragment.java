/*
 * Gives subclass fragments a polling onPoll tied to the started state, accessors that throw or
 * return null rather than hand back a missing activity, and a permission flow. requestPermission
 * records each pending StdPermissionRequest and asks the system. onRequestPermissionsResult later
 * matches the answered permissions against those records, reports each outcome and drops the
 * settled records. The request code ties the two halves together and keeps other answers out.
 */
package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.support.app.PermissionHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base fragment: a unique TAG, a once-a-second onPoll while started, non-null accessors, toasts
 * and runtime permission requests answered to this fragment.
 */
public abstract class StdFragment extends Fragment {

    private static final int PERMISSION_REQUEST_CODE = 566536;

    protected abstract String TAG();

    /**
     * Requests waiting for the system's answer; one answer settles every request for that
     * permission.
     */
    private final Set<StdPermissionRequest> mStdPermissionRequests = new HashSet<>();

    /**
     * Forwards each tick to the overridable onPoll; onStart starts it and onStop stops it.
     */
    private final Poller mPoller = new Poller(1000, "StdFragment") {
        @Override
        protected void onPoll() {
            StdFragment.this.onPoll();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(TAG(), "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.v(TAG(), "onStart");
        super.onStart();
        mPoller.start();
    }

    @Override
    public void onStop() {
        Log.v(TAG(), "onStop");
        super.onStop();
        mPoller.stop();
    }

    /**
     * Called once a second between onStart and onStop; subclasses override.
     */
    protected void onPoll() {
    }

    @NonNull
    public Activity getActivityNonNull() {
        final FragmentActivity activity = getActivity();
        // Throws instead of returning null. getStringNonNull goes through this, so it throws too
        // when the fragment is detached.
        if (activity == null) {
            throw new IllegalStateException(TAG() + " not attached to an activity");
        }
        return activity;
    }

    /**
     * @return null when the fragment is detached or its activity is finishing.
     */
    @Nullable
    public Activity getActivityNotFinished() {
        final FragmentActivity activity = getActivity();
        // A finishing activity counts as absent, so toasts and permission requests are skipped
        // while it closes.
        if ((activity == null) || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * @return the arguments, or an empty Bundle when none were set.
     */
    @NonNull
    public Bundle getArgumentsNonNull() {
        final Bundle arguments = getArguments();
        // Returns a fresh Bundle each time when none were set, so values put into it are not kept.
        return arguments != null ? arguments : new Bundle();
    }

    @NonNull
    public String getStringNonNull(int id) {
        return getActivityNonNull().getString(id);
    }

    @NonNull
    protected <T extends View> T findViewByIdNonNull(@NonNull View view, int id) {
        // T is not checked here; a view of another class fails with ClassCastException where the
        // result is assigned.
        final T child = view.findViewById(id);
        if (child == null) {
            throw new IllegalStateException("view not found " + id);
        }
        return child;
    }

    /**
     * @param obj a string or a string resource id
     */
    public void toastShort(@NonNull Object obj) {
        final Activity activity = getActivityNotFinished();
        // The toast is dropped silently when the fragment is detached or the activity is
        // finishing.
        if (activity == null) return;
        Toast.makeText(activity, ToString.fromStrOrId(activity, obj), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as StdActivity.requestPermission, but the system's answer comes back to this
     * fragment.
     */
    public void requestPermission(@NonNull StdPermissionRequest stdPermissionRequest) {
        final String permission = stdPermissionRequest.getPermission();
        final Activity activity = getActivityNotFinished();

        // The SDK check comes first, so before Android M, where permissions are granted at
        // install, the request reports PERMITTED even with no activity.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ((activity != null) && PermissionHelper.hasAllPermissions(activity, permission))) {
            stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.PERMITTED);
            return;
        }

        if (activity == null) {
            Log.e(TAG(), "requestPermission no activity", permission);
            stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.NOT_PERMITTED);
            return;
        }

        // The request is recorded before REQUESTING is reported and before the system is asked, so
        // it is already pending when the answer arrives. A request equal to one already pending is
        // kept once by the HashSet.
        mStdPermissionRequests.add(stdPermissionRequest);
        stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.REQUESTING);
        PermissionHelper.requestPermission(activity, this, permission, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Answers with any other request code are left to super.
        if (requestCode != PERMISSION_REQUEST_CODE) return;

        // If the answer lists no permissions, the loop does nothing and the pending requests stay
        // in the set.
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            // grantResults is read at the same index as permissions.
            final boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            final Iterator<StdPermissionRequest> iterator = mStdPermissionRequests.iterator();
            while (iterator.hasNext()) {
                final StdPermissionRequest request = iterator.next();
                if (request.getPermission().equals(permission)) {
                    request.notifyStateChange(isGranted ?
                            StdPermissionRequest.StdPermissionRequestState.PERMITTED :
                            StdPermissionRequest.StdPermissionRequestState.NOT_PERMITTED);
                    // Removing through the iterator lets the set shrink while it is walked; each
                    // matched request is notified before it is dropped.
                    iterator.remove();
                }
            }
        }
    }
}

/*
 * Base for a single runtime permission request: the subclass supplies the grant and deny
 * reactions, and StdActivity drives the state through notifyStateChange, which records the new
 * state and dispatches to the matching callback.
 */
package com.ralrevio.support.managers;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * One runtime permission request. StdActivity reports its progress through notifyStateChange:
 * REQUESTING while the system dialog is up, then PERMITTED or NOT_PERMITTED.
 */
public abstract class StdPermissionRequest {

    private static final String TAG = "StdPermissionRequest";

    public enum StdPermissionRequestState {
        REQUESTING,
        PERMITTED,
        NOT_PERMITTED
    }

    @NonNull
    private final String mPermission;

    /**
     * Starts as REQUESTING, so toString of a fresh request shows it as pending before any
     * notification arrives.
     */
    @NonNull
    private StdPermissionRequestState mState = StdPermissionRequestState.REQUESTING;

    public StdPermissionRequest(@NonNull String permission) {
        mPermission = permission;
    }

    @NonNull
    public String getPermission() {
        return mPermission;
    }

    /**
     * PERMITTED calls onPermissionGranted and NOT_PERMITTED onPermissionDenied; REQUESTING is only
     * recorded.
     */
    public void notifyStateChange(@NonNull StdPermissionRequestState state) {
        Log.v(TAG, "notifyStateChange", mPermission, mState, ">>", state);
        // The state is stored before the callback runs, so a callback that logs or prints the
        // request sees the new state; nothing filters repeats, so notifying PERMITTED twice calls
        // onPermissionGranted twice.
        mState = state;
        switch (state) {
            case PERMITTED:
                onPermissionGranted();
                break;
            case NOT_PERMITTED:
                onPermissionDenied();
                break;
            case REQUESTING:
                break;
        }
    }

    protected abstract void onPermissionGranted();

    protected abstract void onPermissionDenied();

    @Override
    public String toString() {
        return "StdPermissionRequest [" + mPermission + " " + mState + "]";
    }
}

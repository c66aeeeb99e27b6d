/*
 * Ties each screen into app-wide services. On create it registers with StdApp and an exit
 * listener, reports an optional analytics screen name and can keep the screen on. Between onStart
 * and onStop a periodic poller runs, and while the activity is resumed the poller also resets the
 * app idle time. Back and Up pop the fragment back stack first and consult subclass hooks only
 * once it is empty. Permission requests wait in a set until the result callback matches them by
 * permission string. Lifecycle events go to registered listeners after the platform call, and a
 * static set holds the tags of resumed activities.
 */
package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.android.Screen;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.stdsensors.StdSensorFwuUserRequest;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Some standard and common functionality.
 */
public abstract class StdActivity extends AppCompatActivity {

    /**
     * Shared by every instance and keyed by TAG() strings, so two resumed instances with the same
     * tag collapse to one entry, and pausing either one removes it. The copy-on-write set lets
     * getResumedActivities read it while lifecycle calls add and remove entries.
     */
    private static final CopyOnWriteArraySet<String> sResumedActivities = new CopyOnWriteArraySet<>();

    // -----------------------------------------------------------------------------------------
    // Sub-classes need to be able to provide a unique tag
    // -----------------------------------------------------------------------------------------

    protected abstract String TAG();

    // -----------------------------------------------------------------------------------------
    // Exit control
    // -----------------------------------------------------------------------------------------

    /**
     * Sub-classes override to determine if a back press should close the activity.
     *
     * Default implementation allows close.
     */
    protected boolean onCheckCloseActivity() {
        // Consulted only once the fragment back stack is empty, and on Back only when
        // isBackToExitActivity is false. Returning false keeps the activity open.
        return true;
    }

    /**
     * Should the analytics framework treat the activity as a new screen
     *
     * @return The screen name
     */
    @Nullable
    protected String getScreenName() {
        return null;
    }

    /**
     * Sub-classes override to allow double tap to close activity.
     */
    protected boolean isBackToExitActivity() {
        return false;
    }

    /**
     * Sub-classes override to keep the screen on
     */
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    public void onBackPressed() {
         // A non-empty fragment back stack always wins: super pops a fragment and neither exit
         // hook is asked.
         FragmentManager fragmentManager = getFragmentManagerNonNull();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount == 0) {
            if (isBackToExitActivity()) {
                long nowMs = TimeInstant.nowMs();

                // A second press within 2000 ms of the last toast exits the whole app and finishes
                // this activity. For example, a toast at t=10000 and a press at 11500 gives 1500 <
                // 2000, so the app exits. A press at 12500 gives 2500, so only a new toast shows
                // and the window restarts from 12500.
                if ((nowMs - mExitToastLastShowUpTimeMs) < 2000) {
                    StdApp.exit();
                    finish();
                }

                // The branch above does not return, so this also runs on the exiting press and
                // refreshes the timestamp.
                Toast toast = Toast.makeText(this, R.string.Press_back_again_to_exit, Toast.LENGTH_SHORT);
                mExitToastLastShowUpTimeMs = nowMs;
                toast.show();

            } else if (onCheckCloseActivity()) {
                Log.v(TAG(), "onBackPressed can close");
                super.onBackPressed();
            } else {
                Log.v(TAG(), "onBackPressed cannot close");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as handled so nothing else processes it.
        if (item == null) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getFragmentManagerNonNull();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            Log.v(TAG(), "onOptionsItemSelected up pressed backStackEntryCount=" + backStackEntryCount);

            // Up pops one fragment instead of closing, mirroring Back.
            if (backStackEntryCount > 0) {
                fragmentManager.popBackStack();
                return true;
            }

            if (onCheckCloseActivity()) {
                Log.v(TAG(), "onOptionsItemSelected can close");
                return super.onOptionsItemSelected(item);
            }

            Log.v(TAG(), "onOptionsItemSelected cannot close");
            // Returning true consumes the Up event so no default navigation happens while closing
            // is refused.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Time of the last "press back again" toast; it starts at 0 and is updated on every such
     * press.
     */
    private long mExitToastLastShowUpTimeMs = 0;

    /**
     * Finishes this activity when StdApp signals an app exit. It is started in onCreate and
     * stopped in onDestroy.
     */
    private final StdAppExitListener mStdAppExitListener = new StdAppExitListener() {
        @Override
        protected void onExit() {
            Log.i(TAG(), "<< StdAppExitListener onExit");
            finish();
        }
    };

    // -----------------------------------------------------------------------------------------
    // Permissions
    // -----------------------------------------------------------------------------------------

    private static final int PERMISSION_REQUEST_CODE = 566535;

    /**
     * Requests awaiting the permission result. A HashSet keeps a request object only once even if
     * it is requested twice.
     */
    private final Set<StdPermissionRequest> mStdPermissionRequests = new HashSet<>();

    /**
     * Below API M, and when the permission is already held, PERMITTED is reported immediately with
     * no prompt. Otherwise the state becomes REQUESTING and the request is stored before the
     * system prompt is shown with the shared request code.
     */
    public void requestPermission(@NonNull StdPermissionRequest stdPermissionRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = stdPermissionRequest.getPermission();

            if (PermissionHelper.hasAllPermissions(this, permission)) {
                stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.PERMITTED);
            } else {
                // We still need to request
                mStdPermissionRequests.add(stdPermissionRequest);
                stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.REQUESTING);
                PermissionHelper.requestPermission(this, permission, PERMISSION_REQUEST_CODE);
            }
        } else {
            stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.PERMITTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored here.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults is indexed in parallel with permissions. Every pending request
                // whose permission string matches gets PERMITTED or NOT_PERMITTED and is dropped,
                // so two requests for the same permission are both answered by one result.
                // Requests whose permission is absent from the arrays stay pending.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    Iterator<StdPermissionRequest> iterar = mStdPermissionRequests.iterator();
                    while (iterar.hasNext()) {
                        StdPermissionRequest request = iterar.next();
                        if (request.getPermission().equals(permission)) {
                            request.notifyStateChange(isGranted ? StdPermissionRequest.StdPermissionRequestState.PERMITTED : StdPermissionRequest.StdPermissionRequestState.NOT_PERMITTED);
                            // Removal goes through the iterator because removing from the set
                            // inside this loop any other way would throw
                            // ConcurrentModificationException.
                            iterar.remove();
                        }
                    }
                }
                break;
        }
    }

    // -----------------------------------------------------------------------------------------
    // LifeCycle
    // -----------------------------------------------------------------------------------------

    private final Set<StdLifeCycleListener> mStdLifeCycleListeners = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(TAG(), "onCreate");
        super.onCreate(savedInstanceState);

        StdApp.start(TAG());
        mStdAppExitListener.start(this);

        String screenName = getScreenName();
        if (screenName != null)
            StdAnalyticsManager.reportScreen(screenName);

        if (keepScreenOn()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Listeners run after all setup above, and only those added before this point receive
        // onCreate.
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG(), "onStart");
        super.onStart();
        // The poller runs from onStart until onStop. mIsResumed narrows the idle reset to the
        // resumed span.
        mPoller.start();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onStart();
        }
    }

    @Override
    protected void onResume() {
        Log.v(TAG(), "onResume");

        super.onResume();

        // Registered under TAG() on each resume and deregistered in onPause, passing the poller's
        // count as both elapsed values.
        TaskStatsTracker.ASYNC.registerTask("StdActivity", TAG());

        StdApp.resetIdleTime(true);

        mIsResumed = true;
        sResumedActivities.add(TAG());

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onResume();
        }

        // The same launch intent is checked for a firmware-update request again on every resume.
        Intent intent = getIntent();
        if (intent != null) {
            StdSensorFwuUserRequest.checkIntentForFwu(this, intent);
        }
    }

    @Override
    protected void onPause() {
        Log.v(TAG(), "onPause");

        super.onPause();

        mIsResumed = false;

        // Removal is by tag string only, so a same-tagged instance that is still resumed also
        // disappears from the set.
        sResumedActivities.remove(TAG());

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onPause();
        }

        long pollCountMs = mPoller.getPollCountMs();

        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(TAG(), pollCountMs, pollCountMs);
    }

    @Override
    protected void onStop() {
        Log.v(TAG(), "onStop");
        super.onStop();
        mPoller.stop();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onStop();
        }

    }

    @Override
    protected void onDestroy() {
        Log.v(TAG(), "onDestroy");
        super.onDestroy();

        mStdAppExitListener.stop();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onDestroy();
        }
        // Cleared after onDestroy is delivered so this finished activity holds no listeners.
        mStdLifeCycleListeners.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This will save views to be restored later.
        super.onSaveInstanceState(outState);

        // Runs after super, so listeners add their keys to a bundle that already holds the view
        // state.
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onLowMemory();
        }
    }

    /**
     * The HashSet ignores duplicates and dispatches in no fixed order. Adding or removing a
     * listener from inside a callback during dispatch would throw ConcurrentModificationException.
     */
    protected void addStdLifeCycleListener(@NonNull StdLifeCycleListener stdLifeCycleListener) {
        mStdLifeCycleListeners.add(stdLifeCycleListener);
    }

    protected void removeStdLifeCycleListener(@NonNull StdLifeCycleListener stdLifeCycleListener) {
        mStdLifeCycleListeners.remove(stdLifeCycleListener);
    }

    // -----------------------------------------------------------------------------------------
    // Poller
    // -----------------------------------------------------------------------------------------

    private boolean mIsResumed = false;

    /**
     * Periodic poller that only runs while activity is visible.
     */
    private final Poller mPoller = new Poller(1000, "StdActivity") {

        @Override
        protected void onPoll() {
            // Subclass onPoll runs on every tick between onStart and onStop, including while
            // paused. Only the idle reset depends on being resumed.
            if (mIsResumed)
                StdApp.resetIdleTime(true);
            StdActivity.this.onPoll();
        }
    };

    protected void onPoll() {
        // Default does nothing - sub-class implements
    }

    /**
     * Calls the subclass hook directly on the caller's thread without the idle reset the poller
     * adds.
     */
    protected void pollNow() {
        onPoll();
    }

    // -----------------------------------------------------------------------------------------
    // ActionBar EditText
    // -----------------------------------------------------------------------------------------

    private EditText mAppBarEditText;

    /**
     * Sub-classes override to provide an edit text
     */
    @Nullable
    protected EditText getAppBarEditText() {
        return null;
    }

    /**
     * @return true if the edit text is visible
     */
    protected boolean isAppBarEditTextVisible() {
        // Tracks the field, not the view: true from showAppBarEditText until hideAppBarEditText.
        return mAppBarEditText != null;
    }

    /**
     * Sub-classes override to receive app bar editText changes
     */
    protected void onAppBarEditTextChanged(String content) {}

    /**
     * Show an EditText instead of the title
     */
    protected void showAppBarEditText(@Nullable Object text, @Nullable Object hint) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            Log.e(TAG(), "showAppBarEditText no action bar");
            return;
        }

        // A second call while shown returns without touching the text or hint.
        if (mAppBarEditText != null) {
            Log.v(TAG(), "showAppBarEditText already called");
            return;
        }

        Log.v(TAG(), "showAppBarEditText");

        // A subclass-supplied EditText is used if available; otherwise a new one is created.
        mAppBarEditText = getAppBarEditText();

        if (mAppBarEditText == null)
            mAppBarEditText = new EditText(this);

        // Text and hint may be a CharSequence or a string resource id.
        if (text != null)
            mAppBarEditText.setText(ToString.fromCharSeqOrId(this, text));

        if (hint != null)
            mAppBarEditText.setHint(ToString.fromCharSeqOrId(this, hint));

        actionBar.setDisplayShowCustomEnabled(true);

        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full-width custom view, 55 dp tall, replaces the title.
        int heightPx = Screen.dpToPx(this, 55);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(matchParent, heightPx);
        actionBar.setCustomView(mAppBarEditText, params);

        mAppBarEditText.setSingleLine();
        mAppBarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports the full current text on each change. The initial setText above runs
                // before this watcher is added, so it is not reported.
                onAppBarEditTextChanged(s.toString());
            }
        });

        mAppBarEditText.requestFocus();
    }

    /**
     * Hide the edit text
     */
    protected void hideAppBarEditText() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            Log.e(TAG(), "hideAppBarEditText no action bar");
            return;
        }

        Log.v(TAG(), "hideAppBarEditText");

        // Only custom display is turned off. Clearing the field makes getAppBarEditTextStr return
        // null and lets showAppBarEditText run again.
        actionBar.setDisplayShowCustomEnabled(false);
        mAppBarEditText = null;

    }

    /**
     * Returns null when hidden, as distinct from "" for a visible but empty field.
     */
    protected String getAppBarEditTextStr() {
        if (mAppBarEditText != null)
            return mAppBarEditText.getText().toString();

        return null;
    }

    // -----------------------------------------------------------------------------------------
    // Toasts
    // -----------------------------------------------------------------------------------------

    protected void toastShort(@NonNull Object obj) {
        // Accepts a String or a string resource id.
        String toastStr = ToString.fromStrOrId(this, obj);

        Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(@NonNull Object obj) {
        String toastStr = ToString.fromStrOrId(this, obj);

        Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
    }

    // -----------------------------------------------------------------------------------------
    // Misc
    // -----------------------------------------------------------------------------------------

    protected @NonNull FragmentManager getFragmentManagerNonNull() {
        return getSupportFragmentManager();
    }

    protected @NonNull Intent getIntentNonNull() {
        Intent intent = getIntent();

        // A fresh empty Intent is returned each time, so extras put on it are not kept.
        if (intent == null)
            return new Intent();

        return intent;
    }

    protected boolean isNetworkAvailableWithToast() {
        if (NetworkChecker.isNetworkAvailable(this))
            return true;

        toastShort(R.string.network_no_network_connection);
        return false;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * @return NULL or this (only if not finishing)
     */
    protected Activity getActivityNotFinished() {
        // Returns null once finishing, so late callbacks can skip UI work.
        if (!isFinishing()) {
            return this;
        }

        return null;
    }

    public <T extends View> T findViewByIdNonNull(int id) {
        return super.findViewById(id);
    }

    public static String[] getResumedActivities() {
        // Returns a snapshot array; later resumes and pauses do not change it.
        return sResumedActivities.toArray(new String[0]);
    }

}

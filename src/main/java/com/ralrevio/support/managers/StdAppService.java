/*
 * Keeps a foreground service running with an ongoing notification that mirrors the state held by
 * StdAppServiceManager. The state arrives in two ways: in the "state" extra of each start intent
 * sent by startService, and from a poller that reads the manager's current state on each poll.
 * updateState compares the wanted state with the last one shown. The first non-null state promotes
 * the service to the foreground, later changes repost under the same ID, and a null state removes
 * the notification and stops the service.
 */
package com.ralrevio.support.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.managers.StdAppServiceManager.StdAppServiceState;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * StdAppService - a Foreground Service that runs while the App {@link StdActivity} are being used.
 * The user is presented with a Notification indicating that the application is running.
 */
public class StdAppService extends StdService {

    private static final String TAG = "StdAppService";

    private static final int NOTIF_ID = 91846;

    /**
     * Read only when a service instance first builds its notification. Changing it later affects
     * the next service instance, not the notification already showing.
     */
    private static final AtomicBoolean sShowExitActionOnNotif = new AtomicBoolean(true);

    private @Nullable NotificationCompat.Builder mNotifBuilder;

    /**
     * The last state shown. Null means the service is not yet, or no longer, in the foreground.
     */
    private @Nullable StdAppServiceState mActualState = null;

    /**
     * Polling is how the service learns that the state became null. The manager's setState does
     * not start the service for null, so without the poll the notification would stay after the
     * state is cleared.
     */
    private final Poller mPoller = new Poller(1000, TAG) {

        @Override
        protected void onPoll() {
            updateState(null, "poll");
        }

    };

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        super.onCreate();

        mPoller.start(true);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();

        // Stops state reads once the service is destroyed.
        mPoller.stop();
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        String debugLabel = "";
        final StdAppServiceState state;

        if (intent != null) {
            // The extra is written by startService. A missing extra yields null, and updateState
            // then falls back to the manager's current state.
            state = (StdAppServiceState) intent.getSerializableExtra("state");
            Log.v(TAG, "onStartCommand state=" + state);
            debugLabel = "state=" + state;
        } else {
            Log.v(TAG, "onStartCommand no intent");
            state = null;
            debugLabel = "no intent";
        }

        StdAnalyticsManager.trackEvent(StdAnalyticsEvent.appCenter("StdAppService", "onStartCommand", debugLabel));

        updateState(state, "onStartCommand");

        // START_NOT_STICKY: if the system kills the service, it is not recreated. The manager
        // starts it again on its next non-null state change.
        return START_NOT_STICKY;
    }

    private Notification getNotification(final StdAppServiceState state) {
        final StdAppServiceManager manager = StdAppServiceManager.get();

        // The builder is reused for every state, and the exit action is added only once. Any field
        // a case below does not set keeps its earlier value. For example, after ONE_CONNECTING,
        // moving to WORKOUT_IN_PROGRESS leaves the priority at PRIORITY_MIN.
        if (mNotifBuilder == null) {
            mNotifBuilder = new NotificationCompat.Builder(this, StdAppServiceManager.NOTIF_CHANNEL_ID);

            if (sShowExitActionOnNotif.get()) {
                final PendingIntent piExit = PendingIntent
                        .getBroadcast(this, 0, StdAppExitListener.createExitIntent(),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                mNotifBuilder.addAction(R.drawable.ic_action_remove, getString(R.string.EXIT),
                        piExit);
            }
        }

        mNotifBuilder.setContentText(manager.getNotifContentText(state));

        mNotifBuilder.setSmallIcon(manager.getNotifSmallIcon(state));

        mNotifBuilder.setContentIntent(manager.getNotifPendingIntent());

        // The state must be non-null, because switching on a null enum throws
        // NullPointerException. updateState only calls this method with a non-null state.
        switch (state) {
            case WORKOUT_IN_PROGRESS:
                mNotifBuilder.setProgress(0, 0, false);
                break;

            case ALL_CONNECTED:
                mNotifBuilder.setProgress(0, 0, false);
                mNotifBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                break;

            case ONE_CONNECTING:
                mNotifBuilder.setProgress(0, 0, true); // Spinner
                mNotifBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                break;

            case FWU_INSTALLING:
                // Disable heads-up notification for fwu installing notification
                mNotifBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                break;
        }

        return mNotifBuilder.build();
    }

    private void updateState(final @Nullable StdAppServiceState wantedState,
                             final String hint) {
        // An explicit state from an intent wins over the manager's state. A poll passes null, so
        // it always uses the manager's state.
        final StdAppServiceState state = wantedState != null ?
                wantedState :
                StdAppServiceManager.get().getState();

        // If a poll reads ALL_CONNECTED while ALL_CONNECTED is already shown, nothing is reposted.
        // Repeated polls therefore leave the notification untouched.
        if (Objects.equals(state, mActualState))
            return;

        // The service is already in the foreground, so posting again under NOTIF_ID replaces the
        // visible notification's content.
        if ((state != null) && (mActualState != null)) {
            Log.v(TAG, "updateState", mActualState + " >> " + state, "update", hint);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIF_ID, getNotification(state));

            mActualState = state;

        } else if (state != null) {
            Log.v(TAG, "updateState null >>", state, "start foreground", hint);

            // From Android Q the three-argument form declares the location foreground service
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(NOTIF_ID, getNotification(state), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
                startForeground(NOTIF_ID, getNotification(state));

            mActualState = state;

        } else {
            Log.v(TAG, "updateState", mActualState, ">> null stop foreground", hint);

            // Passing true also removes the notification. stopSelf then ends the service, and a
            // later startService creates a fresh instance with a new builder.
            stopForeground(true);
            stopSelf();

            mActualState = null;
        }
    }

    public static void setShowExitActionOnNotif(boolean showExitActionOnNotif) {
        Log.v(TAG, "setShowExitActionOnNotif", showExitActionOnNotif);
        sShowExitActionOnNotif.set(showExitActionOnNotif);
    }

    static void startService(final Context context, final StdAppServiceState state) {
        String debugLabel = "";

        final Intent intent = new Intent(context, StdAppService.class);
        intent.putExtra("state", state);

        // From Android O, a background app must use startForegroundService, which then requires
        // the service to call startForeground promptly. onStartCommand does this through
        // updateState when no state is shown yet. A plain start is used while any activity is
        // resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String[] resumedActivities = StdActivity.getResumedActivities();

            if (resumedActivities.length > 0) {
                debugLabel = "startService-" + resumedActivities[0];

                context.startService(intent);
            } else {
                debugLabel = "startForegroundService";

                context.startForegroundService(intent);
            }
        } else {
            debugLabel = "startService-preOreo";

            context.startService(intent);
        }

        Log.v(TAG, "startService", state, debugLabel);

        StdAnalyticsManager.trackEvent(StdAnalyticsEvent.appCenter("StdAppService", "startService", debugLabel));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}

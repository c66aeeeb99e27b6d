/*
 * Decides which single state the app's foreground service should show, and supplies the
 * notification text, icon and tap intent for that state. Listeners for live workouts, sensor
 * connection and firmware status, discovery and pairing each call refreshState. refreshState
 * derives a state from live workouts and the queried sensors and hands it to setState. setState
 * records any change and, for a non-null state, starts StdAppService with that state. A null state
 * is only recorded, and the service picks it up by polling getState. A global test receiver can
 * force any state directly.
 */
package com.ralrevio.support.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.support.R;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.util.Objects;

/**
 * StdAppServiceManager - responsible for providing the text and PendingIntent for the notification.
 */
public class StdAppServiceManager extends StdManager {

    private static final String TAG = "StdAppServiceManager";

    private static StdAppServiceManager sInstance;

    public static final String NOTIF_CHANNEL_ID = "StdAppServiceManager";

    /**
     * refreshState counts only sensors on these five network types. Sensors on any other type
     * never keep the service running.
     */
    private static final StdSensorQuery QUERY = new StdSensorQuery()
            .allow(HardwareConnectorTypes.NetworkType.ANT,
                    HardwareConnectorTypes.NetworkType.ANT_SHIMANO,
                    HardwareConnectorTypes.NetworkType.ANT_PIONEER,
                    HardwareConnectorTypes.NetworkType.BTLE,
                    HardwareConnectorTypes.NetworkType.TNP);

    /**
     * refreshState chooses among these by priority, not in declaration order: a live workout
     * first, then firmware installing, then connecting, then all connected.
     */
    public enum StdAppServiceState {
        WORKOUT_IN_PROGRESS,
        FWU_INSTALLING,
        ONE_CONNECTING,
        ALL_CONNECTED,
    }

    private final Class<? extends StdActivity> mMainActivityClass;

    /**
     * Null means the service should not run. It is the initial value and is set again in onStop.
     */
    private @Nullable StdAppServiceState mState;

    public StdAppServiceManager(final Context context,
                                final Class<? extends StdActivity> mainActivityClass) {
        super(context);

        mMainActivityClass = mainActivityClass;
    }

    /**
     * Tapping the notification relaunches the main activity the same way the launcher icon does.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a context that is
     * not an activity.
     */
    public PendingIntent getNotifPendingIntent() {
        final Context context = getContext();

        final Intent notificationIntent = new Intent(context, mMainActivityClass);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
    }

    /**
     * Returns the same title for every state; the state argument is not read.
     */
    protected CharSequence getNotifContentTitle(final StdAppServiceState state) {
        // The title is the application name
        return "Wahoo Fitness";
    }

    /**
     * A null state throws before any case is reached. The default branch covers only an enum value
     * that has no case here, logging it and returning empty text.
     */
    protected CharSequence getNotifContentText(final StdAppServiceState state) {
        switch (state) {
            case WORKOUT_IN_PROGRESS:
                return getContext().getString(R.string.Workout_in_progress);

            case ALL_CONNECTED:
                return getContext().getString(R.string.Connected);

            case ONE_CONNECTING:
                return getContext().getString(R.string.Connecting);

            case FWU_INSTALLING:
                return getContext().getString(R.string.Installing);

            default:
                Log.e(TAG, "getNotifContentText std app service state unknown state: " + state);
                return "";
        }
    }

    /**
     * Has the same non-null precondition. WORKOUT_IN_PROGRESS and the default both fall back to
     * the connected icon.
     */
    public int getNotifSmallIcon(final StdAppServiceState state) {
        switch (state) {
            case WORKOUT_IN_PROGRESS:
                return R.drawable.ic_bluetooth_connected_white_48dp;

            case ALL_CONNECTED:
                return R.drawable.ic_bluetooth_connected_white_48dp;

            case ONE_CONNECTING:
                return R.drawable.ic_bluetooth_searching_white_48dp;

            case FWU_INSTALLING:
                return R.drawable.ic_system_update_white_48dp;

            default:
                Log.e(TAG, "getNotifSmallIcon std app service state unknown state: " + state);
                return R.drawable.ic_bluetooth_connected_white_48dp;
        }
    }

    public @Nullable StdAppServiceState getState() {
        return mState;
    }

    protected void setState(final @Nullable StdAppServiceState state) {
        // Unchanged results are dropped, so frequent refreshes that compute the same state do not
        // restart the service.
        if (Objects.equals(mState, state))
            return;

        Log.v(TAG, "setState", mState, "to", state);
        mState = state;
        // Only non-null states start the service. For example, when onStop sets null, nothing is
        // sent, and the running service stops on its next poll when getState returns null.
        if (state != null){
            StdAppService.startService(getContext(), mState);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * StdAppServiceManager's Listeners.
     */

    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {

        @Override
        protected void onLiveWorkoutStateChanged(StdWorkoutId stdWorkoutId,
                                                 StdWorkoutLiveStateManager.StdWorkoutLiveState newLiveWorkoutState,
                                                 StdWorkoutLiveStateManager.StdWorkoutLiveSource newStdWorkoutLiveSource) {
            Log.i(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", stdWorkoutId, newStdWorkoutLiveSource);
            // Any live-workout change triggers a full recompute rather than an incremental update.
            refreshState();
        }

        @Override
        protected void onNotLive(StdWorkoutId stdWorkoutId) {
            Log.i(TAG, "<< StdWorkoutLiveStateManager onNotLive", stdWorkoutId);
            refreshState();
        }

    };

    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState newState) {
            Log.v(TAG, "<< StdSensor onConnectionStateChanged", sensorId, newState);
            // Connection changes and firmware-status changes both lead to the same full recompute.
            refreshState();
        }

        @Override
        protected void onFwuStatusChanged(int sensorId) {
            Log.v(TAG, "<< StdSensor onFwuStatusChanged", sensorId);
            refreshState();
        }
    };

    private final StdDiscoveryManager.Listener mStdDiscoveryManagerListener = new StdDiscoveryManager.Listener() {

        @Override
        protected void onDiscoveryStateChanged(boolean isDiscovering) {
            Log.v(TAG, "<< StdDiscoveryManager onDiscoveryStateChanged isDiscovering=" + isDiscovering);
            refreshState();
        }

    };

    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {

        @Override
        protected void onSensorPaired(int sensorId, String sensorKey) {
            Log.v(TAG, "<< StdSensorProfileManager onSensorPaired", sensorId, sensorKey);
            refreshState();
        }

        @Override
        protected void onSensorUnpaired(int sensorId, String sensorKey) {
            Log.v(TAG, "<< StdSensorProfileManager onSensorUnpaired", sensorId, sensorKey);
            refreshState();
        }

    };

    /**
     * Lets any of six actions set the state directly, bypassing refreshState. The next listener
     * event recomputes the state and overwrites the forced value.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.managers.StdAppServiceManager.";

        private static final String NULL = PREFIX + "NULL";

        private static final String TOGGLE = PREFIX + "TOGGLE";

        private static final String WORKOUT_IN_PROGRESS = PREFIX + "WORKOUT_IN_PROGRESS";

        private static final String FWU_INSTALLING = PREFIX + "FWU_INSTALLING";

        private static final String ONE_CONNECTING = PREFIX + "ONE_CONNECTING";

        private static final String ALL_CONNECTED = PREFIX + "ALL_CONNECTED";

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case NULL:
                    setState(null);
                    break;
                // Exercises a full start-and-stop cycle. ALL_CONNECTED starts the service with
                // that state in its intent, so it enters the foreground. The second call records
                // null without sending anything, so the service's next poll reads null and stops
                // it.
                case TOGGLE:
                    setState(StdAppServiceState.ALL_CONNECTED);
                    setState(null);
                    break;
                case WORKOUT_IN_PROGRESS:
                    setState(StdAppServiceState.WORKOUT_IN_PROGRESS);
                    break;
                case FWU_INSTALLING:
                    setState(StdAppServiceState.FWU_INSTALLING);
                    break;
                case ONE_CONNECTING:
                    setState(StdAppServiceState.ONE_CONNECTING);
                    break;
                case ALL_CONNECTED:
                    setState(StdAppServiceState.ALL_CONNECTED);
                    break;
            }
        }

        // Each action here must have a matching case in onReceive, or it is delivered but ignored.
        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(WORKOUT_IN_PROGRESS);
            intentFilter.addAction(FWU_INSTALLING);
            intentFilter.addAction(ONE_CONNECTING);
            intentFilter.addAction(ALL_CONNECTED);
            intentFilter.addAction(TOGGLE);
            intentFilter.addAction(NULL);
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");

        final Context context = getContext();
        // From here on, any listener event can call refreshState and start the service.
        mStdWorkoutLiveStateManagerListener.start(context);
        mStdSensorListener.start(context);
        mStdSensorProfileManagerListener.start(context);
        mStdDiscoveryManagerListener.start(context);
        mTestReceiver.start(context);

        // On Android O and later, the service's notification posts to this channel, so the channel
        // must exist. Creation is skipped if the system service is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService
                            (Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                final NotificationChannel channel =
                        new NotificationChannel(NOTIF_CHANNEL_ID, "Wahoo Fitness",
                                NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        mStdWorkoutLiveStateManagerListener.stop();
        mStdSensorListener.stop();
        mStdSensorProfileManagerListener.stop();
        mStdDiscoveryManagerListener.stop();
        mTestReceiver.stop();

        // The state is cleared after the listeners stop, so no event can set it again. The running
        // service notices on its next poll and stops.
        setState(null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    protected void refreshState() {
        // Any live workout outranks every sensor state, and the sensor query is then skipped
        // entirely.
        if (StdWorkoutLiveStateManager.get().getLiveWorkoutCount() > 0) {
            setState(StdAppServiceState.WORKOUT_IN_PROGRESS);
            return;
        }

        final Array<StdSensor> sensors = StdSensorManager.get().getSensors(QUERY);

        // When no matching sensors exist, the state becomes null and the service stops itself on
        // its next poll.
        if (sensors.isEmpty()) {
            setState(null);
            return;
        }

        boolean isFwuInstalling = false;
        boolean isConnecting = false;

        // The |= means a single sensor is enough to set each flag; later sensors cannot clear it.
        for (StdSensor sensor : sensors) {
            isFwuInstalling |= sensor.getFwuStatus().isInstalling();
            isConnecting |= sensor.getConnectionState().isConnecting();
        }

        // Firmware installing outranks connecting. For example, with sensor A connecting and
        // sensor B installing firmware, both flags are true and FWU_INSTALLING is chosen. With
        // neither flag set, every matched sensor counts as connected.
        if (isFwuInstalling) {
            setState(StdAppServiceState.FWU_INSTALLING);
        } else if (isConnecting) {
            setState(StdAppServiceState.ONE_CONNECTING);
        } else {
            setState(StdAppServiceState.ALL_CONNECTED);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    public static StdAppServiceManager get() {
        // Looked up lazily and cached. If StdApp returns null, the lookup is repeated on the next
        // call.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdAppServiceManager.class);

        return sInstance;
    }

}

/*
 * Shows notifications for two background problems and routes the user's response back into the
 * app. On start it creates a low-importance notification channel on Android O and later, then
 * listens for upload results and live-tracking issues. An upload that fails because no cloud ID is
 * set, or any live-track issue, builds and shows a notification that is given the context and the
 * main activity class. StdNotificationReceiver handles broadcasts whose extras carry a login or
 * sign-up key: it forwards the choice as a local intent through Listener and cancels the
 * no-cloud-ID notification. App code subclasses Listener to act on that choice.
 */
package com.ralrevio.support.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.livetrack.StdLiveTrackPubSubManager;
import com.ralrevio.support.notif.StdAppNotifLiveTrackIssue;
import com.ralrevio.support.notif.StdAppNotifNoCloudId;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.StdShareSiteUploadManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;

/**
 * StdAppNotifManager - responsible for application notifications
 */
public class StdAppNotifManager extends StdManager {

    private static final String TAG = "StdAppNotifManager";

    /**
     * Filled by get() on its first call and shared by every caller after that.
     */
    private static StdAppNotifManager sInstance;

    //////////////////////////////////////////////////////////////////////////////////////////

    // Notif ID's should be unique for each type of notification

    public static final int NOTIF_ID_NO_CLOUD_ID = 91851;

    //////////////////////////////////////////////////////////////////////////////////////////

    public static final String NOTIF_CHANNEL_ID = "StdAppNotifManager";

    /////////////////////////////////////////////////////////////////////////////////////////

    private final Context mContext;

    /**
     * Passed together with the context to both notification classes that this manager creates.
     */
    private final Class<? extends StdActivity> mMainActivityClass;

    //////////////////////////////////////////////////////////////////////////////////////////

    public StdAppNotifManager(final Context context,
                              final Class<? extends StdActivity> mainActivityClass) {
        super(context);

        mContext = context;
        mMainActivityClass = mainActivityClass;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");

        // Notification channels exist only from Android O (API 26). On older versions,
        // notifications are posted without a channel and this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) mContext.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // This runs on every start without harm, because creating a channel whose ID already
            // exists keeps the user's settings for that channel. Low importance means the
            // notification makes no sound.
            final NotificationChannel channel =
                    new NotificationChannel(NOTIF_CHANNEL_ID, "Wahoo Fitness",
                            NotificationManager.IMPORTANCE_LOW);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                Log.e(TAG, "onStart notificationManager is null");
                return;
            }
        }

        // The listeners start only after the channel has been created, so a notification triggered
        // by their callbacks has a channel to post to.
        mStdShareSiteUploadManagerListener.start(mContext);
        mStdLiveTrackFayePublisherListener.start(mContext);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        // Once both listeners stop, new events no longer produce notifications. Notifications
        // already on screen are left in place.
        mStdShareSiteUploadManagerListener.stop();
        mStdLiveTrackFayePublisherListener.stop();
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private void notifyUploadFailed() {
        Log.v(TAG, "notifyUploadFailed Upload failed. About to show notif");

        // Reached only for the missing-cloud-ID error. Each such failure builds a new notification
        // object from the current context and main activity class.
        new StdAppNotifNoCloudId(mContext, mMainActivityClass).showNotif();
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private final StdShareSiteUploadManager.Listener mStdShareSiteUploadManagerListener = new StdShareSiteUploadManager.Listener() {

        @Override
        protected void onUploadFailed(StdWorkoutId stdWorkoutId,
                                      ShareSiteType shareSiteType,
                                      ShareSite.UploadErrorType uploadErrorType) {
            Log.v(TAG, "<< StdShareSiteUploadManager onUploadFailed",
                    stdWorkoutId, shareSiteType, uploadErrorType);

            // Every other upload error type is logged above and shows nothing.
            if (uploadErrorType == ShareSite.UploadErrorType.WAHOO_CLOUD_ID_MISSING) {
                StdAppNotifManager.this.notifyUploadFailed();
            }
        }

    };

    private final StdLiveTrackPubSubManager.Listener mStdLiveTrackFayePublisherListener = new StdLiveTrackPubSubManager.Listener() {

        @Override
        protected void onLiveTrackIssue(String errorMessage) {
            Log.v(TAG, "<< StdLiveTrackPubSubManager onLiveTrackIssue", errorMessage);

            // Unlike uploads, every live-track issue shows a notification. The error message is
            // only logged and is not passed to the notification.
            new StdAppNotifLiveTrackIssue(mContext, mMainActivityClass).showNotif();
        }

    };

    //////////////////////////////////////////////////////////////////////////////////////////

    public static final String LIVE_TRACK_ISSUE_ACTION = "WahooLiveTrackIssue";

    /**
     * This ID differs from NOTIF_ID_NO_CLOUD_ID and from the service notification's ID. Android
     * replaces a posted notification that shares an ID, so distinct IDs keep these notifications
     * from overwriting each other.
     */
    public static final int NOTIF_ID_LIVE_TRACK_ISSUE = 91852;

    //////////////////////////////////////////////////////////////////////////////////////////

    // BroadcastReceiver intercepts pending intent from notification
    // Once the intent is received, send local intent to open relevant activity

    public static class StdNotificationReceiver extends BroadcastReceiver {
        private static final String TAG = "StdNotificationReceiver";

        /**
         * These are extras keys, not intent actions. onReceive only checks whether the key is
         * present and never reads its value.
         */
        public static final String CLOUD_LOG_IN_ACTION = "CloudLogInAction";

        public static final String CLOUD_SIGN_UP_ACTION = "CloudSignUpAction";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "StdNotificationReceiver onReceive");

            // An intent with no extras is ignored entirely.
            final Bundle bundle = intent.getExtras();

            if (bundle != null) {

                // If both keys are present, login is chosen and the sign-up action is not sent.
                if (bundle.containsKey(CLOUD_LOG_IN_ACTION)) {
                    Listener.notifyLoginAction(context);

                    // The notification is cancelled after the action is forwarded, so it
                    // disappears once the user picks either action. Only the no-cloud-ID
                    // notification is cancelled here.
                    cancelNotif(context, StdAppNotifManager.NOTIF_ID_NO_CLOUD_ID);

                } else if (bundle.containsKey(CLOUD_SIGN_UP_ACTION)) {
                    Listener.notifySignupAction(context);

                    cancelNotif(context, StdAppNotifManager.NOTIF_ID_NO_CLOUD_ID);
                }
            }
        }

        private static void cancelNotif(final Context context,
                                        final int notifId) {
            Log.i(TAG, "cancelNotif", notifId);

            // Cancelling an ID that is not currently shown has no effect.
            NotificationManagerCompat.from(context).cancel(notifId);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    // Listener listens to the local intents sent from StdNotificationReceiver
    public static class Listener extends LocalIntentListener {

        /**
         * The prefix keeps these action strings separate from other local intents.
         */
        private static final String PREFIX = "StdAppNotifManager.";

        private static final String LAUNCH_CLOUD_LOGIN = PREFIX + "LAUNCH_CLOUD_LOGIN";

        private static final String LAUNCH_CLOUD_SIGN_UP = PREFIX + "LAUNCH_CLOUD_SIGN_UP";

        //////////////////////////////////////////////////////////////////////////////////

        private static void notifyLoginAction(final Context context) {
            // This method is private to the file, so only StdNotificationReceiver can raise the
            // login action. Every started Listener subclass receives it.
            sendLocalBroadcast(context, new Intent(LAUNCH_CLOUD_LOGIN));
        }

        private static void notifySignupAction(final Context context) {
            sendLocalBroadcast(context, new Intent(LAUNCH_CLOUD_SIGN_UP));
        }

        //////////////////////////////////////////////////////////////////////////////////

        @Override
        protected void onReceive(final String intentAction,
                                 final Intent intent) {

            // Only the two actions added in populateFilter are delivered, so any other action
            // simply falls through the switch.
            switch (intentAction) {
                case LAUNCH_CLOUD_LOGIN:
                    onLauchCloudLogin();
                    break;

                case LAUNCH_CLOUD_SIGN_UP:
                    onLaunchCloudSignup();
                    break;
            }
        }

        /**
         * Empty by default. A subclass overrides it to react to the login choice forwarded from
         * the notification.
         */
        protected void onLauchCloudLogin() {

        }

        /**
         * Empty by default. A subclass overrides it to react to the sign-up choice.
         */
        protected void onLaunchCloudSignup() {

        }

        /**
         * These actions must match the switch cases in onReceive. An action added to only one of
         * the two places is either never delivered or delivered and ignored.
         */
        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(LAUNCH_CLOUD_LOGIN);
            filter.addAction(LAUNCH_CLOUD_SIGN_UP);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public static StdAppNotifManager get() {
        // The manager is looked up lazily and cached. If StdApp returns null, the lookup is
        // repeated on the next call.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdAppNotifManager.class);

        return sInstance;
    }
}

/*
 * Builds and posts the notification with a tap target and two action buttons. The tap opens the
 * main activity through an activity PendingIntent keyed by NOTIF_ID_NO_CLOUD_ID. Each button is a
 * broadcast PendingIntent to StdNotificationReceiver made by createActionIntent, which marks the
 * action with a boolean extra. Posting under the fixed id replaces any copy already shown.
 */
package com.ralrevio.support.notif;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.managers.StdAppNotifManager;

/**
 * Tells the user that a workout upload failed because no cloud account is signed in. Its "Log in"
 * and "Sign up" actions go through StdAppNotifManager.StdNotificationReceiver, which relays them to
 * the app and dismisses this notification; tapping it opens the main activity.
 */
public class StdAppNotifNoCloudId {

    private static final String TAG = "StdAppNotifNoCloudId";

    private final Context mContext;

    private final Class<? extends StdActivity> mMainActivityClass;

    public StdAppNotifNoCloudId(Context context, Class<? extends StdActivity> mainActivityClass) {
        mContext = context;
        mMainActivityClass = mainActivityClass;
    }

    public void showNotif() {
        Log.i(TAG, "showNotif");

        final Intent contentIntent = new Intent(mContext, mMainActivityClass);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses the notification id as request code; the action broadcasts use 1 and 2, which do
        // not clash because activity and broadcast PendingIntents are matched separately.
        final PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext,
                StdAppNotifManager.NOTIF_ID_NO_CLOUD_ID, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle repeats the text so it is shown in full when expanded; the two actions get
        // request codes 1 and 2 so each keeps its own extra.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, StdAppNotifManager.NOTIF_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentTitle(mContext.getString(R.string.notif_no_cloud_id_title))
                        .setContentText(mContext.getString(R.string.notif_no_cloud_id_text))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(mContext.getString(R.string.notif_no_cloud_id_text)))
                        .setContentIntent(contentPendingIntent)
                        .setAutoCancel(true)
                        .addAction(0, mContext.getString(R.string.notif_no_cloud_id_log_in),
                                createActionIntent(StdAppNotifManager.StdNotificationReceiver.CLOUD_LOG_IN_ACTION, 1))
                        .addAction(0, mContext.getString(R.string.notif_no_cloud_id_sign_up),
                                createActionIntent(StdAppNotifManager.StdNotificationReceiver.CLOUD_SIGN_UP_ACTION, 2));

        NotificationManagerCompat.from(mContext).notify(StdAppNotifManager.NOTIF_ID_NO_CLOUD_ID, builder.build());
    }

    /**
     * The receiver tells the actions apart by the extra key; each needs its own request code so
     * that the two PendingIntents stay distinct.
     */
    private PendingIntent createActionIntent(String actionKey, int requestCode) {
        final Intent intent = new Intent(mContext, StdAppNotifManager.StdNotificationReceiver.class);
        // Only the key matters here: the value true marks which action was chosen, e.g.
        // CLOUD_LOG_IN_ACTION set to true for the log-in button.
        intent.putExtra(actionKey, true);
        // Intent matching ignores extras, so with equal request codes both buttons would map to
        // one PendingIntent, and UPDATE_CURRENT would leave only the last extra.
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Builds and posts one notification: an explicit intent for the main activity carrying the issue
 * action, wrapped in a PendingIntent, becomes the tap target of a warning notification on the
 * app's channel. Posting under the fixed NOTIF_ID_LIVE_TRACK_ISSUE means a second call replaces
 * the notification already shown instead of adding another.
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
 * Tells the user that LiveTrack could not send the live workout (for example because the app is
 * not excluded from battery optimisation). Tapping it opens the main activity with the action
 * StdAppNotifManager.LIVE_TRACK_ISSUE_ACTION, so that the activity can explain the issue.
 */
public class StdAppNotifLiveTrackIssue {

    private static final String TAG = "StdAppNotifLiveTrackIssue";

    private final Context mContext;

    private final Class<? extends StdActivity> mMainActivityClass;

    public StdAppNotifLiveTrackIssue(Context context, Class<? extends StdActivity> mainActivityClass) {
        mContext = context;
        mMainActivityClass = mainActivityClass;
    }

    public void showNotif() {
        Log.i(TAG, "showNotif");

        final Intent contentIntent = new Intent(mContext, mMainActivityClass);
        contentIntent.setAction(StdAppNotifManager.LIVE_TRACK_ISSUE_ACTION);
        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP removes
        // activities above an existing instance instead of stacking a copy.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as request code, keeping this PendingIntent apart from other
        // notifications' intents; UPDATE_CURRENT refreshes it in place, and IMMUTABLE is required
        // on newer Android releases.
        final PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext,
                StdAppNotifManager.NOTIF_ID_LIVE_TRACK_ISSUE, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String text = mContext.getString(R.string.notif_live_track_issue_text);
        // BigTextStyle repeats the text so it shows in full when the notification is expanded.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, StdAppNotifManager.NOTIF_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setContentTitle(mContext.getString(R.string.notif_live_track_issue_title))
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentIntent(contentPendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat.from(mContext).notify(StdAppNotifManager.NOTIF_ID_LIVE_TRACK_ISSUE, builder.build());
    }
}

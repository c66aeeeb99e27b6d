/*
 * Builds an ACTION_SEND text intent around a link and starts it inside the system chooser, from
 * any Context.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

/**
 * Shares content through the apps the user has that accept it.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * Opens the system chooser to send a link as text.
     *
     * @param subject      the subject, used by apps such as email
     * @param chooserTitle the title of the chooser
     */
    public static void shareLink(@NonNull Context context, @Nullable String subject, @Nullable String chooserTitle,
                                 @NonNull String url) {
        Log.i(TAG, "shareLink", url);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null subject leaves EXTRA_SUBJECT out of the intent instead of sending an empty one.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        final Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Starting an activity from a Context that is not an Activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK, or Android throws an exception.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

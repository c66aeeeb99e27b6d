/*
 * Shows a spinner-and-message AlertDialog built in code. It removes the dialog on cancel(), or
 * when a timeout posted to a main-thread Handler fires. show and cancel share mDialog and
 * mTimeoutRunnable. show first cancels any earlier dialog and timeout, so one instance never holds
 * two dialogs or two pending timeouts.
 */
package com.ralrevio.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;

/**
 * A non-cancellable dialog with a spinner and a message, shown while work runs. It closes on
 * cancel() or, at the latest, when the timeout given to show() passes.
 */
public class StdProgressDialog {

    private static final Logger L = new Logger("StdProgressDialog");

    private final String mMessage;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread no matter which thread called
     * show.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private AlertDialog mDialog;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            L.w("timeout", mMessage);
            cancel();
        }
    };

    public StdProgressDialog(@NonNull String message) {
        mMessage = message;
    }

    public void show(@NonNull Context context, long timeoutMs) {
        L.i("show", mMessage, timeoutMs);
        cancel();

        // 24 dp in pixels, for example 72 at density 3; used around the layout and between the
        // spinner and the text.
        final int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(mMessage);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        // setCancelable(false) stops back presses and outside taps from closing the dialog; only
        // cancel or the timeout close it.
        mDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .show();
        mHandler.postDelayed(mTimeoutRunnable, timeoutMs);
    }

    public void cancel() {
        // Can be called any number of times: the timeout is removed first, the dialog is dismissed
        // only if still showing, and then the reference is dropped.
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}

/*
 * Static helpers for spindowns. The last spindown time of each connection is read from a dedicated
 * prefs store, and a connection counts as needing a spindown until such a time exists. A dialog
 * lets the user pick one of the two spindown kinds and runs the matching callback. Nothing in this
 * class writes the store; it only reads it.
 */
package com.ralrevio.support.spindown;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.support.R;

/**
 * Spindown bookkeeping shared by the spindown screens: the time of the last spindown of each
 * connection is kept in the "SpinDownFragment-SpinDownDataStore" prefs, keyed by the connection
 * id, as epoch ms (the spindown screens write it there when a spindown completes).
 */
public final class SpinDownFragment {

    private static final String TAG = "SpinDownFragment";

    private SpinDownFragment() {
    }

    private static Prefs getSpinDownPrefs(Context context) {
        // A new Prefs wrapper is made on every call. The store name must match the one the
        // spindown screens write under, or every connection reads as never spun down.
        return new Prefs(context, "SpinDownFragment-SpinDownDataStore");
    }

    /**
     * @return when the connection was last spun down, or null if it never was.
     */
    @Nullable
    public static TimeInstant getLastSpinDownTime(@NonNull Context context, @NonNull ConnectionParams cp) {
        // -1 is the default for a missing key, so a stored value of -1 also reads as never spun
        // down. Any other value, 0 included, is taken as epoch ms.
        final long timeMs = getSpinDownPrefs(context).getLong(cp.getId(), -1);
        return timeMs != -1 ? TimeInstant.fromMs(timeMs) : null;
    }

    /**
     * A spindown is required until one has been completed for this connection.
     */
    public static boolean isSpinDownRequired(@NonNull Context context, @NonNull ConnectionParams cp) {
        final boolean required = getLastSpinDownTime(context, cp) == null;
        Log.v(TAG, "isSpinDownRequired", cp.getId(), required);
        return required;
    }

    /**
     * Asks which spindown to run and runs the chosen one: the standard (system drag) spindown or
     * the advanced (brake strength) spindown. Cancelling runs neither.
     */
    public static void requestSelectSpindownType(@NonNull Context context,
                                                 @NonNull Runnable onStandardSpindown,
                                                 @NonNull Runnable onAdvancedSpindown) {
        final CharSequence[] options = {
                context.getString(R.string.spindown_type_standard),
                context.getString(R.string.spindown_type_advanced)
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.spindown_type_title)
                .setItems(options, (dialog, which) -> {
                    Log.i(TAG, "requestSelectSpindownType selected", which);
                    // which is the index into options: 0 is the standard entry and any other index
                    // runs the advanced spindown. The options array and these branches must stay
                    // in the same order.
                    if (which == 0) {
                        onStandardSpindown.run();
                    } else {
                        onAdvancedSpindown.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Gives a main-thread android.os.Handler a name that shows in toString.
 */
package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * An android.os.Handler on the main thread's looper, named for logs. It can be made on any thread
 * and always runs its callbacks on the main thread.
 */
public class Handler extends android.os.Handler {

    @NonNull
    private final String mName;

    public Handler(@NonNull String name) {
        // Passing the main looper means the calling thread needs no looper of its own, as the
        // no-looper android.os.Handler constructor would require.
        super(Looper.getMainLooper());
        mName = name;
    }

    /**
     * A new main thread handler.
     */
    @NonNull
    public static Handler main(@NonNull String name) {
        return new Handler(name);
    }

    @NonNull
    @Override
    public String toString() {
        return "Handler[" + mName + "]";
    }
}

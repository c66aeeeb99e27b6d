/*
 * Adapts a plain Runnable to the Poller base class. The factory binds it to the main Looper, and
 * every onPoll call runs the same runnable, which is fixed when the poller is made.
 */
package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A Poller that runs a Runnable on each poll.
 */
public class RunPoller extends Poller {

    @NonNull
    private final Runnable mRunnable;

    /**
     * The constructor is private, so main is the only way to get an instance.
     */
    private RunPoller(int pollTimeMs, @NonNull Looper looper, @NonNull String name, @NonNull Runnable runnable) {
        super(pollTimeMs, looper, name);
        mRunnable = runnable;
    }

    /**
     * A poller that runs runnable on the main thread every pollTimeMs while started.
     */
    @NonNull
    public static RunPoller main(int pollTimeMs, @NonNull String name, @NonNull Runnable runnable) {
        return new RunPoller(pollTimeMs, Looper.getMainLooper(), name, runnable);
    }

    @Override
    protected void onPoll() {
        mRunnable.run();
    }
}

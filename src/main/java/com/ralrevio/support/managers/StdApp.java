/*
 * Keeps one static, process-wide hub that holds the application context, a value provider and a
 * set of managers, and drives their shared lifecycle. init registers each manager under its own
 * class and its intermediate superclasses, so getManager can find it by either. start runs every
 * manager's start, then every onAllStarted, then begins a one-second main poller and a one-second
 * background handler poller, both of which fan out to the managers in registration order. The
 * background poll also counts idle seconds: past the idle timeout it calls exit, and past the
 * foreground timeout it broadcasts BACKGROUNDED. exit only sends an intent, and the exit
 * listener's onExit then calls stop.
 */
package com.ralrevio.support.managers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.utility.CruxCrash;
import com.ralrevio.support.analytics.StdAnalyticsEvent_PollerAccuracy;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.StdCloudLogSyncManager;
import com.ralrevio.support.cloud.StdCloudSyncManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This helper defines a global app context for this Java application.
 * <p>
 * Provides a central place to register components and services that run for the lifetime of app.
 * <p>
 * StdApp is also responsible for registration of various StdManager(s).
 * <p>
 * NOTE: Use of this helper should be limited to places where a Context is not available.
 * Normal approach should be to supply context at object construction.
 */
public final class StdApp {

    /**
     * Stops nothing itself; it sends the exit intent, and sStdAppExitListener calls stop when that
     * intent arrives, so shutdown happens later and on that listener's delivery path.
     */
    public static void exit() {
        if (sContext == null)
            throw new IllegalStateException("Forgot to call init()");

        Log.i(TAG, "exit");
        StdAppExitListener.sendExitIntent(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The lookup finds a manager by its concrete class or by any intermediate superclass
     * registered in init. Both failures log, pause one second, then throw, and an unregistered
     * class throws AssertionError rather than returning null, unlike optManager.
     */
    public static <T extends StdManager> T getManager(final Class<T> cls) {
        if (sContext == null) {
            String simpleName = cls.getSimpleName();
            Log.e(TAG, "getManager forgot to call StdApp.init()", simpleName);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("Forgot to call StdApp.init() " + simpleName);
        }

        final StdManager manager = sManagerLookup.get(cls);
        if (manager == null) {
            String simpleName = cls.getSimpleName();
            Log.e(TAG, "getManager forgot to add StdManager " + simpleName);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            throw new AssertionError("Forgot to add StdManager " + simpleName);
        }
        // The cast holds because init only maps a class to an instance of that class or of a
        // subclass.
        return cls.cast(manager);
    }

    /**
     * This is the main poller's tick count, so it advances about once per second only while the
     * poller runs.
     */
    public static long getSecondsSinceStart() {
        return sPoller.getPollCountSec();
    }

    /**
     * Returns 0, 1 or 2 as set by onTrimMemory, where 1 is RUNNING_LOW and 2 is RUNNING_CRITICAL.
     */
    public static int getStdSystemMemoryLevel() {
        return sSystemMemoryLevel.get();
    }

    public static void getSystemInfoReport(StringBuilder sb) {
        for (StdManager manager : sManagers) {
            manager.getSystemInfoReport(sb);
        }
    }

    public static StdValue getValue(CruxDefn crux) {
        StdValue stdValue = sStdValueProvider.getValue(crux);

        // A null from a custom provider becomes NotSourced, so callers never receive null here.
        if (stdValue == null)
            return StdValue.NotSourced(crux);

        return stdValue;
    }

    public static StdValue.IStdValueProvider getValueProvider() {
        return sStdValueProvider;
    }

    /**
     * Only the first call takes effect; later calls log and return without registering anything. A
     * null valueProvider keeps the default one, and null managers are skipped.
     */
    public static void init(Application app, StdValue.IStdValueProvider valueProvider, StdManager... managers) {
        final long start = TimePeriod.upTimeMs();
        Log.i(TAG, "init");

        if (sContext != null) {
            Log.w(TAG, "Already started");
            return;
        }

        sContext = app;

        if (valueProvider != null)
            sStdValueProvider = valueProvider;

        for (StdManager manager : managers) {
            if (manager == null) continue;

            sManagers.add(manager);

            Class<? extends StdManager> cls = manager.getClass();

            // Walks up the class hierarchy and stops at the shared base classes. For C extends B
            // extends StdManager, both C and B map to the same instance, so two managers sharing
            // an intermediate class throw AssertionError on the second put.
            while (!cls.equals(StdManager.class) &&
                    !cls.equals(StdManagerWithService.class) &&
                    !cls.equals(StdCloudSyncManager.class) &&
                    !cls.equals(StdCloudLogSyncManager.class)
            ) {
                if (sManagerLookup.put(cls, manager) == null) {
                    Log.i(TAG, "init register manager", cls.getSimpleName());
                } else {
                    throw new AssertionError("StdManager registered multiple times " + cls.getSimpleName());
                }

                // The loop ends at StdManager at the latest, so every class it visits is still a
                // StdManager subclass.
                cls = (Class<? extends StdManager>) cls.getSuperclass();
            }
        }

        // Only onTrimMemory has any effect; the other two callbacks just log.
        app.registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Log.i(TAG, "<< ComponentCallbacks onConfigurationChanged", newConfig);
            }

            @Override
            public void onLowMemory() {
                Log.i(TAG, "<< ComponentCallbacks onLowMemory");
            }

            @Override
            public void onTrimMemory(int level) {
                StdApp.onTrimMemory(level);
            }
        });

        long end = TimePeriod.upTimeElapsedMs(start);
        Log.v(TAG, "init took", end, "ms");
    }

    /**
     * True while the foreground idle counter is below its timeout. With the default 60, after 60
     * background ticks without resetIdleTime(true) this turns false.
     */
    public static boolean isForegrounded() {
        return sForegroundIdleTimeSec.get() < sForegroundIdleTimeoutSec.get();
    }

    /**
     * Same lookup as getManager, but returns null instead of throwing when init has not run or the
     * class is not registered.
     */
    public static <T extends StdManager> T optManager(Class<T> cls) {
        if (sContext == null)
            return null;

        final StdManager manager = sManagerLookup.get(cls);
        if (manager == null)
            return null;

        return cls.cast(manager);
    }

    public static void post(Runnable runnable) {
        StdApp.sHandlerThreadPoster.post(runnable);
    }

    public static void resetIdleTime(boolean resetForeground) {
        // Zeroing the idle counter restarts the countdown to the idle exit in checkIdleTimeout.
        sIdleTimeSec.set(0);

        if (resetForeground) {
            boolean wasForegrounded = isForegrounded();
            // Reads foregrounded state before zeroing, because zeroing always makes isForegrounded
            // true. The old count is the number of seconds spent backgrounded.
            long durationBackgroundedSec = sForegroundIdleTimeSec.getAndSet(0);

            if (!wasForegrounded) {
                Log.i(TAG, "resetIdleTime foregrounded after", durationBackgroundedSec);
                // Fires only on a backgrounded-to-foregrounded transition, so repeated resets
                // while in the foreground send nothing.
                Listener.notifyForegrounded(getContext(), (int) durationBackgroundedSec);
            }
        }
    }

    /**
     * Override the default idle timeout.
     * <p>
     * NOTE: Use -1 to prevent the app exiting due to idle.
     */
    public static void setIdleTimeoutSec(int sec) {
        // Counts are compared in seconds of background polls. -1 is checked exactly in
        // checkIdleTimeout, so other negative values do not disable the exit.
        sIdleTimeoutSec.set(sec);
    }

    /**
     * sPoller.isPolling serves as the started flag, so a repeated start is ignored. Every manager
     * is started before any onAllStarted runs, and the pollers begin only after both loops, so no
     * poll reaches a manager that has not started.
     */
    static void start(String reason) {
        final long start = TimePeriod.upTimeMs();

        if (sContext == null)
            throw new IllegalStateException("Forgot to call init()");

        if (sPoller.isPolling()) {
            Log.i(TAG, "start", reason, "already started");
            return;
        }

        Log.i(TAG, "start", reason, sManagers.size(), "managers");
        for (StdManager manager : sManagers) {
            manager.start();
        }

        for (StdManager manager : sManagers) {
            manager.onAllStarted();
        }

        sPoller.start();

        resetIdleTime(true);

        sHandlerThreadPoster.start();
        sHandlerThreadPoster.startPolling(1000);

        sStdAppExitListener.start(sContext);
        sTestReceiver.start(sContext);

        logAvailableMemory(sContext);

        // Repeated after the rest of setup so the time spent starting is not counted as idle.
        resetIdleTime(true);

        long end = TimePeriod.upTimeElapsedMs(start);
        Log.v(TAG, "start took", end, "ms");
    }

    /**
     * Request stats are reported while the poller still runs, since they use its seconds count.
     * Both pollers stop before the managers do, so no poll reaches a stopped manager.
     */
    static void stop() {
        final long start = TimePeriod.upTimeMs();

        if (sContext == null)
            throw new IllegalStateException("Forgot to call init()");

        if (!sPoller.isPolling()) {
            Log.i(TAG, "stop already stopped");
            return;
        }

        Log.i(TAG, "stop", sManagers.size(), "managers");

        long secondsSinceStart = StdApp.getSecondsSinceStart();
        CloudRequest.trackRequestsPerMinEvent(secondsSinceStart);

        sPoller.stop();

        sHandlerThreadPoster.stop();

        for (StdManager manager : sManagers) {
            manager.stop();
        }

        sStdAppExitListener.stop();
        sTestReceiver.stop();

        // Zeroes both idle counters so a later start begins fresh. If the app was counted as
        // backgrounded, this also broadcasts FOREGROUNDED.
        resetIdleTime(true);

        long end = TimePeriod.upTimeElapsedMs(start);
        Log.v(TAG, "stop took", end, "ms");
    }

    private static final String TAG = "StdApp";

    /**
     * Filled only in init and keyed by class; sManagers keeps registration order, which sets
     * start, poll and trim order.
     */
    private static final Map<Class<? extends StdManager>, StdManager> sManagerLookup = new HashMap<>();

    private static final Collection<StdManager> sManagers = new ArrayList<>();

    /**
     * Seconds of background polls without resetIdleTime before checkIdleTimeout calls exit; the
     * default is 600.
     */
    private static final AtomicLong sIdleTimeoutSec = new AtomicLong(/* 10 min */ 60 * 10);

    private static final AtomicLong sIdleTimeSec = new AtomicLong(0);

    /**
     * Seconds without resetIdleTime(true) after which BACKGROUNDED is sent and isForegrounded
     * turns false.
     */
    private static final AtomicLong sForegroundIdleTimeoutSec = new AtomicLong(/* 1 min */ 60);

    private static final AtomicLong sForegroundIdleTimeSec = new AtomicLong(0);

    private static final AtomicInteger sSystemMemoryLevel = new AtomicInteger(0);

    /**
     * Subclasses override onForegrounded and onBackgrounded to receive the local broadcasts sent
     * from resetIdleTime and the background poll.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "com.ralrevio.support.managers.StdApp.";

        private static final String FOREGROUNDED = PREFIX + "FOREGROUNDED";

        private static final String BACKGROUNDED = PREFIX + "BACKGROUNDED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(FOREGROUNDED);
            filter.addAction(BACKGROUNDED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case FOREGROUNDED:
                    int durationBackgroundedSec = intent.getIntExtra("durationBackgroundedSec", -1);

                    // -1 is the default when the extra is missing, so such an intent is dropped.
                    // notifyForegrounded always sets the extra.
                    if (durationBackgroundedSec == -1)
                        return;

                    onForegrounded(durationBackgroundedSec);
                    break;
                case BACKGROUNDED:
                    onBackgrounded();
                    break;
            }
        }

        protected void onForegrounded(int durationBackgroundedSec) {
        }

        protected void onBackgrounded() {
        }

        public static void notifyBackgrounded(Context ctx) {
            Intent intent = new Intent(BACKGROUNDED);
            sendLocalBroadcast(ctx, intent);
        }

        private static void notifyForegrounded(Context ctx, int durationBackgroundedSec) {
            Intent intent = new Intent(FOREGROUNDED);
            intent.putExtra("durationBackgroundedSec", durationBackgroundedSec);
            sendLocalBroadcast(ctx, intent);
        }
    }

    /**
     * Ticks every 1000 ms and passes its tick count as seconds to each manager's onPoll. The stop
     * override records the accuracy event before the base stop runs.
     */
    private static final Poller sPoller = new Poller(1000, "StdApp") {

        private final StdAnalyticsEvent_PollerAccuracy mPollerAccuracyEvent = new StdAnalyticsEvent_PollerAccuracy("StdApp");

        @Override
        public synchronized void stop() {
            StdAnalyticsManager.trackEvent(mPollerAccuracyEvent);

            super.stop();
        }

        @Override
        protected void onPoll() {
            long nowSec = sPoller.getPollCountSec();
            for (StdManager manager : sManagers) {
                manager.onPoll(nowSec);
            }
            mPollerAccuracyEvent.onPoll();
        }
    };

    /**
     * A broadcast receiver for manual testing: it simulates trim-memory levels, forces crashes,
     * dumps async task stats to an external file and restarts the logcat saver.
     */
    private static final GlobalIntentListener sTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.managers.StdApp.";

        private static final String ON_MODERATE_MEMORY = PREFIX + "ON_MODERATE_MEMORY";
        private static final String ON_LOW_MEMORY = PREFIX + "ON_LOW_MEMORY";
        private static final String ON_CRITICAL_MEMORY = PREFIX + "ON_CRITICAL_MEMORY";

        private static final String CRASH_ME = PREFIX + "CRASH_ME";

        private static final String CRASH_CRUX = PREFIX + "CRASH_CRUX";

        private static final String CRASH_OOM = PREFIX + "CRASH_OOM";

        private static final String ASYNC_TASK_STATS = PREFIX + "ASYNC_TASK_STATS";

        private static final String ROTATE_LOG = PREFIX + "ROTATE_LOG";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(ON_MODERATE_MEMORY);
            filter.addAction(ON_LOW_MEMORY);
            filter.addAction(ON_CRITICAL_MEMORY);
            filter.addAction(CRASH_ME);
            filter.addAction(CRASH_CRUX);
            filter.addAction(CRASH_OOM);
            filter.addAction(ASYNC_TASK_STATS);
            filter.addAction(ROTATE_LOG);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< TestReceiver onReceive", action);

            switch (action) {
                case ON_LOW_MEMORY:
                    onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
                    break;

                case ON_MODERATE_MEMORY:
                    onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
                    break;

                case ON_CRITICAL_MEMORY:
                    onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
                    break;

                case CRASH_ME:
                    // Thrown on purpose from the receiver so the process crashes.
                    throw new AssertionError("adb initiated test crash");

                case CRASH_CRUX:
                    CruxCrash.crash();
                    break;

                case CRASH_OOM:
                    throw new OutOfMemoryError("adb initiated test crash OOM");

                case ASYNC_TASK_STATS:
                    StringBuilder sb = new StringBuilder();
                    TaskStatsTracker.ASYNC.dumpStats(sb);

                    File externalFile = StdFileManager.get().getExternalFile("AsyncTaskStats.csv");
                    // With no external file available the dump is dropped silently.
                    if (externalFile != null)
                        FileHelper.writeStringAsync(externalFile, sb.toString(), null);

                    break;

                case ROTATE_LOG:
                    LogcatFileSaver.restart(null, false, null, false);
                    break;

                default:
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }
    };

    /**
     * Polled every 1000 ms once start calls startPolling(1000). It runs each manager's onPollBg
     * with whole seconds, so 2500 ms gives 2.
     */
    private static final HandlerThreadPoster sHandlerThreadPoster = new HandlerThreadPoster("StdApp") {

        @Override
        protected void onPoll(long nowMs) {
            final long nowSec = nowMs / 1000;
            for (StdManager manager : sManagers) {
                manager.onPollBg(nowSec);
            }

            checkIdleTimeout();

            // getAndIncrement returns the previous count. The equality test is true only on the
            // tick where that count equals the timeout (for example 60), so BACKGROUNDED is sent
            // once per backgrounded period, and later ticks exceed it.
            long backgroundedSec = sForegroundIdleTimeSec.getAndIncrement();
            if (backgroundedSec == sForegroundIdleTimeoutSec.get()) {
                Listener.notifyBackgrounded(getContext());
            }
        }
    };

    /**
     * Receives the intent sent by exit and turns it into stop.
     */
    private static final StdAppExitListener sStdAppExitListener = new StdAppExitListener() {

        @Override
        protected void onExit() {
            Log.d(TAG, "<< StdAppExitListener onExit");
            StdApp.stop();
        }
    };

    /**
     * Default used until init supplies a provider; it reports every value as NotSourced.
     */
    private static StdValue.IStdValueProvider sStdValueProvider = new StdValue.IStdValueProvider() {

        @Override
        public StdValue getValue(CruxDefn crux) {
            return StdValue.NotSourced(crux);
        }
    };

    /**
     * Null until init, and every method checks it as the initialised flag.
     */
    private static Context sContext;

    /**
     * Called once per background tick. With the default 600, the tick that reads a previous count
     * of 600 calls exit, about 600 seconds after the last reset. From 30 onward a verbose line is
     * logged every 30 seconds.
     */
    private static void checkIdleTimeout() {
        long idleTimeoutSec = sIdleTimeoutSec.get();
        if (idleTimeoutSec == -1) {
            return; // idle exit disabled
        }

        long idleTimeSec = StdApp.sIdleTimeSec.getAndIncrement();
        if (idleTimeSec >= idleTimeoutSec) {
            Log.w(TAG, "checkIdleTimeout idle timeout reached", idleTimeSec);
            StdApp.exit();
        } else if (idleTimeSec >= 30 && idleTimeSec % 30 == 0) {
            Log.v(TAG, "checkIdleTimeout idle time", idleTimeSec, "of", idleTimeoutSec);
        }
    }

    /**
     * The memory values are in bytes, and dividing by 1,000,000 gives decimal megabytes:
     * 2,500,000,000 logs as 2500.
     */
    private static void logAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager == null)
            return;

        activityManager.getMemoryInfo(memoryInfo);

        Log.i(TAG, "logAvailableMemory availMem", memoryInfo.availMem / 1000000); // MB
        Log.i(TAG, "logAvailableMemory totalMem", memoryInfo.totalMem / 1000000); // MB
    }

    /**
     * Maps the platform trim level to 0–2 for getStdSystemMemoryLevel. It also decides whether
     * managers hear about the trim.
     */
    private static void onTrimMemory(int level) {
        int stdSystemMemoryLevel;
        boolean logError;
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                stdSystemMemoryLevel = 0;
                logError = true;
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                // Only RUNNING_LOW and RUNNING_CRITICAL are also reported to analytics.
                StdAnalyticsManager.trackErrorNoStacktrace(ToString.trimMemoryLevel(level), null);
                stdSystemMemoryLevel = 1;
                logError = true;
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                StdAnalyticsManager.trackErrorNoStacktrace(ToString.trimMemoryLevel(level), null);
                stdSystemMemoryLevel = 2;
                logError = true;
                break;

            // UI_HIDDEN and BACKGROUND only reset the level and log at verbose, so managers'
            // onLowMemory is not called.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                stdSystemMemoryLevel = 0;
                logError = false;
                break;

            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                stdSystemMemoryLevel = 0;
                logError = true;
                break;

            // An unrecognised level asserts but is still treated as level 0 and passed on to the
            // managers.
            default:
                stdSystemMemoryLevel = 0;
                logError = true;
                Log.assert_("onTrimMemory unknown", ToString.trimMemoryLevel(level));
                break;
        }

        // Set on every path, so any later non-running trim, such as BACKGROUND, sets the stored
        // level back to 0.
        sSystemMemoryLevel.set(stdSystemMemoryLevel);

        if (logError) {
            Log.w(TAG, "<< ComponentCallbacks onTrimMemory", ToString.trimMemoryLevel(level));

            for (StdManager manager : sManagers) {
                manager.onLowMemory(level);
            }
        } else {
            Log.v(TAG, "<< ComponentCallbacks onTrimMemory ignoring", ToString.trimMemoryLevel(level));
        }
    }
}

/*
 * Collects crash, ANR and usage-event reporting for the app and routes it to App Center, Firebase
 * and Segment. Events enter through the static trackEvent, which finds the manager instance and
 * sends each event to one backend chosen by its type; the Firebase and Segment clients are created
 * lazily and kept in step with the cloud login by mCloudListener. Uncaught exceptions and ANRs
 * write a report to the crash file and a copy into the log-upload crash folder. On a later run,
 * the App Center crash listener attaches and deletes the crash folder, and
 * checkSendCrashReportToLogFolder queues the copies for upload. The constructor installs the
 * handlers, onStart must run before App Center tracking works, and the static sTasks counters are
 * shared by all threads and printed in every system report.
 */
package com.ralrevio.support.analytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.segment.analytics.Analytics;
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.cloud.CloudFwuResult;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdFwuManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Highest level Analytics management.
 * <p>
 * Implements functionality like crash detection and event tracking.
 *
 * @see StdAnalyticsEvent
 * @see StdAnalyticsEvent_Workouts
 */
public class StdAnalyticsManager extends StdManager {

    private static final String TAG = "StdAnalyticsManager";

    // ANR watchdog timeout
    private static final int ANR_WATCHDOG_TIMEOUT_SEC = 20;

    /**
     * Tasks that may be running when the app crashes - can help to identify the root cause
     */
    private static final ConcurrentHashMap<String, Integer> sTasks = new ConcurrentHashMap<>();

    /**
     * Decrements the reference count kept for tag, removing the entry once it reaches zero so
     * finished tasks vanish from reports; a count of 2 becomes 1 and stays, a count of 1 becomes 0
     * and is removed.
     */
    public static void deregisterTask(String tag) {
        ConcurrentHashMap<String, Integer> tasks = sTasks;
        Integer i = tasks.get(tag);
        // An unregistered tag yields 0 here, so deregistering it only runs a remove of an absent
        // key and never creates a negative count.
        int j = i != null ? i - 1 : 0;
        if (j > 0) {
            tasks.put(tag, j);
        } else {
            tasks.remove(tag);
        }
    }

    private static StdAnalyticsManager sInstance;

    /**
     * Caches the manager once StdApp returns one; while the lookup returns null the field stays
     * null and every later call repeats the lookup.
     */
    public static synchronized StdAnalyticsManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdAnalyticsManager.class);
        }
        return sInstance;
    }

    /**
     * Counts nested registrations per tag, so registering the same tag twice shows it as "tag:2"
     * in the Tasks section of the system info report until both deregistrations happen.
     */
    public static void registerTask(String tag) {
        ConcurrentHashMap<String, Integer> tasks = sTasks;
        Integer i = tasks.get(tag);
        int j = i != null ? i + 1 : 1;
        tasks.put(tag, j);
    }

    public static void trackError(Throwable throwable, boolean includeStackTrace) {
        trackError(throwable, null, includeStackTrace);
    }

    /**
     * Reports a handled error to App Center Crashes. Before App Center has been started by
     * initAppCenter, or when no App Center id was given, the error is only logged. Attachments are
     * added in a fixed order: the optional dump of all threads, then the system info report
     * (always), then the caller's extra report under its own heading.
     */
    public static void trackError(Throwable throwable, String infoReport, boolean includeStackTrace) {
        if (!AppCenter.isConfigured()) {
            Log.e(TAG, "trackError (ignored)", throwable);
            return;
        }

        Log.e(TAG, "trackError", throwable);

        List<ErrorAttachmentLog> attachments = new ArrayList<>();
        if (includeStackTrace) {
            String fullStacktraceReport = getFullStacktraceReport();
            attachments.add(ErrorAttachmentLog.attachmentWithText(fullStacktraceReport, null));
        }
        String fullSystemInfoReport = getFullSystemInfoReport();
        attachments.add(ErrorAttachmentLog.attachmentWithText(fullSystemInfoReport, null));
        if (infoReport != null) {
            attachments.add(ErrorAttachmentLog.attachmentWithText("\n== Extra Report ==\n\n" + infoReport, null));
        }

        // Passes no custom properties, only the throwable and the text attachments built above.
        Crashes.trackError(throwable, null, attachments);
    }

    /**
     * Wraps the reason in a new Throwable so App Center still receives an error with this call
     * site's stack, without attaching the costly dump of all threads.
     */
    public static void trackErrorNoStacktrace(String reason, String infoReport) {
        Log.e(TAG, "trackError reason=", reason);
        trackError(new Throwable(reason), infoReport, false);
    }

    /**
     * Static entry point for every event. Events are dropped silently when no manager instance
     * exists, when the event's onPreTrack returns false, or when its type is not 0, 1 or 2. Each
     * event goes to exactly one backend.
     */
    public static void trackEvent(StdAnalyticsEvent analyticsEvent) {
        StdAnalyticsManager ui = opt();
        if (ui == null) return;

        if (!analyticsEvent.onPreTrack()) return;

        int type = analyticsEvent.getType();
        switch (type) {
            case 0: // Firebase
                ui.trackEventAppFirebase(analyticsEvent);
                break;

            case 1: // AppCenter
                ui.trackEventAppCenter(analyticsEvent);
                break;

            case 2: // Segment
                ui.trackEventSegment(analyticsEvent);
                break;
        }
    }

    /**
     * Returns null when nobody is logged in; otherwise the numeric user cloud id is turned into
     * text by appending an empty string.
     */
    private static String getCloudUserIdStr() {
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            return null;
        } else {
            return cloudId.getUserCloudId() + "";
        }
    }

    /**
     * Builds the exception section of a crash report, or an empty string for a null throwable so
     * the caller can concatenate unconditionally. Only the throwable and its direct cause are
     * printed; deeper causes in the chain are not followed.
     */
    private static String getExceptionReport(Throwable e) {
        if (e == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append("\n== Exception Report ==\n\n");

            StackTraceElement[] stackTraceElements = e.getStackTrace();
            sb.append(e.toString()).append("\n");
            sb.append("\n= Exception Stacktrace =\n");
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append(stackTraceElement.toString()).append("\n");
            }

            Throwable exceptionCause = e.getCause();
            if (exceptionCause != null) {
                sb.append("\n= Exception Cause =\n");
                sb.append(exceptionCause.toString()).append("\n");
                StackTraceElement[] exceptionCauseStackTraceElements = exceptionCause.getStackTrace();
                for (StackTraceElement stackTraceElement : exceptionCauseStackTraceElements) {
                    sb.append(stackTraceElement.toString()).append("\n");
                }
            }

            sb.append("\n\n");
            return sb.toString();
        }
    }

    /**
     * Dumps every live thread. Headers and frames of BLOCKED threads are collected into a separate
     * builder and emitted first, so lock contention appears at the top of the report ahead of all
     * other states.
     */
    private static String getFullStacktraceReport() {
        Log.v(TAG, "getFullStacktraceReport");

        StringBuilder stackTraceSb = new StringBuilder();

        stackTraceSb.append("\n== Full Stacktrace Report ==\n\n");

        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();

        StringBuilder blockedThreadSb = new StringBuilder();
        StringBuilder otherThreadSb = new StringBuilder();

        Set<Thread> threads = allStackTraces.keySet();
        for (Thread thread : threads) {
            // Each thread's stack is read again with getStackTrace rather than taken from the map,
            // so the printed frames can be slightly newer than the snapshot that listed the
            // threads.
            StringBuilder threadSb = (thread.getState() == Thread.State.BLOCKED) ? blockedThreadSb : otherThreadSb;
            threadSb.append("[").append(thread.getState()).append(" | ").append(thread.getName()).append(" | Id:").append(thread.getId()).append(" | Priority:").append(thread.getPriority()).append("]").append("\n");
            StackTraceElement[] stackTraceElements1 = thread.getStackTrace();
            for (StackTraceElement ste : stackTraceElements1) {
                threadSb.append(">> ").append(ste.toString()).append("\n");
            }
            threadSb.append("\n");
        }

        stackTraceSb.append(blockedThreadSb.toString());
        stackTraceSb.append(otherThreadSb.toString());

        stackTraceSb.append("\n\n");
        return stackTraceSb.toString();
    }

    /**
     * Builds the plain-text system section shared by crash, ANR and error reports: user id, clock
     * and uptimes, task counters, async task and poller statistics, the CruxObject allocation
     * counters, then whatever StdApp appends.
     */
    private static String getFullSystemInfoReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n== System Info Report ==\n");

        sb.append("\n= User =\n");
        sb.append("UserId: ").append(getCloudUserIdStr()).append("\n");

        long systemUptimeMs = TimePeriod.upTimeMs();
        // The app start time is kept in seconds, so it is scaled to milliseconds to share formatMs
        // with the system uptime; 90 s becomes 90000 ms.
        long appused = StdApp.getSecondsSinceStart() * 1000L;

        sb.append("\n= General =\n");
        sb.append("SysTime: ").append(TimeInstant.now().toString()).append("\n");
        sb.append("SysUpTime: ").append(TimePeriod.formatMs(systemUptimeMs)).append("\n");
        sb.append("AppUpTime: ").append(TimePeriod.formatMs(appused)).append("\n");

        sb.append("\n= Tasks =\n");
        // Iterating a ConcurrentHashMap does not throw while other threads register or deregister
        // tasks; the listing may or may not reflect those concurrent changes.
        for (Map.Entry<String, Integer> entry : sTasks.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        sb.append("\n= AsyncTaskStats =\n");
        TaskStatsTracker.ASYNC.dumpStats(sb);

        sb.append("\n= Pollers =\n");
        Poller.dumpStats(sb);

        sb.append("\n= Allocations =\n");
        sb.append("Object,Current,Max,Total\n");
        LogCounter cruxObjectCounter = CruxObject.getAllocCounter();
        // Writes one CSV row matching the header above, for example "CruxObject,12,40,900" for
        // current, max and total counts.
        sb.append("CruxObject,").append(cruxObjectCounter.getCurrent()).append(",").append(cruxObjectCounter.getMax()).append(",").append(cruxObjectCounter.getTotal()).append("\n");
        sb.append("\n");

        StdApp.getSystemInfoReport(sb);

        return sb.toString();
    }

    /**
     * Release builds always report to Firebase; debug builds report only when the named config
     * file exists. The result is stored once in a final field by the constructor, so adding or
     * removing the file takes effect only for a new manager instance.
     */
    private static boolean isFirebaseReportingEnabled(Context context) {
        if (!AppEnv.isDebug(context)) return true;

        if (StdFileManager.isSdCfgFileExists("cfg_StdAnalyticsManager_FirebaseReportingEnabledForDebug")) {
            Log.w(TAG, "isFirebaseReportingEnabled cfg_StdAnalyticsManager_FirebaseReportingEnabledForDebug found, enable for debug");
            return true;
        } else {
            Log.w(TAG, "isFirebaseReportingEnabled disabled for debug");
            return false;
        }
    }

    /**
     * Same rule as the Firebase check, with its own config file, read once by the constructor.
     */
    private static boolean isSegmentReportingEnabled(Context context) {
        if (!AppEnv.isDebug(context)) return true;

        if (StdFileManager.isSdCfgFileExists("cfg_StdAnalyticsManager_SegmentReportingEnabledForDebug")) {
            Log.w(TAG, "isSegmentReportingEnabled cfg_StdAnalyticsManager_SegmentReportingEnabledForDebug found, enable for debug");
            return true;
        } else {
            Log.w(TAG, "isSegmentReportingEnabled disabled for debug");
            return false;
        }
    }

    public static void reportScreen(String screenName) {
    }

    private final Application mApplication;
    private final String mAppCenterId;
    private final String mSegmentId;

    /**
     * Created on the first Firebase event; until then mCloudListener skips it, and the lazy
     * creation applies the current user itself.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private final boolean mFirebaseAnalyticsEnabled;

    /**
     * Created either by initSegment in onStart or on the first Segment event when no Segment id
     * start happened earlier.
     */
    private Analytics mSegmentAnalytics;
    private final boolean mSegmentAnalyticsEnabled;

    /**
     * Registered with App Center before it starts. When a crash report is about to be sent, the
     * content of every file in the crash folder is joined into one text attachment and the folder
     * is then deleted in the background.
     */
    private final CrashesListener mCrashesListener = new CrashesListener() {

        @Override
        public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
            Log.v(TAG, "getErrorAttachments", report);

            StringBuilder sb = new StringBuilder();
            File appCenterCrashFolder = StdFileManager.get().getAppCenterCrashFolder();
            if (appCenterCrashFolder != null) {
                File[] listFiles = appCenterCrashFolder.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        if (file != null) {
                            if (file.exists()) {
                                // Files are concatenated in the order listFiles returns them,
                                // which the platform does not define, so a multi-file report may
                                // mix sections in any order.
                                sb.append(FileHelper.readStringNonNull(file));
                            }
                        }
                    }
                }
            }

            final ErrorAttachmentLog log = ErrorAttachmentLog.attachmentWithText(sb.toString(), null);

            // Deleting the folder once its content is in the attachment keeps the same report from
            // being attached to the next crash as well.
            FileHelper.deleteFolderAsync(appCenterCrashFolder, new FileHelper.FileHelperResultCallback() {
                @Override
                public void onComplete(FileHelper.Result result) {
                    Log.v(TAG, "<< CrashesListener onSendingSucceeded deleting", appCenterCrashFolder, "result=" + result.toString());
                }
            });

            return Arrays.asList(log);
        }

        /**
         * Error logs are sent without asking the user.
         */
        @Override
        public boolean shouldAwaitUserConfirmation() {
            return false;
        }

        /**
         * All error reports are processed.
         *
         * @param report the error report.
         * @return always true.
         */
        @Override
        public boolean shouldProcess(ErrorReport report) {
            return true;
        }

        /**
         * Called before a crash log is sent to server.
         *
         * @param report the error report.
         */
        @Override
        public void onBeforeSending(ErrorReport report) {
            Log.w(TAG, "<< CrashesListener onBeforeSending", report != null ? report.getThrowable() : null);
        }

        /**
         * Called when the error log has been sent to server.
         *
         * @param report the error report.
         */
        @Override
        public void onSendingSucceeded(ErrorReport report) {
            Log.w(TAG, "onSendingSucceeded", report != null ? report.getThrowable() : null);
        }

        /**
         * Called when the error log has not been sent to server.
         *
         * @param report the error report.
         */
        @Override
        public void onSendingFailed(ErrorReport report, Exception e) {
            Log.e(TAG, "<< CrashesListener onSendingFailed", report != null ? report.getThrowable() : null);
        }
    };

    /**
     * Cleared by the uncaught exception handler before it writes the crash report; the watchdog
     * thread reads it to skip ANR reporting while the process is already crashing.
     */
    private boolean mANRInterceptorEnabled = true;

    /**
     * Called on the ANRWatchDog thread when the main thread has not responded within the timeout.
     * It writes an ANR report to the same crash file used for crashes, copies it to the log-upload
     * folder, and tracks a handled error. Returning Long.MAX_VALUE postpones the watchdog's own
     * ANR handling indefinitely, so this report is the only one made.
     */
    private final ANRWatchDog.ANRInterceptor mANRInterceptor = new ANRWatchDog.ANRInterceptor() {

        private static final String TAG = "StdAnalyticsManager-ANRInterceptor";

        /**
         * Writes an ANR report and tracks the ANR as an error.
         *
         * @param timeoutMs ANR watchdog timeout in ms
         * @return the new timeout in milliseconds
         */
        @Override
        public long intercept(long timeoutMs) {
            Log.e(TAG, "intercept ANR enabled =", mANRInterceptorEnabled);
            // Without this check an ANR detected during a crash would overwrite the crash report
            // that the uncaught handler is writing to the same file.
            if (!mANRInterceptorEnabled) return Long.MAX_VALUE;

            File appCenterCrashFile = StdFileManager.get().getAppCenterCrashFile();
            // No crash file is available, so no report is written and nothing is tracked.
            if (appCenterCrashFile == null) {
                Log.e(TAG, "intercept FS error");
                return Long.MAX_VALUE;
            }
            String s = "=== ANR DETECTED >" + ANR_WATCHDOG_TIMEOUT_SEC + " Secs - REPORT START ===" + "\n" +
                    getFullSystemInfoReport() +
                    getFullStacktraceReport();

            FileHelper.writeString(appCenterCrashFile, s);
            createFileForLogUploadCrashFolder(appCenterCrashFile, s);

            // Once the crash file has been written, the event is also sent to App Center; this
            // only logs when App Center is not configured.
            StdAnalyticsManager.trackErrorNoStacktrace("ANR Detected >" + ANR_WATCHDOG_TIMEOUT_SEC + " Secs", null);

            return Long.MAX_VALUE;
        }

    };

    /**
     * Broadcast hooks for exercising the reporting paths by hand. The action names are built from
     * PREFIX and populateFilter registers exactly these constants, so a new action needs both a
     * constant here and an addAction call. Every test event is sent as type 1.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        public static final String PREFIX = "com.ralrevio.support.analytics.StdAnalyticsManager.";
        public static final String TRACK_EVENT_0 = PREFIX + "TRACK_EVENT_0";
        public static final String TRACK_EVENT_1 = PREFIX + "TRACK_EVENT_1";
        public static final String TRACK_EVENT_2 = PREFIX + "TRACK_EVENT_2";
        public static final String CRASH_REPORT = PREFIX + "CRASH_REPORT";
        public static final String FORCE_ANR = PREFIX + "FORCE_ANR";
        public static final String TRACK_ERROR = PREFIX + "TRACK_ERROR";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< GlobalIntentListener onReceive", action);
            switch (action) {
                // The digit in the TRACK_EVENT action names is the number of key/value properties
                // the event carries.
                case TRACK_EVENT_0: {
                    String event = intent.getStringExtra("eventName");
                    if (event != null) {
                        trackEvent(new StdAnalyticsEvent(1, event));
                    }
                    return;
                }
                case TRACK_EVENT_1: {
                    String event = intent.getStringExtra("eventName");
                    String key1 = intent.getStringExtra("key1");
                    String val1 = intent.getStringExtra("val1");
                    // Every extra is required; if any one is missing the broadcast is ignored with
                    // no log entry.
                    if (event != null && key1 != null && val1 != null) {
                        trackEvent(new StdAnalyticsEvent(1, event).putProperty(key1, val1));
                    }
                    return;
                }
                case TRACK_EVENT_2: {
                    String event = intent.getStringExtra("eventName");
                    String key1 = intent.getStringExtra("key1");
                    String val1 = intent.getStringExtra("val1");
                    String key2 = intent.getStringExtra("key2");
                    String val2 = intent.getStringExtra("val2");
                    if (event != null && key1 != null && val1 != null && key2 != null && val2 != null) {
                        trackEvent(new StdAnalyticsEvent(1, event).putProperty(key1, val1).putProperty(key2, val2));
                    }
                    return;
                }
                case CRASH_REPORT: {
                    // Writes to a fixed external-storage path, then stores the same text under
                    // that file name in the log-upload crash folder.
                    File file = new File("/sdcard/StdAnalyticsManager.CrashReport.csv");
                    String s = "=== ABD CRASH REPORT START ===" + "\n" +
                            getFullSystemInfoReport() +
                            getFullStacktraceReport();

                    FileHelper.writeString(file, s);
                    createFileForLogUploadCrashFolder(file, s);

                    return;
                }
                case FORCE_ANR: {
                    // Blocks the receiving thread for sleepTimeSec seconds, 5 when the extra is
                    // absent. To trigger the ANR path, the value must exceed
                    // ANR_WATCHDOG_TIMEOUT_SEC (20) and this must run on the main thread, which
                    // the watchdog monitors.
                    int sleepTimeSec = intent.getIntExtra("sleepTimeSec", 5);
                    Log.d(TAG, "onReceive sleeping for", sleepTimeSec, "secs");
                    try {
                        Thread.sleep(sleepTimeSec * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                case TRACK_ERROR: {
                    StdAnalyticsManager.trackError(new Throwable("ABD ERROR TEST"), true);
                    return;
                }
            }
            // Reached only for an action no case matched, because every case returns.
            Log.e(TAG, "onReceive unhandled", action);
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(TRACK_EVENT_0);
            filter.addAction(TRACK_EVENT_1);
            filter.addAction(TRACK_EVENT_2);
            filter.addAction(CRASH_REPORT);
            filter.addAction(FORCE_ANR);
            filter.addAction(TRACK_ERROR);
        }

    };

    /**
     * When a session stops, the workout's period data is loaded asynchronously and a workouts
     * event is tracked from the callback. Other session events are ignored, and a null result from
     * the query tracks nothing.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(final StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String info) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);
            switch (event) {
                case STOP:
                    StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
                        @Override
                        public void onComplete(StdPeriodDao stdPeriodDao) {
                            if (stdPeriodDao != null) {
                                trackEventWorkouts(stdWorkoutId, stdPeriodDao);
                            }
                        }
                    });
                    break;
            }
        }
    };

    private final StdWorkoutTransferStateManager.Listener mWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {
        @Override
        protected void onTransferPartComplete(final StdWorkoutId stdWorkoutId, boolean success, String s, int parts_remaining) {
            // Transfers that succeed with any other remaining-part count load the workout and
            // track it, the same way a session stop does; failed parts are never tracked.
            if (parts_remaining == 2) {
                // Nothing to track
            } else {
                if (success) {
                    StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
                        @Override
                        public void onComplete(StdPeriodDao stdPeriodDao) {
                            if (stdPeriodDao != null) {
                                trackEventWorkouts(stdWorkoutId, stdPeriodDao);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Keeps the analytics user identity in step with the cloud login. Only clients that already
     * exist are updated. A Firebase client created later picks up the user in
     * trackEventAppFirebase. A Segment client built by initSegment is not identified until the
     * next login change.
     */
    private final StdCloudIdManager.Listener mCloudListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean isLoggedIn) {
            if (mFirebaseAnalytics != null) {
                if (isLoggedIn) {
                    CloudId cloudId = CloudId.getCurrent();
                    if (cloudId != null) {
                        mFirebaseAnalytics.setUserId(String.valueOf(cloudId.getUserCloudId()));

                        String userProperty;
                        // Server type 1 maps to "staging" and every other value to "production";
                        // trackEventAppFirebase uses the same mapping.
                        switch (cloudId.getCloudServerType()) {
                            case 1:
                                userProperty = "staging";
                                break;

                            default:
                                userProperty = "production";
                                break;
                        }
                        mFirebaseAnalytics.setUserProperty("cloud_environment", userProperty);
                    }
                } else {
                    mFirebaseAnalytics.setUserId(null);
                }
            }
            if (mSegmentAnalytics != null) {
                if (isLoggedIn) {
                    CloudId cloudId = CloudId.getCurrent();
                    if (cloudId != null) {
                        String userId = String.valueOf(cloudId.getUserCloudId());
                        mSegmentAnalytics.identify(userId);
                    }
                } else {
                    // On logout the Segment client drops its stored user identity, so later events
                    // are no longer attributed to the previous user.
                    mSegmentAnalytics.reset();
                }
            }
        }
    };

    /**
     * Each firmware update result becomes a FwuResults event and is sent to the cloud. serial must
     * be a CruxBoltSensorId or a non-null Integer device id, because any other value fails at the
     * cast or the unboxing.
     */
    private final StdFwuManager.Listener mFwuListener = new StdFwuManager.Listener() {
        @Override
        protected void onFwuFailed(int index, final ProductType productType, final int errCode, final int total, final Object serial, String requestedVersion) {
            trackEvent(new StdAnalyticsEvent_FwuResults(getContext(), productType, errCode, null));

            if (serial instanceof CruxBoltSensorId) {
                CloudFwuResult.send(getContext(), requestedVersion, (CruxBoltSensorId) serial, errCode, null);
            } else {
                int antDeviceId = (Integer) serial;
                CloudFwuResult.send(getContext(), antDeviceId, errCode, null);
            }
        }

        @Override
        protected void onFwuSuccess(int index, ProductType productType, String currentVer, int total, Object serial, String newVer) {
            // An error code of 0 marks the event as a success and carries currentVer instead of a
            // null version.
            trackEvent(new StdAnalyticsEvent_FwuResults(getContext(), productType, 0, currentVer));

            // For a multi-device update of the right-side product type, a second success event is
            // tracked for the left-side type; with total 2, two FwuResults events are sent, while
            // total 1 sends one.
            if (total > 1 && productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                trackEvent(new StdAnalyticsEvent_FwuResults(getContext(), ProductType.WAHOO_POWER_PEDALS_LEFT, 0, currentVer));
            }

            if (serial instanceof CruxBoltSensorId) {
                CloudFwuResult.send(getContext(), newVer, (CruxBoltSensorId) serial, 0, null);
            } else {
                int antDeviceId = (Integer) serial;
                CloudFwuResult.send(getContext(), antDeviceId, 0, null);
            }
        }
    };

    /**
     * Created and started by each onStart call; onStop only removes its interceptor and does not
     * stop the watchdog thread.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ANRWatchDog mANRWatchDog = null;

    /**
     * Reads both reporting switches once and installs the process-wide hooks: handled crashes from
     * Log, events from Log, and the default uncaught exception handler. App Center, Segment and
     * the ANR watchdog are started later, in onStart.
     */
    public StdAnalyticsManager(Application application, String appCenterId, String segmentId) {
        super(application);
        mApplication = application;
        mAppCenterId = appCenterId;
        mSegmentId = segmentId;

        mFirebaseAnalyticsEnabled = isFirebaseReportingEnabled(application);
        mSegmentAnalyticsEnabled = isSegmentReportingEnabled(application);

        // Handled crashes are reported as errors with a full stacktrace
        Log.setHandledCrashListener(new Log.LogHandledCrashListener() {
            @Override
            public void onHandledCrash(Throwable throwable) {
                Log.e(TAG, "<< Log onHandledCrash", throwable);
                StdAnalyticsManager.trackError(throwable, true);
            }
        });

        // Events raised through Log become App Center events (type 1), with each property pair
        // copied in list order; a duplicate key keeps whichever putProperty applies last.
        Log.setTrackEventListener(new Log.TrackEventListener() {
            @Override
            public void onTrackEvent(String eventName, List<PairNonNull<String, String>> properties) {
                Log.v(TAG, "<< Log onTrackEvent", eventName, properties);
                StdAnalyticsEvent ev = new StdAnalyticsEvent(1, eventName);
                for (PairNonNull<String, String> property : properties) {
                    ev.putProperty(property.first, property.second);
                }
                trackEvent(ev);
            }
        });

        // Write the crash report, then hand over to the previous default handler
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Disabled first, so an ANR detected while the slow report is being built does not
                // overwrite it.
                mANRInterceptorEnabled = false;
                onUncaughtException(thread, e);
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, e);
                } else {
                    // With no earlier handler to end the process, it is terminated here so the app
                    // does not continue after an uncaught exception.
                    System.exit(2);
                }
            }
        });
    }


    @Override
    public void onAllStarted() {
        super.onAllStarted();
    }

    /**
     * Builds the workouts event from the queried period data and sends it through the static
     * dispatcher, so the event's own type picks the backend.
     */
    public void trackEventWorkouts(StdWorkoutId stdWorkoutId, StdPeriodDao stdPeriodDao) {
        trackEvent(new StdAnalyticsEvent_Workouts(getContext(), stdWorkoutId, stdPeriodDao));
    }

    /**
     * App Center is started first so its crash listener handles reports from an earlier run. The
     * ANR watchdog starts even without an App Center id, in which case its error tracking only
     * logs. Crash copies left in the log-upload folder are queued before the cloud, session,
     * transfer and firmware listeners begin.
     */
    @Override
    protected void onStart() {
        if (mAppCenterId != null) {
            initAppCenter(mApplication, mAppCenterId);
        }
        initAppCenterAnrReporting();
        if (mSegmentId != null) {
            initSegment(mApplication, mSegmentId);
        }
        mTestReceiver.start(getContext());
        checkSendCrashReportToLogFolder();
        mCloudListener.start(mApplication);
        mStdSessionManagerListener.start(mApplication);
        mWorkoutTransferStateManagerListener.start(mApplication);
        mFwuListener.start(mApplication);
    }

    /**
     * Undoes onStart's registrations. Segment, Firebase and the uncaught exception handler stay in
     * place.
     */
    @Override
    protected void onStop() {
        mTestReceiver.stop();
        if (mANRWatchDog != null) {
            mANRWatchDog.setANRInterceptor(null);
        }
        Crashes.setListener(null);
        mCloudListener.stop();
        mStdSessionManagerListener.stop();
        mWorkoutTransferStateManagerListener.stop();
        mFwuListener.stop();
    }

    /**
     * Main exception handler - writes the crash report out to the crash files
     *
     * @param thread
     * @param throwable
     */
    protected void onUncaughtException(Thread thread, Throwable throwable) {
        // Runs on the crashing thread. Without a crash file, nothing is written and the handler
        // continues to the previous default handler.
        Log.v(TAG, "onUncaughtException", throwable);

        File crashFile = StdFileManager.get().getAppCenterCrashFile();
        if (crashFile == null) {
            Log.e(TAG, "onUncaughtException FS error");
            return;
        }

        String exceptionReport = getExceptionReport(throwable);
        String fullSystemInfoReport = getFullSystemInfoReport();
        String fullStacktraceReport = "";
        // Dumping every thread allocates many strings, so after an OutOfMemoryError only a fixed
        // note is written to avoid failing again while reporting.
        if (throwable instanceof OutOfMemoryError) {
            fullStacktraceReport = "\n== Full Stacktrace Report ==\n\nOutOfMemoryError no full stacktrace\n\n";
        } else {
            fullStacktraceReport = getFullStacktraceReport();
        }

        String s1 = "=== CRASH REPORT START ===" + "\n" +
                exceptionReport +
                fullSystemInfoReport +
                fullStacktraceReport;

        // The crash file is attached by the App Center listener on the next run, and the copy is
        // queued for log upload by checkSendCrashReportToLogFolder on the next onStart.
        FileHelper.writeString(crashFile, s1);
        createFileForLogUploadCrashFolder(crashFile, s1);
    }


    /**
     * Sends the event only after initAppCenter has started App Center; before that, or without an
     * App Center id, it is logged and dropped.
     */
    protected void trackEventAppCenter(StdAnalyticsEvent analyticsEvent) {
        if (!AppCenter.isConfigured()) {
            Log.w(TAG, "trackEventAppCenter not configured", analyticsEvent);
            return;
        }

        Log.v(TAG, "trackEventAppCenter", analyticsEvent);
        com.microsoft.appcenter.analytics.Analytics.trackEvent(analyticsEvent.getName(), analyticsEvent.getProperties());
    }

    /**
     * The checks run in order: disabled by the debug switch, no Segment id, and then a lazy build
     * of the client when initSegment has not run. The currently logged-in user is identified once,
     * at creation.
     */
    protected void trackEventSegment(StdAnalyticsEvent analyticsEvent) {
        if (!mSegmentAnalyticsEnabled) {
            Log.w(TAG, "trackEventSegment analytics disabled", analyticsEvent);
            return;
        }

        if (mSegmentId == null) {
            Log.w(TAG, "trackEventSegment mSegmentId is null", analyticsEvent);
            return;
        }

        if (mSegmentAnalytics == null) {
            mSegmentAnalytics = new Analytics.Builder(mApplication, mSegmentId)
                    .use(FirebaseIntegration.FACTORY)
                    .build();
            CloudId cloudId = CloudId.getCurrent();
            if (cloudId != null) {
                String userId = String.valueOf(cloudId.getUserCloudId());
                mSegmentAnalytics.identify(userId);
            }
        }

        if (mSegmentAnalytics != null) {
            Log.v(TAG, "trackEventSegment", analyticsEvent);
            mSegmentAnalytics.track(analyticsEvent.getName(), analyticsEvent.getSegmentProperties());
        }
    }

    /**
     * On first use, creates the Firebase client and applies the current user id and
     * cloud_environment property; after that, mCloudListener keeps them updated.
     */
    protected void trackEventAppFirebase(StdAnalyticsEvent analyticsEvent) {
        if (!mFirebaseAnalyticsEnabled) {
            Log.w(TAG, "trackEventAppFirebase analytics disabled", analyticsEvent);
            return;
        }

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mApplication);
            CloudId cloudId = CloudId.getCurrent();
            if (cloudId != null) {
                mFirebaseAnalytics.setUserId(String.valueOf(cloudId.getUserCloudId()));

                String userProperty;
                switch (cloudId.getCloudServerType()) {
                    case 1:
                        userProperty = "staging";
                        break;

                    default:
                        userProperty = "production";
                        break;
                }
                mFirebaseAnalytics.setUserProperty("cloud_environment", userProperty);
            }
        }

        mFirebaseAnalytics.logEvent(analyticsEvent.getName(), analyticsEvent.getBundle());
    }

    /**
     * Files left in the log-upload crash folder by earlier crash, ANR or test reports are walked
     * on a background runnable, and each one is registered for upload under the CRASH_REPORT
     * category. Subdirectories are traversed but not registered themselves. A missing folder only
     * logs an error.
     */
    private void checkSendCrashReportToLogFolder() {
        Log.v(TAG, "checkSendCrashReportToLogFolder");
        File crashFolder = StdFileManager.get().getLogUploadCrashFolder();
        if (crashFolder != null && crashFolder.exists()) {
            post(new StdRunnable<Void>("checkSendCrashReportToLogFolder") {
                @Override
                protected Void onBackground() {
                    FileHelper.listFilesRecursive(crashFolder, new FileHelper.ListFilesRecursiveListener() {
                        @Override
                        public void onFile(File file) {
                            if (!file.exists()) {
                                Log.e(TAG, "onFile doesn't exist");
                                return;
                            }
                            Log.v(TAG, "checkSendCrashReportToLogFolder found", file);

                            StdCloudLogSyncManagerApp.get().registerLogUpload(file, "CRASH_REPORT", false);
                        }

                        @Override
                        public void onDir(File dir) {
                            // Nothing
                        }
                    });
                    return null;
                }
            });
        } else {
            Log.e(TAG, "checkSendCrashReportToLogFolder no crash folder");
            return;
        }
    }

    /**
     * Stores a second copy of the report under the crash file's own name. When
     * getLogUploadCrashFolder returns null, java.io.File treats the name as a path relative to the
     * working directory.
     */
    private void createFileForLogUploadCrashFolder(File crashFile, String s) {
        Log.v(TAG, "createFileForLogUploadCrashFolder", crashFile);
        File crashFolder = StdFileManager.get().getLogUploadCrashFolder();
        String crashFileName = crashFile.getName();
        File logUploadCrashFile = new File(crashFolder, crashFileName);
        FileHelper.writeString(logUploadCrashFile, s);
    }

    /**
     * Runs only when App Center is not yet configured, so a repeated onStart does not start it
     * twice. The listener is set before start so that it is in place when pending reports from an
     * earlier run are processed.
     */
    private void initAppCenter(Application application, String appCenterId) {
        Log.v(TAG, "initAppCenter");

        if (!AppCenter.isConfigured()) {
            Crashes.setListener(mCrashesListener);
            AppCenter.start(application, appCenterId, com.microsoft.appcenter.analytics.Analytics.class, Crashes.class);
        }
    }

    /**
     * Builds the Segment client with its Firebase integration unless one already exists, for
     * example from an earlier lazy build in trackEventSegment.
     */
    private void initSegment(Application application, String segmentId) {
        Log.v(TAG, "initSegment");

        if (mSegmentAnalytics == null) {
            mSegmentAnalytics = new Analytics.Builder(application, segmentId)
                    .use(FirebaseIntegration.FACTORY)
                    .build();
        }
    }

    /**
     * The watchdog timeout is in milliseconds: 20 seconds becomes 20000 ms, and the same constant
     * appears in the ANR report text.
     */
    private void initAppCenterAnrReporting() {
        Log.v(TAG, "initAppCenterAnrReporting");

        mANRWatchDog = new ANRWatchDog(ANR_WATCHDOG_TIMEOUT_SEC * 1000).setANRInterceptor(mANRInterceptor);
        if (mANRWatchDog == null) {
            Log.e(TAG, "initAppCenterAnrReporting anrWatchDog is null");
        } else {
            mANRWatchDog.start();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}

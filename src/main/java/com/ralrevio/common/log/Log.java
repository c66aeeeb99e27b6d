/*
 * Routes log messages to android.util.Log behind one global minimum level and a list of denied
 * tags, and adds assertion, handled-crash and event-tracking hooks. Every v, d, i, w, e and es
 * overload prints only when the current level is at or below the method's own level and the tag is
 * not denied, prefixing the message with the calling thread's id; es also prints a stack trace.
 * The de, ie, ve and we variants use the lower level when their flag is true and error otherwise.
 * All state is static, so the setters affect every caller in the process.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.utility.CruxLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of interface methods to send log output to Android device logs.
 */
public class Log {

    /**
     * Tag for this class's own messages about its settings.
     */
    private static final String TAG = "Log";

    /**
     * The five level constants equal the android.util.Log priorities of the same names, so either
     * set of values can be passed to setLogLevel.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    //
    // SETTINGS
    //

    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    private static boolean sDebugBuild = false; // If true assert() will throw in addition to logging

    /**
     * Minimum level that prints; starting at WARN, only w, e and es output until setLogLevel
     * lowers it. With level WARN (5), d tests 5 <= 3 and is dropped, while w tests 5 <= 5 and
     * prints.
     */
    private static int sSysLogLevel = WARN;

    /**
     * Tags whose messages are dropped at every level; each log call reads it without locking
     * because the list copies itself on write, which suits a list that changes rarely.
     */
    private static CopyOnWriteArrayList<String> sDenyTags = new CopyOnWriteArrayList<>();

    public static void allowAllTags() {
        // Logged before clearing, so this message is lost if the tag "Log" was denied at the time.
        Log.w(TAG, "allowAllTags");
        sDenyTags.clear();
    }

    /**
     * Logs at error under the tag ASSERT straight through android.util.Log, so it ignores both the
     * level and the deny list.
     */
    public static void assert_(Object... m) {
        String assertMsg = buildMsg(m);

        android.util.Log.e("ASSERT", assertMsg);

        if (sDebugBuild) {
            throw new AssertionError(assertMsg);
        } else {
            // Outside a debug build the AssertionError is thrown and caught here only to get a
            // stack trace, which is printed and handed to the crash listener if one is set; the
            // caller then continues.
            try {
                throw new AssertionError("HANDLED " + assertMsg);
            } catch (Throwable t) {
                t.printStackTrace();
                if (sLogHandledCrashListener != null) {
                    sLogHandledCrashListener.onHandledCrash(t);
                }
            }
        }
    }

    public static void assertTrue(boolean condition, Object... m) {
        // The message array is built on every call, but buildMsg runs only when the condition
        // fails.
        if (!condition) assert_(m);
    }

    public static void d(String tag, Object m) {
        if (sSysLogLevel <= DEBUG && !sDenyTags.contains(tag))
            android.util.Log.d(tag, fixMsg(m));
    }

    public static void d(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= DEBUG && !sDenyTags.contains(tag))
            android.util.Log.d(tag, fixMsg(m1, m2));
    }

    public static void d(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= DEBUG && !sDenyTags.contains(tag))
            android.util.Log.d(tag, fixMsg(m1, m2, m3));
    }

    private static String fixMsg(Object m1, Object m2, Object m3, Object m4,
                                 Object m5) {
        return "[" + Thread.currentThread().getId() + "] " + m1 + " " + m2
                + " " + m3 + " " + m4 + " " + m5;
    }

    public static void d(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= DEBUG && !sDenyTags.contains(tag))
            android.util.Log.d(tag, fixMsg(m1, m2, m3, m4));
    }

    public static void d(String tag, Object m1, Object m2, Object m3, Object m4,
                          Object m5) {
        if (sSysLogLevel <= DEBUG && !sDenyTags.contains(tag))
            android.util.Log.d(tag, fixMsg(m1, m2, m3, m4, m5));
    }

    /**
     * Lets one call report success at debug and failure at error; the error branch still obeys the
     * level and the deny list.
     */
    public static void de(String tag, boolean b, Object m) {
        if (b) {
            d(tag, m);
        } else {
            e(tag, m);
        }
    }

    public static void de(String tag, boolean b, Object m1, Object m2) {
        if (b) {
            d(tag, m1, m2);
        } else {
            e(tag, m1, m2);
        }
    }

    public static void de(String tag, boolean b, Object m1, Object m2, Object m3) {
        if (b) {
            d(tag, m1, m2, m3);
        } else {
            e(tag, m1, m2, m3);
        }
    }

    public static void de(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4) {
        if (b) {
            d(tag, m1, m2, m3, m4);
        } else {
            e(tag, m1, m2, m3, m4);
        }
    }

    /**
     * Logs before adding, so denying "Log" itself still records this call. Adding a tag twice
     * keeps two entries, and only allowAllTags removes tags; there is no per-tag undo.
     */
    public static void denyTag(String t) {
        Log.w(TAG, "denyTag", t);
        sDenyTags.add(t);
    }

    public static void e(String tag, Object m) {
        // Errors obey the deny list too, so errors under a denied tag are lost as well.
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag))
            android.util.Log.e(tag, fixMsg(m));
    }

    public static void e(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag))
            android.util.Log.e(tag, fixMsg(m1, m2));
    }

    public static void e(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag))
            android.util.Log.e(tag, fixMsg(m1, m2, m3));
    }

    public static void e(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag))
            android.util.Log.e(tag, fixMsg(m1, m2, m3, m4));
    }

    public static void e(String tag, Object m1, Object m2, Object m3, Object m4,
                          Object m5) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag))
            android.util.Log.e(tag, fixMsg(m1, m2, m3, m4, m5));
    }

    /**
     * Same filter as e; the stack trace from stackTrace goes through printStackTrace rather than
     * the tag, and is skipped whenever the message is.
     */
    public static void es(String tag, Object m) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag)) {
            android.util.Log.e(tag, fixMsg(m));
            stackTrace();
        }
    }

    public static void es(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag)) {
            android.util.Log.e(tag, fixMsg(m1, m2));
            stackTrace();
        }
    }

    public static void es(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag)) {
            android.util.Log.e(tag, fixMsg(m1, m2, m3));
            stackTrace();
        }
    }

    public static void es(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag)) {
            android.util.Log.e(tag, fixMsg(m1, m2, m3, m4));
            stackTrace();
        }
    }

    public static void es(String tag, Object m1, Object m2, Object m3, Object m4,
                           Object m5) {
        if (sSysLogLevel <= ERROR && !sDenyTags.contains(tag)) {
            android.util.Log.e(tag, fixMsg(m1, m2, m3, m4, m5));
            stackTrace();
        }
    }

    /**
     * Joins the parts with single spaces after a "[threadId] " prefix; nulls appear as "null" and
     * floats are not rounded, unlike buildMsg. On thread 12, fixMsg("a", 3) gives "[12] a 3".
     */
    private static String fixMsg(Object m) {
        return "[" + Thread.currentThread().getId() + "] " + m;
    }

    private static String fixMsg(Object m1, Object m2) {
        return "[" + Thread.currentThread().getId() + "] " + m1 + " " + m2;
    }

    private static String fixMsg(Object m1, Object m2, Object m3) {
        return "[" + Thread.currentThread().getId() + "] " + m1 + " " + m2
                + " " + m3;
    }

    private static String fixMsg(Object m1, Object m2, Object m3, Object m4) {
        return "[" + Thread.currentThread().getId() + "] " + m1 + " " + m2
                + " " + m3 + " " + m4;
    }

    public static int getLogLevel() {
        return sSysLogLevel;
    }

    /**
     * Announced through android.util.Log directly so the change is recorded whatever the old level
     * was. Any int is accepted: 7 silences every method here, since 7 <= 6 fails even for e, while
     * assert_ still logs. The same value is passed on to CruxLogger.
     */
    public static void setLogLevel(int logLevel) {
        android.util.Log.i(TAG, "setLogLevel " + logLevel);
        Log.sSysLogLevel = logLevel;
        CruxLogger.setLogLevel(logLevel);
    }

    public static void i(String tag, Object m) {
        if (sSysLogLevel <= INFO && !sDenyTags.contains(tag))
            android.util.Log.i(tag, fixMsg(m));
    }

    public static void i(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= INFO && !sDenyTags.contains(tag))
            android.util.Log.i(tag, fixMsg(m1, m2));
    }

    public static void i(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= INFO && !sDenyTags.contains(tag))
            android.util.Log.i(tag, fixMsg(m1, m2, m3));
    }

    public static void i(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= INFO && !sDenyTags.contains(tag))
            android.util.Log.i(tag, fixMsg(m1, m2, m3, m4));
    }

    public static void i(String tag, Object m1, Object m2, Object m3, Object m4,
                          Object m5) {
        if (sSysLogLevel <= INFO && !sDenyTags.contains(tag))
            android.util.Log.i(tag, fixMsg(m1, m2, m3, m4, m5));
    }

    public static void ie(String tag, boolean b, Object m) {
        if (b) {
            i(tag, m);
        } else {
            e(tag, m);
        }
    }

    public static void ie(String tag, boolean b, Object m1, Object m2) {
        if (b) {
            i(tag, m1, m2);
        } else {
            e(tag, m1, m2);
        }
    }

    public static void ie(String tag, boolean b, Object m1, Object m2, Object m3) {
        if (b) {
            i(tag, m1, m2, m3);
        } else {
            e(tag, m1, m2, m3);
        }
    }

    public static void ie(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4) {
        if (b) {
            i(tag, m1, m2, m3, m4);
        } else {
            e(tag, m1, m2, m3, m4);
        }
    }

    public static void ie(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4, Object m5) {
        if (b) {
            i(tag, m1, m2, m3, m4, m5);
        } else {
            e(tag, m1, m2, m3, m4, m5);
        }
    }

    /**
     * Lets callers skip building costly messages when d would drop them anyway.
     */
    public static boolean isDebugOrLower() {
        return sSysLogLevel <= DEBUG;
    }

    /**
     * Reports whether assert_ throws rather than only logging and notifying the listener.
     */
    public static boolean isThrowOnAssert() {
        return sDebugBuild;
    }

    /**
     * Lets callers skip building costly messages when v would drop them anyway.
     */
    public static boolean isv() {
        return sSysLogLevel <= VERBOSE;
    }

    public static void setDebugBuild(boolean debugBuild) {
        android.util.Log.i(TAG, "setDebugBuild " + debugBuild);
        sDebugBuild = debugBuild;
    }

    public static void v(String tag, Object m) {
        if (sSysLogLevel <= VERBOSE && !sDenyTags.contains(tag))
            android.util.Log.v(tag, fixMsg(m));
    }

    public static void v(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= VERBOSE && !sDenyTags.contains(tag))
            android.util.Log.v(tag, fixMsg(m1, m2));
    }

    public static void v(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= VERBOSE && !sDenyTags.contains(tag))
            android.util.Log.v(tag, fixMsg(m1, m2, m3));
    }

    public static void v(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= VERBOSE && !sDenyTags.contains(tag))
            android.util.Log.v(tag, fixMsg(m1, m2, m3, m4));
    }

    public static void v(String tag, Object m1, Object m2, Object m3, Object m4,
                          Object m5) {
        if (sSysLogLevel <= VERBOSE && !sDenyTags.contains(tag))
            android.util.Log.v(tag, fixMsg(m1, m2, m3, m4, m5));
    }

    public static void ve(String tag, boolean b, Object m) {
        if (b) {
            v(tag, m);
        } else {
            e(tag, m);
        }
    }

    public static void ve(String tag, boolean b, Object m1, Object m2) {
        if (b) {
            v(tag, m1, m2);
        } else {
            e(tag, m1, m2);
        }
    }

    public static void ve(String tag, boolean b, Object m1, Object m2, Object m3) {
        if (b) {
            v(tag, m1, m2, m3);
        } else {
            e(tag, m1, m2, m3);
        }
    }

    public static void ve(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4) {
        if (b) {
            v(tag, m1, m2, m3, m4);
        } else {
            e(tag, m1, m2, m3, m4);
        }
    }

    public static void ve(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4, Object m5) {
        if (b) {
            v(tag, m1, m2, m3, m4, m5);
        } else {
            e(tag, m1, m2, m3, m4, m5);
        }
    }

    public static void w(String tag, Object m) {
        if (sSysLogLevel <= WARN && !sDenyTags.contains(tag))
            android.util.Log.w(tag, fixMsg(m));
    }

    public static void w(String tag, Object m1, Object m2) {
        if (sSysLogLevel <= WARN && !sDenyTags.contains(tag))
            android.util.Log.w(tag, fixMsg(m1, m2));
    }

    public static void w(String tag, Object m1, Object m2, Object m3) {
        if (sSysLogLevel <= WARN && !sDenyTags.contains(tag))
            android.util.Log.w(tag, fixMsg(m1, m2, m3));
    }

    public static void w(String tag, Object m1, Object m2, Object m3, Object m4) {
        if (sSysLogLevel <= WARN && !sDenyTags.contains(tag))
            android.util.Log.w(tag, fixMsg(m1, m2, m3, m4));
    }

    public static void w(String tag, Object m1, Object m2, Object m3, Object m4,
                          Object m5) {
        if (sSysLogLevel <= WARN && !sDenyTags.contains(tag))
            android.util.Log.w(tag, fixMsg(m1, m2, m3, m4, m5));
    }

    public static void we(String tag, boolean b, Object m) {
        if (b) {
            w(tag, m);
        } else {
            e(tag, m);
        }
    }

    public static void we(String tag, boolean b, Object m1, Object m2) {
        if (b) {
            w(tag, m1, m2);
        } else {
            e(tag, m1, m2);
        }
    }

    public static void we(String tag, boolean b, Object m1, Object m2, Object m3) {
        if (b) {
            w(tag, m1, m2, m3);
        } else {
            e(tag, m1, m2, m3);
        }
    }

    public static void we(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4) {
        if (b) {
            w(tag, m1, m2, m3, m4);
        } else {
            e(tag, m1, m2, m3, m4);
        }
    }

    public static void we(String tag, boolean b, Object m1, Object m2, Object m3,
                          Object m4, Object m5) {
        if (b) {
            w(tag, m1, m2, m3, m4, m5);
        } else {
            e(tag, m1, m2, m3, m4, m5);
        }
    }

    //
    // LOG CRASH
    //

    private static LogHandledCrashListener sLogHandledCrashListener = null;

    /**
     * Receives the AssertionError that assert_ builds outside a debug build, called on the
     * asserting thread.
     */
    public interface LogHandledCrashListener {
        void onHandledCrash(Throwable t);
    }

    /**
     * Holds a single listener; a new call replaces the previous one and null turns the callback
     * off.
     */
    public static void setHandledCrashListener(
            LogHandledCrashListener logCrashListener) {
        sLogHandledCrashListener = logCrashListener;
    }

    /**
     * Throws and catches an exception only to print the current call stack; nothing is rethrown.
     */
    public static void stackTrace() {
        try {
            throw new Exception("Log Stack Trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // STATIC
    //

    public static String buildMsg(Object... m) {
        // Unlike fixMsg, Double and Float arguments are rounded to two decimals and the trailing
        // space is trimmed: on thread 7, buildMsg(1.234, "x", 2) gives "[7] 1.23 x 2".
        StringBuilder sb = new StringBuilder();

        // Thread id first
        sb.append("[").append(Thread.currentThread().getId()).append("] ");

        for (Object obj : m) {
            // Double and Float fields log out using two decimal places
            if (obj instanceof Double || obj instanceof Float) {
                // DecimalFormat is not safe for concurrent use and DF2 is shared by all threads,
                // so each format call holds its lock.
                synchronized (DF2) {
                    sb.append(DF2.format(obj)).append(" ");
                }
            } else {
                sb.append(obj).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Track Event.
     */
    public interface TrackEventListener {

        /**
         * Called synchronously on the thread that called trackEvent, with the event's field name
         * and value pairs.
         */
        void onTrackEvent(String eventName, List<PairNonNull<String, String>> eventData);

    }

    //
    // TrackEventListener
    //

    private static TrackEventListener sTrackEventListener;

    /**
     * Holds a single listener; without one every trackEvent call returns without building
     * anything.
     */
    public static void setTrackEventListener(TrackEventListener trackEventListener) {
        sTrackEventListener = trackEventListener;
    }

    public static void trackEvent(String eventName, String fieldName, Object fieldValue) {
        if (sTrackEventListener != null) {
            List<PairNonNull<String, String>> eventData = new ArrayList<>();
            // fieldValue must be non-null while a listener is set, because its toString is called
            // here.
            eventData.add(new PairNonNull<>(fieldName, fieldValue.toString()));
            sTrackEventListener.onTrackEvent(eventName, eventData);
        }
    }

    public static void trackEvent(String eventName, List<PairNonNull<String, String>> eventData) {
        if (sTrackEventListener != null) {
            sTrackEventListener.onTrackEvent(eventName, eventData);
        }
    }

    public static void trackEvent(String eventName) {
        // Sends the event with an empty data list rather than null.
        trackEvent(eventName, new ArrayList<PairNonNull<String, String>>());
    }
}

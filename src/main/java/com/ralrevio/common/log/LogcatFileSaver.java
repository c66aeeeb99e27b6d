/*
 * Captures the device log into a file by running a `logcat -v threadtime` child process that
 * writes to a timestamped file in a temporary folder. On stop, it moves that file to a completion
 * folder and hands it to a registered listener. All shared state sits in one static Data record
 * guarded by the class lock, and a non-null sData means capture is running. start launches the
 * process, builds Data and restarts a periodic poller. The poller checks that the file still
 * exists and, once its size passes maxMb, calls restart, which stops the capture, finishing the
 * file, and starts a new one with the same folders and limit.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.threading.Poller;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LogcatFileSaver {
    private static final String TAG = "LogcatFileSaver";

    /**
     * Built with a period of 60000. Each poll runs under the class lock, so it cannot interleave
     * with start or stop. Java monitors are reentrant, so calling stop or restart from inside the
     * block does not deadlock.
     */
    private static final Poller sPoller = new Poller(60000, "LogcatFileSaver") {
        @Override
        protected void onPoll() {
            synchronized (LogcatFileSaver.class) {

                // A poll with nothing running only stops the poller itself.
                if (sData == null) {
                    Log.e(TAG, "onPoll unexpected poll while no data");
                    sPoller.stop();
                    return;
                }

                if (!sData.logFile.isFile()) {
                    Log.e(TAG, "onPoll file gone, stopping", sData.logFile);
                    LogcatFileSaver.stop();
                    return;
                }

                // Size in decimal megabytes: a 12,500,000-byte file gives 12.5, which exceeds a
                // maxMb of 10 and triggers a rollover. Equality does not count.
                double logSizeMb = sData.logFile.length() / 1000000.0;
                if (logSizeMb > sData.maxMb) {
                    Log.i(TAG, "onPoll maxFileSize reached, rollover log");
                    // Both set flags are false, so the new file keeps the current prefix tag and
                    // command extras.
                    LogcatFileSaver.restart(null, false, null, false);
                    return;
                }

                Log.i(TAG, "onPoll " + logSizeMb, "of", sData.maxMb, "mb");
            }
        }
    };

    /**
     * Called from stop while the class lock is still held, after the file has been moved.
     */
    public interface LogcatFileSaverListener {
        void onLogFileComplete(File logFileName, String prefix, TimeInstant startTime,
                Set<String> tags);
    }

    /**
     * sLogPrefixApp and sLogPrefixTag are written by start, and sCmdExtras only by restart.
     * restart passes all three back into start.
     */
    private static String sLogPrefixApp;
    private static String sLogPrefixTag;
    private static String sCmdExtras;

    private static LogcatFileSaverListener sLogcatFileSaverListener;

    /**
     * Non-null exactly while a capture runs. It is read and replaced only under the class lock.
     */
    private static Data sData;

    /**
     * Returns false when stopped, and also when the tag is already in the set. The tags go to the
     * listener together with the finished file.
     */
    public static boolean addTag(String tag) {
        synchronized (LogcatFileSaver.class) {
            if (sData == null) {
                Log.e(TAG, "addTag stopped");
                return false;
            } else {
                Log.i(TAG, "addTag", tag);
                return sData.tags.add(tag);
            }
        }
    }

    /**
     * Only the file name, not its path. Returns null when stopped.
     */
    public static String getLogFileName() {
        synchronized (LogcatFileSaver.class) {
            return sData == null ? null : sData.logFile.getName();
        }
    }

    /**
     * Each value has a flag, so a caller can set a value to null on purpose or keep the stored
     * one. For example, restart("x", true, null, false) changes the tag to x and keeps the extras.
     * The lock is taken three separate times, so if another thread starts capture in between, the
     * final start returns false.
     */
    public static boolean restart(String logPrefixTag, boolean setLogPrefixTag, String cmdExtras,
            boolean setCmdExtras) {

        Data data;
        synchronized (LogcatFileSaver.class) {
            data = sData;
        }
        // With nothing running there are no folders or size limit to reuse.
        if (data == null) {
            Log.e(TAG, "restart cannot restart when stopped");
            return false;
        }

        // Stops first, so the current file is moved and reported before a new one is opened.
        stop();

        final String logPrefixApp, logPrefixTag_, cmdExtras_;
        synchronized (LogcatFileSaver.class) {
            if (setLogPrefixTag) {
                sLogPrefixTag = logPrefixTag;
            }
            if (setCmdExtras) {
                sCmdExtras = cmdExtras;
            }
            logPrefixApp = sLogPrefixApp;
            logPrefixTag_ = sLogPrefixTag;
            cmdExtras_ = sCmdExtras;
        }

        // Folders and maxMb come from the snapshot taken before stop cleared sData.
        return start(data.tmpLogFolder, data.completeLogFolder, logPrefixApp, logPrefixTag_,
                cmdExtras_, data.maxMb);
    }

    /**
     * A static synchronized method locks the same class monitor as the synchronized blocks, so
     * changing the listener cannot overlap a stop.
     */
    public static synchronized void setLogcatFileSaverListener(LogcatFileSaverListener listener) {
        sLogcatFileSaverListener = listener;
    }

    /**
     * Start capturing the logcat output into a file.
     * 
     * @param logPrefixApp the short pre-pended to the log file (usually the app name)
     * @param logPrefixTag the short pre-pended to the log file
     * @param maxMb max file size - schedules poll that rolls the log over once file size
     *            exceeded
     * @return true if started
     */
    public static boolean start(File tmpLogFolder, File completeLogFolder, String logPrefixApp,
            String logPrefixTag, String cmdExtras, int maxMb) {

        // Zero is accepted. With maxMb 0, any non-empty file rolls over at the first poll. A
        // negative value throws before any other check.
        if (maxMb < 0)
            throw new IllegalArgumentException("maxMb must be positive");

        // The folder and prefix checks run outside the lock and leave the stored prefixes
        // untouched on failure.
        if (!tmpLogFolder.isDirectory()) {
            Log.e(TAG, "start no tmpLogFolder", tmpLogFolder);
            return false;
        }

        if (!completeLogFolder.isDirectory()) {
            Log.e(TAG, "start no completeLogFolder", completeLogFolder);
            return false;
        }

        if (logPrefixApp == null) {
            Log.e(TAG, "start logPrefixApp is null");
            return false;
        }

        synchronized (LogcatFileSaver.class) {

            // Stored before the running check, so a start that then returns "already running"
            // still replaces the prefixes that a later restart will use.
            sLogPrefixApp = logPrefixApp;
            sLogPrefixTag = logPrefixTag;

            // For example, app "MyApp" and tag "net" give "MyApp.net". A null tag leaves just
            // "MyApp".
            String prefix = logPrefixApp;
            if (logPrefixTag != null)
                prefix += "." + logPrefixTag;

            if (sData == null) {
                final TimeInstant startTime = TimeInstant.now();
                final String DATE_FMT = "yyyyMMdd.HHmmss";
                final String date = startTime.format(DATE_FMT);
                // The name is prefix + "." + yyyyMMdd.HHmmss + ".txt". Two starts with the same
                // prefix in the same second get the same name.
                final String logFileName = prefix + "." + date + ".txt";
                final File logFile = new File(tmpLogFolder, logFileName);

                try {
                    Runtime r = Runtime.getRuntime();

                    final String cmdExtras_ = cmdExtras != null ? cmdExtras : "";
                    // Runtime.exec(String) splits the command on whitespace, so the extras become
                    // separate arguments. The double space left by empty extras adds no argument.
                    final String cmd = "logcat -v threadtime " + cmdExtras_ + " -f "
                            + logFile.getAbsolutePath();

                    Log.i(TAG, "start cmd=", cmd);
                    final Process p = r.exec(cmd);

                    if (p == null) {
                        Log.e(TAG, "start Runtime.getRuntime().exec() returned null");
                        return false;
                    }

                    final CopyOnWriteArraySet<String> tags = new CopyOnWriteArraySet<>();

                    // sData is set before the poller restarts, so the first poll finds data.
                    sData = new Data(startTime, tmpLogFolder, completeLogFolder, prefix, maxMb, p,
                            logFile, tags);

                    sPoller.restart();

                    Log.i(TAG, "start", logFile);

                    return true;

                } catch (IOException e) {
                    Log.e(TAG, "start IOException", e);
                    return false;
                }
            } else {
                Log.i(TAG, "start already running");
                return false;
            }
        }
    }

    /**
     * The fields are copied before sData is cleared. The process is destroyed so logcat stops
     * writing, and only then is the file moved and the listener called. A listener that calls
     * start on this thread re-enters the lock instead of blocking.
     */
    public static void stop() {
        synchronized (LogcatFileSaver.class) {
            if (sData != null) {
                final File tmpLogFile = sData.logFile;

                // A failed mkdirs is only logged, and the move is still attempted.
                if (!sData.completeLogFolder.exists()) {
                    if (!sData.completeLogFolder.mkdirs())
                        Log.i(TAG, "stop completeLogFolder does not exist and mkdirs FAILED");
                }

                final File completeLogFile = new File(sData.completeLogFolder, tmpLogFile.getName());

                final String prefix = sData.prefix;
                final TimeInstant startTime = sData.startTime;
                // The live tag set is handed over. With sData cleared, addTag can no longer add to
                // it.
                final CopyOnWriteArraySet<String> tags = sData.tags;

                sData.process.destroy();
                sData = null;

                sPoller.stop();

                FileHelper.move(tmpLogFile, completeLogFile);

                if (sLogcatFileSaverListener != null) {
                    sLogcatFileSaverListener.onLogFileComplete(completeLogFile, prefix, startTime,
                            tags);
                }

                Log.i(TAG, "stop");

            } else {
                Log.i(TAG, "stop already stopped");
            }
        }
    }

    /**
     * One capture's settings and process. The folders and maxMb are kept so that restart can open
     * the next file with the same values.
     */
    private static class Data {

        final TimeInstant startTime;
        final File tmpLogFolder;
        final File completeLogFolder;
        final String prefix;
        final int maxMb;
        final Process process;
        final File logFile;
        final CopyOnWriteArraySet<String> tags;

        Data(TimeInstant startTime, File tmpLogFolder, File completeLogFolder, String prefix,
                int maxMb, Process process, File logFile, CopyOnWriteArraySet<String> tags) {
            this.startTime = startTime;
            this.tmpLogFolder = tmpLogFolder;
            this.completeLogFolder = completeLogFolder;
            this.prefix = prefix;
            this.maxMb = maxMb;
            this.process = process;
            this.logFile = logFile;
            this.tags = tags;
        }

        /**
         * Leaves out startTime, process and tags.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Data");
            sb.append(" [tmpLogFolder=").append(tmpLogFolder);
            sb.append(" completeLogFolder=").append(completeLogFolder);
            sb.append(" prefix=").append(prefix);
            sb.append(" maxMb=").append(maxMb);
            sb.append(" file=").append(logFile);
            sb.append(']');
            return sb.toString();
        }
    }

}

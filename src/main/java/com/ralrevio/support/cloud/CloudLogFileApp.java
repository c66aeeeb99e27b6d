/*
 * Describes one application log file whose name encodes a prefix, a GMT start timestamp and a
 * comma-separated tag list, separated by '-'. One constructor builds that name for a file yet to
 * be written. The other, reached through fromFile, parses an existing name back into the same
 * fields and takes the end time from the file's last-modified time. Both share one static date
 * format, guarded by synchronizing on it because SimpleDateFormat is not thread-safe.
 */
package com.ralrevio.support.cloud;

import android.text.TextUtils;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

public class CloudLogFileApp {

    private static final String TAG = "CloudLogFileApp";

    private static class NotALogFilenameException extends Exception {
        NotALogFilenameException(String msg) {
            super(msg); 
        }
    }

    /**
     * The pattern contains no '-', so the timestamp survives the split on '-' used when parsing
     * names.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * <PREFIX>-<TIMESTAMP>-<TAGS>-.<EXTENSION>
     */
    private final File mFile;

    /**
     * Filename built from this.
     */
    private final String mPrefix;

    /**
     * If log created in this program this will be log start time. If log parsed from filename this will be the
     * timestamp in the filename.
     */
    private final TimeInstant mStartTime;

    /**
     * If known this is the end of the log file otherwise we estimate by the file last modify time.
     */
    private TimeInstant mEndTime;

    private final CopyOnWriteArraySet<String> mTags;

    /**
     * Existing file
     */
    private CloudLogFileApp(File file) throws NotALogFilenameException {

        String filename = file.getName();

        // For "app-<timestamp>-gps,ride-.txt" this yields "app", the timestamp, "gps,ride" and
        // ".txt"; anything after the third part is ignored.
        String[] parts = filename.split("-");

        if (parts.length < 3) {
            throw new NotALogFilenameException("Incorrect '-' count " + parts.length + " " + filename);
        }

        mPrefix = parts[0];
        String timestampStr = parts[1];
        String tagsStr = parts[2];

        mTags = new CopyOnWriteArraySet<>();

        // A lone "?" marks an empty tag list, as written by the other constructor; blank entries
        // between commas are dropped.
        if (!tagsStr.equals("?")) {
            String[] tagsArr = TextUtils.split(tagsStr, ",");

            for (String tag : tagsArr) {
                tag = tag.trim();
                if (!tag.isEmpty()) {
                    mTags.add(tag);
                }
            }
        }

        TimeInstant createdAt;
        TimeInstant modifiedAt;

        synchronized (DATE_FORMAT) {
            createdAt = TimeInstant.fromString(DATE_FORMAT, timestampStr);

            if (createdAt == null) {
                throw new NotALogFilenameException("Incorrect start time " + file);
            }

            // The name holds only the start, so the file's last-modified time is used as the end
            // time.
            modifiedAt = TimeInstant.fromMillisecondsSinceRef(file.lastModified());
        }

        mStartTime = createdAt;

        if (mEndTime == null) {
            mEndTime = modifiedAt;
        }

        mFile = file;
    }

    /**
     * New log file to be created.
     */
    public CloudLogFileApp(File orgDir, String prefix, TimeInstant startTime, TimeInstant endTime,
            String extension, Set<String> tags) {
        mStartTime = startTime;
        mEndTime = endTime;
        // Dashes in the prefix and tags become spaces so the name still splits into the expected
        // parts; an empty prefix becomes "?". Example: prefix "my-log" is stored as "my log".
        mPrefix = fix(prefix);

        if (tags != null) {
            mTags = fix(tags);
        } else {
            mTags = new CopyOnWriteArraySet<>();
        }

        String startTimeStr;

        synchronized (DATE_FORMAT) {
            // startTime must be non-null here or formatting throws.
            startTimeStr = startTime.format(DATE_FORMAT);
        }

        String serializedTags = getSerializedTags();

        if (serializedTags.isEmpty()) {
            serializedTags = "?";
        }

        // The trailing "-." before the extension keeps the extension out of the tags part when the
        // name is parsed back.
        String filename = mPrefix + "-" + startTimeStr + "-" + serializedTags + "-." + extension;
        mFile = new File(orgDir, filename);
    }

    /**
     * Prefers the tag list for display and falls back to the filename when there are no tags.
     */
    public String getDescription() {
        String serializedTags = getSerializedTags();
        if (serializedTags.isEmpty()) {
            return getFilename();
        } else {
            return serializedTags;
        }
    }

    public String getEndTimeString() {
        if (mEndTime == null) {
            return null;
        }

        synchronized (DATE_FORMAT) {
            return mEndTime.format(DATE_FORMAT);
        }
    }

    public File getFile() {
        return mFile;
    }

    public String getFilename() {
        return mFile.getName();
    }

    public String getSerializedTags() {
        String s = TextUtils.join(",", getTags());
        return s == null ? "" : s;
    }

    /**
     * If log created in this program this will be log start time. If log parsed from filename this will be the
     * timestamp in the filename.
     */
    public TimeInstant getStartTime() {
        return mStartTime;
    }

    public String getStartTimeString() {
        synchronized (DATE_FORMAT) {
            return mStartTime.format(DATE_FORMAT);
        }
    }

    public long getStartTimeMs() {
        return mStartTime.asMs();
    }

    public Set<String> getTags() {
        return mTags;
    }

    @Override
    public String toString() {
        return "CloudLogFileApp [" + mStartTime + " " + mFile + "]";
    }

    /**
     * Returns null, after logging, when the name has fewer than three '-'-separated parts or an
     * unparseable timestamp.
     */
    public static CloudLogFileApp fromFile(File file) {
        try {
            CloudLogFileApp cloudLogFileApp = new CloudLogFileApp(file);
            return cloudLogFileApp;
        } catch (NotALogFilenameException e) {
            Log.e(TAG, "fromFile NotALogFilenameException", e);
            e.printStackTrace();
        }
        return null;
    }

    private static String fix(String tag) {
        tag = tag.replace('-', ' ');
        return tag.isEmpty() ? "?" : tag;
    }

    private static CopyOnWriteArraySet<String> fix(Set<String> tags) {
        CopyOnWriteArraySet<String> fixed = new CopyOnWriteArraySet<>();

        for (String tag : tags) {
            fixed.add(fix(tag));
        }

        return fixed;
    }
}

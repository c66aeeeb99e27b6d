/*
 * There are two ways in: the public constructor cleans every value and builds the name, and
 * fromFile splits an existing name into its fields and rebuilds the same values. Both sides share
 * the GMT formatter for the start time and the "?" marker for missing values. The object only
 * names a file and never writes it. The parsing side looks at the file only for its last change
 * time.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A sensor (device) log queued for upload, whose file or folder name carries everything the
 * upload needs:
 * <pre>device-TIMESTAMP-CLOUDDEVICEID-SENSORNAME-SENSORVERSION-LOGLEVEL-WORKOUTID-LOGTYPE-EXTENSION</pre>
 * With no extension the name is a session folder holding several raw logs. A '-' inside a value
 * is written as a space, and a missing or empty value as "?", so that the name always parses back.
 */
public class CloudLogFileDevice {

    private static final String TAG = "CloudLogFileDevice";

    private static final String PREFIX = "device";

    private static final String EMPTY = "?";

    /**
     * The prefix, seven values and the extension, giving nine fields when split on '-'.
     */
    private static final int FIELD_COUNT = 9;

    /**
     * GMT, so that names do not depend on the device's time zone; the pattern has no '-'. Not
     * thread-safe, so every use synchronizes on it.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @NonNull
    private final File mFile;

    @NonNull
    private final TimeInstant mStartTime;

    @Nullable
    private final TimeInstant mEndTime;

    private final int mCloudDeviceId;

    @NonNull
    private final String mSensorName;

    @NonNull
    private final String mSensorVersionStr;

    @Nullable
    private final String mCloudUserLogLevelName;

    @Nullable
    private final String mCloudWorkoutId;

    @Nullable
    private final String mLogType;

    /**
     * A new log (or session folder when extension is null) in folder.
     *
     * @param extension with its dot, e.g. ".log"
     */
    public CloudLogFileDevice(@NonNull File folder,
                              @NonNull TimeInstant startTime,
                              @Nullable TimeInstant endTime,
                              int cloudDeviceId,
                              @NonNull String sensorName,
                              @NonNull String sensorVersionStr,
                              @Nullable String cloudUserLogLevelName,
                              @Nullable String cloudWorkoutId,
                              @Nullable String extension,
                              @Nullable String logType) {
        mStartTime = startTime;
        mEndTime = endTime;
        mCloudDeviceId = cloudDeviceId;
        // Sensor name and version stay "" when missing because their getters are non-null, while
        // the three optional values become null, matching what fromField returns. For example,
        // fix("KICKR-V2") gives "KICKR V2".
        mSensorName = fix(sensorName);
        mSensorVersionStr = fix(sensorVersionStr);
        mCloudUserLogLevelName = emptyToNull(fix(cloudUserLogLevelName));
        mCloudWorkoutId = emptyToNull(fix(cloudWorkoutId));
        mLogType = emptyToNull(fix(logType));

        final String startTimeStr;
        synchronized (DATE_FORMAT) {
            startTimeStr = startTime.format(DATE_FORMAT);
        }

        // Example: device 17, sensor "KICKR-V2", version "1.2", no level, workout or type, and
        // extension ".log" give device-<time>-17-KICKR V2-1.2-?-?-?-.log. With a null extension
        // the name ends in '-', which marks a session folder.
        final String filename = PREFIX
                + "-" + startTimeStr
                + "-" + cloudDeviceId
                + "-" + orEmpty(mSensorName)
                + "-" + orEmpty(mSensorVersionStr)
                + "-" + orEmpty(mCloudUserLogLevelName)
                + "-" + orEmpty(mCloudWorkoutId)
                + "-" + orEmpty(mLogType)
                + "-" + (extension != null ? extension : "");
        mFile = new File(folder, filename);
    }

    /**
     * An existing log, parsed from its name; the end time is the file's last change.
     */
    private CloudLogFileDevice(@NonNull File file, @NonNull String[] parts, @NonNull TimeInstant startTime,
                               int cloudDeviceId) {
        mFile = file;
        mStartTime = startTime;
        // A file not yet on disk has no end time, so getEndTimeString returns null for it.
        mEndTime = file.exists() ? TimeInstant.fromMs(file.lastModified()) : null;
        mCloudDeviceId = cloudDeviceId;
        // "?" turns back into "" for name and version and into null for the other values, the
        // reverse of orEmpty.
        mSensorName = fromField(parts[3], "");
        mSensorVersionStr = fromField(parts[4], "");
        mCloudUserLogLevelName = fromField(parts[5], null);
        mCloudWorkoutId = fromField(parts[6], null);
        mLogType = fromField(parts[7], null);
    }

    /**
     * @return null when the name is not a device log name.
     */
    @Nullable
    public static CloudLogFileDevice fromFile(@NonNull File file) {
        final String filename = file.getName();
        // -1 keeps the trailing empty field of a folder name (no extension).
        final String[] parts = filename.split("-", -1);
        // Any other field count, or a different first field, means the name belongs to some other
        // kind of file.
        if ((parts.length != FIELD_COUNT) || !PREFIX.equals(parts[0])) {
            Log.e(TAG, "fromFile not a device log name", filename);
            return null;
        }

        final TimeInstant startTime;
        synchronized (DATE_FORMAT) {
            // Parsing uses the same formatter as formatting, so it also runs under the lock.
            startTime = TimeInstant.fromString(DATE_FORMAT, parts[1]);
        }
        if (startTime == null) {
            Log.e(TAG, "fromFile invalid start time", filename);
            return null;
        }

        // A null from Convert.toInt rejects the name, just like a bad start time.
        final Integer cloudDeviceId = Convert.toInt(parts[2]);
        if (cloudDeviceId == null) {
            Log.e(TAG, "fromFile invalid cloud device id", filename);
            return null;
        }

        return new CloudLogFileDevice(file, parts, startTime, cloudDeviceId);
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    public int getCloudDeviceId() {
        return mCloudDeviceId;
    }

    @NonNull
    public String getSensorName() {
        return mSensorName;
    }

    @NonNull
    public String getSensorVersionStr() {
        return mSensorVersionStr;
    }

    @Nullable
    public String getCloudWorkoutId() {
        return mCloudWorkoutId;
    }

    @Nullable
    public String getLogType() {
        return mLogType;
    }

    /**
     * The sensor and its version, plus the log type when there is one.
     */
    @NonNull
    public String getDescription() {
        final StringBuilder sb = new StringBuilder();
        sb.append(mSensorName).append(' ').append(mSensorVersionStr);
        if (mLogType != null) {
            sb.append(' ').append(mLogType);
        }
        // trim drops the space left by an empty version; for example, "KICKR" and "" give "KICKR".
        return sb.toString().trim();
    }

    @NonNull
    public String getStartTimeString() {
        synchronized (DATE_FORMAT) {
            return mStartTime.format(DATE_FORMAT);
        }
    }

    @Nullable
    public String getEndTimeString() {
        if (mEndTime == null) {
            return null;
        }
        synchronized (DATE_FORMAT) {
            return mEndTime.format(DATE_FORMAT);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudLogFileDevice [" + mCloudDeviceId + " " + mFile + "]";
    }

    /**
     * '-' separates the fields and '/' would make a path, so both become spaces.
     */
    private static String fix(@Nullable String value) {
        if (value == null) {
            return "";
        }
        // trim also removes spaces that replaced a leading or trailing '-'; for example, "-beta"
        // becomes "beta".
        return value.replace('-', ' ').replace('/', ' ').trim();
    }

    @Nullable
    private static String emptyToNull(@NonNull String value) {
        return value.isEmpty() ? null : value;
    }

    @NonNull
    private static String orEmpty(@Nullable String value) {
        // Both null and "" map to "?", so no value field in the name is ever empty.
        return (value == null || value.isEmpty()) ? EMPTY : value;
    }

    private static String fromField(@NonNull String field, @Nullable String emptyValue) {
        return EMPTY.equals(field) ? emptyValue : field;
    }
}

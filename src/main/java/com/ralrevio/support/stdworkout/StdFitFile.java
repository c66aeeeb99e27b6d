package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.fit.CruxFitTool;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A FIT file whose name encodes the start time, app token and workout number:
 * yyyy-MM-dd-HHmmss-appToken-workoutNum-0.fit
 */
public class StdFitFile {

    private static final String TAG = "StdFitFile";

    /**
     * SimpleDateFormat keeps parse state inside the instance, so every use of this shared
     * formatter is wrapped in synchronized (DATE_FORMAT).
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US);

    static {
        // File name times are in GMT
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @NotNull
    private final File mFile;

    @NotNull
    private final String mAppToken;

    private final int mWorkoutNum;

    @NotNull
    private final TimeInstant mStartTime;

    public StdFitFile(@NotNull File folder, @NotNull String appToken, int workoutNum, @NotNull TimeInstant startTime) {
        if (appToken.isEmpty())
            throw new IllegalArgumentException("appToken can't be empty");

        // A dash would add a token, and the parsing constructors require exactly 7 dash-separated
        // tokens, so such a name could never be read back.
        if (appToken.contains("-"))
            throw new IllegalArgumentException("appToken can't contain dashes '" + appToken + "'");

        // Negative numbers are refused because -1 means "any workout" in query(), and a leading
        // '-' would also add a token to the file name.
        if (workoutNum < 0)
            throw new IllegalArgumentException("invalid workoutNum " + workoutNum);

        mAppToken = appToken;
        mWorkoutNum = workoutNum;
        mStartTime = startTime;

        String fileName;

        // The whole format-and-build step is guarded, so a failure in format() still leaves a name
        // of the same shape.
        try {
            synchronized (DATE_FORMAT) {
                String dateStr = startTime.format(DATE_FORMAT);
                // Example: "2000-01-01-000000-abc-7-0.fit" splits into "2000", "01", "01",
                // "000000", "abc", "7", "0"; the last token is written as 0 and never read.
                fileName = dateStr + "-" + appToken + "-" + workoutNum + "-0.fit";
            }
        } catch (Exception e) {
            Log.assert_("constructor threw", e, startTime);
            // The fixed date keeps the name parseable by fromFile(), but the stored mStartTime
            // remains the real start time.
            String dateStr = "2000-01-01-000000";
            fileName = dateStr + "-" + appToken + "-" + workoutNum + "-0.fit";
        }

        mFile = new File(folder, fileName);

    }

    /**
     * Fixes the FIT file header.
     */
    public boolean fixHeader() {
        return StdFitUtils.fixHeader(mFile);
    }

    /**
     * Equality and hashing use only the file path, so two objects made from the same path are
     * equal even if their parsed fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        StdFitFile other = (StdFitFile) obj;
        return mFile.equals(other.mFile);
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }

    /**
     * @return The app token that recorded the activity.
     */
    @NotNull
    public String getAppToken() {
        return mAppToken;
    }

    @NotNull
    public File getFile() {
        return mFile;
    }

    @NotNull
    public String getName() {
        return mFile.getName();
    }

    /**
     * @return The UTC activity start time.
     */
    @NotNull
    public TimeInstant getStartTime() {
        return mStartTime;
    }

    /**
     * @return The UTC activity start time ms.
     */
    public long getStartTimeMs() {
        return mStartTime.asMs();
    }

    /**
     * @return the StdWorkoutId (appToken + workoutNum).
     */
    @NotNull
    public StdWorkoutId getStdWorkoutId() {
        return new StdWorkoutId(mAppToken, mWorkoutNum);
    }

    /**
     * @return The workout number.
     */
    public int getWorkoutNum() {
        return mWorkoutNum;
    }

    /**
     * Copies the FIT file to the backup folder unless it is already backed up there.
     * @param backupFolder
     *            The backup folder
     * @return SUCCESS if already backed up, otherwise the result of the copy.
     */
    @NotNull
    public FileHelper.Result checkBackup(@NotNull File backupFolder) {
        // Any backup with the same app token and workout number counts, whatever its start time,
        // and a backup under another name is not overwritten.
        StdFitFile queryBackup = queryBackupFile(backupFolder);
        if (queryBackup != null) {
            if (queryBackup.getFile().isFile()) {
                Log.v(TAG, "checkBackup already backed up", this);
                return FileHelper.Result.SUCCESS;
            }
        }

        // The copy keeps this file's name, so later queries on the backup folder find it by token
        // and number.
        File dest = new File(backupFolder, mFile.getName());
        FileHelper.Result result = FileHelper.copy(mFile, dest);
        Log.ve(TAG, result.success(), "checkBackup", result, dest);
        return result;
    }

    /**
     * Copies the FIT file into the given folder, unless a file of the same name already exists there.
     */
    public boolean copyTo(File folder) {
        File dest = new File(folder, getName());
        // An existing file with the same name counts as success, and its contents are not
        // compared.
        if (dest.exists()) {
            return true;
        }
        return FileHelper.copy(getFile(), dest).success();
    }

    /**
     * Moves the FIT file into the given folder, unless a file of the same name already exists there.
     */
    public boolean moveTo(File folder) {
        File dest = new File(folder, getName());
        // An existing file with the same name counts as success, and the source is then left where
        // it is.
        if (dest.exists()) {
            return true;
        }
        return FileHelper.move(getFile(), dest).success();
    }

    @Override
    public @NotNull String toString() {
        return "StdFitFile [" + mAppToken + ":" + mWorkoutNum + " " + mStartTime + " " + mFile + "]";
    }

    /**
     * Queries the backup folder for a file with this app token and workout number.
     *
     * @param backupFolder
     *            The backup folder
     * @return The StdFitFile in the backup folder.
     */
    @Nullable
    public StdFitFile queryBackupFile(@NotNull File backupFolder) {
        return queryFirst(backupFolder, mAppToken, mWorkoutNum);
    }

    private static class NotAFitFilenameException extends Exception {
        NotAFitFilenameException(String s) {
            super(s);
        }
    }

    private StdFitFile(@NotNull File file) throws NotAFitFilenameException {
        String name = file.getName();
        if (!name.endsWith(".fit"))
            throw new NotAFitFilenameException("Incorrect extension " + file);
        // Only the trailing ".fit" is removed; an earlier ".fit" inside the name stays part of the
        // tokens.
        name = name.replaceAll("\\.fit$", "");
        String[] toks = name.split("-");
        // Tokens 0-3 are the GMT date, 4 is the app token, 5 is the workout number, and 6 is not
        // checked.
        if (toks.length != 7)
            throw new NotAFitFilenameException("Incorrect '-' count " + file);
        synchronized (DATE_FORMAT) {
            TimeInstant ti = TimeInstant.fromString(DATE_FORMAT, toks[0] + "-" + toks[1] + "-" + toks[2] + "-"
                    + toks[3]);
            // A null from fromString() is the only sign of a bad date here.
            if (ti == null)
                throw new NotAFitFilenameException("Incorrect start time " + file);
            mStartTime = ti;
        }
        // Underscores in the name are read as spaces; query() reads the appToken it is given the
        // same way, so a token with underscores still matches its own files.
        mAppToken = toks[4].replace("_", " ");
        int workoutNum = -1;
        try {
            // A negative number cannot get here, because its '-' would have changed the token
            // count.
            workoutNum = Integer.parseInt(toks[5]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromFile invalid workoutNum", toks[5]);
            throw new NotAFitFilenameException("Incorrect workoutNum " + file);
        }
        mWorkoutNum = workoutNum;

        mFile = file;
    }

    private StdFitFile(@NotNull File file, @NotNull File folder) throws NotAFitFilenameException {
        String name = file.getName();
        if (!name.endsWith(".fit"))
            throw new NotAFitFilenameException("Incorrect extension " + file);
        name = name.replaceAll("\\.fit$", "");
        String[] toks = name.split("-");
        if (toks.length != 7)
            throw new NotAFitFilenameException("Incorrect '-' count " + file);
        synchronized (DATE_FORMAT) {
            TimeInstant ti = TimeInstant.fromString(DATE_FORMAT, toks[0] + "-" + toks[1] + "-" + toks[2] + "-"
                    + toks[3]);
            if (ti == null)
                throw new NotAFitFilenameException("Incorrect start time " + file);
            mStartTime = ti;
        }
        mAppToken = toks[4].replace("_", " ");
        int workoutNum = -1;
        try {
            workoutNum = Integer.parseInt(toks[5]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromFile invalid workoutNum", toks[5]);
            throw new NotAFitFilenameException("Incorrect workoutNum " + file);
        }
        mWorkoutNum = workoutNum;
        // The name fields come from file, but the object points at folder, so getFile(), equals()
        // and the copy and move methods all act on folder.
        mFile = folder;
    }

    /**
     * Converts an file to a StdFitFile object.
     *
     * @param file
     *            The File.
     * @return The StdFitFile, null if there were problems
     */
    @Nullable
    public static StdFitFile fromFile(@NotNull File file) {
        try {
            return new StdFitFile(file);
        } catch (NotAFitFilenameException e) {
            return null;
        }
    }

    /**
     * Converts an incoming file to a modified StdFitFile object.
     *
     * @param file
     *            The File whose name is parsed.
     * @param folder
     *            The file the returned StdFitFile refers to.
     * @return The StdFitFile, null if there were problems
     */
    @Nullable
    public static StdFitFile fromModifiedFile(@NotNull File file, @NotNull File folder) {
        try {
            return new StdFitFile(file, folder);
        } catch (NotAFitFilenameException e) {
            return null;
        }
    }

    /**
     * Converts an StdWorkout to a StdFitFile object.
     *
     * @param stdWorkout
     *            The StdWorkout object.
     * @param backupFolder
     *            The folder the FIT file is stored in.
     * @return The StdFitFile
     */
    public static StdFitFile fromStdWorkout(@NotNull StdWorkout stdWorkout, @NotNull File backupFolder) {
        StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        String appToken = stdWorkoutId.getAppToken();
        int workoutNum = stdWorkoutId.getWorkoutNum();
        return new StdFitFile(backupFolder, appToken, workoutNum, stdWorkout.getStartTime());
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param appToken
     *            If non-null must match
     * @param workoutNum
     *            If >= 0 must match
     * @return List of files matching
     */
    @NotNull
    public static List<StdFitFile> query(@NotNull File folder, @Nullable String appToken, int workoutNum) {
        return query(folder, appToken, workoutNum, -1, -1);
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param appToken
     *            If non-null must match
     * @param workoutNum
     *            If >= 0 must match
     * @param fromStartTimeMs
     *            If >= 0 the start time must equal it
     * @return List of files matching
     */
    @NotNull
    public static List<StdFitFile> query(@NotNull File folder, @Nullable String appToken, int workoutNum,
            long fromStartTimeMs) {
        // Passing the same value as both bounds limits the result to files whose start time equals
        // it exactly.
        return query(folder, appToken, workoutNum, fromStartTimeMs, fromStartTimeMs);
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param appToken
     *            If non-null must match
     * @param workoutNum
     *            If >= 0 must match
     * @param fromStartTimeMs
     *            If >= 0 must match
     * @param toStartTimeMs
     *            If >= 0 must match
     * @return List of files matching
     */
    @NotNull
    public static List<StdFitFile> query(@NotNull File folder, @Nullable String appToken, int workoutNum,
            long fromStartTimeMs, long toStartTimeMs) {
        // listFiles() returns null when the path is not a readable directory; that case gives an
        // empty list instead of failing.
        File[] files = folder.listFiles();
        if (files == null) {
            Log.w(TAG, "query folder.list() returned null");
            return new Array<>();
        } else {
            List<StdFitFile> results = new ArrayList<>();
            for (File file : files) {
                // Entries whose names do not parse, including subfolders, are skipped without
                // notice.
                StdFitFile fitFile = fromFile(file);
                if (fitFile == null) {
                    continue;
                } else if ((appToken != null) && (!appToken.replace("_", " ").equals(fitFile.mAppToken))) {
                    continue;
                } else if ((workoutNum >= 0) && (workoutNum != fitFile.mWorkoutNum)) {
                    continue;
                } else if ((fromStartTimeMs >= 0) && (fitFile.mStartTime.asMs() < fromStartTimeMs)) {
                    continue;
                } else if ((toStartTimeMs >= 0) && (fitFile.mStartTime.asMs() > toStartTimeMs)) {
                    continue;
                } else {
                    results.add(fitFile);
                }
            }
            return results;
        }
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param appToken
     *            If non-null must match
     * @param workoutNum
     *            If >= 0 must match
     * @return First file matching
     */
    @Nullable
    public static StdFitFile queryFirst(@NotNull File folder, @Nullable String appToken, int workoutNum) {
        // listFiles() has no set order, so with duplicates the "first" result is not fixed.
        List<StdFitFile> results = query(folder, appToken, workoutNum);

        int size = results.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return results.get(0);
        } else {
            Log.w(TAG, "queryFirst " + size + " results found, using first", folder, appToken, workoutNum);
            return results.get(0);
        }
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param stdWorkoutId
     *            Must match
     * @return First file matching
     */
    @Nullable
    public static StdFitFile queryFirst(@NotNull File folder, @NotNull StdWorkoutId stdWorkoutId) {
        return queryFirst(folder, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    /**
     * Query for activities matching the incoming params.
     *
     * @param folder
     *            The folder
     * @param stdPeriod
     *            Its StdWorkoutId must match
     * @return First file matching
     */
    @Nullable
    public static StdFitFile queryFirst(@NotNull File folder, @NotNull StdPeriod stdPeriod) {
        StdWorkoutId stdWorkoutId = stdPeriod.getStdWorkoutId();
        return queryFirst(folder, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    /**
     * Query for newest activity this process
     *
     * @param folder
     *            The folder
     * @return Newest activity this process
     */
    @Nullable
    public static StdFitFile queryLatestThisLaunch(@NotNull File folder) {
        long nowMs = TimeInstant.nowMs();
        // The window starts at now minus TimePeriod.upTimeMs() and ends at now, so files stamped
        // later than now are left out.
        List<StdFitFile> results = StdFitFile.query(folder, null, -1, nowMs - TimePeriod.upTimeMs(), nowMs);
        if (results.isEmpty()) {
            Log.v(TAG, "queryLatestThisLaunch no FIT files this launch");
            return null;
        } else {
            // The list is sorted ascending by start time, so the newest entry is the last one.
            Collections.sort(results, new Comparator<StdFitFile>() {
                @Override
                public int compare(StdFitFile lhs, StdFitFile rhs) {
                    return Long.compare(lhs.getStartTimeMs(), rhs.getStartTimeMs());
                }
            });
            return results.get(results.size() - 1);
        }
    }

    /**
     * Validates the FIT file synchronously.
     *
     * @param stdFitFile
     *            The FIT file to validate
     * @return The validation result
     */
    public static int validateSync(@NotNull StdFitFile stdFitFile) {
        File workout = stdFitFile.getFile();
        CruxFitTool tool = new CruxFitTool();
        int ret = tool.validateFitFileSync(workout, 4);
        return ret;
    }
}

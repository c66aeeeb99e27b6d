/*
 * Builds a provisional day summary from the 24/7 FIT files kept on the device. It picks the user's
 * recent .fit files, feeds them oldest first into a native merger, runs the merge to completion
 * and copies the merged values into a Java Crux247DaySummary. The native wrapper types share their
 * names with the Java ones, so the native summary is referred to by its full package name.
 */
package com.ralrevio.support.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247DataType;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.cruxjni.crux._247.Crux247FitMerger;
import com.ralrevio.cruxjni.crux._247.Crux247Utils;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 24/7 helpers.
 */
public class Std247Utils {

    private static final String TAG = "Std247Utils";

    /**
     * Builds the day's summary on this device, before (or instead of) the official one from the
     * cloud: the 24/7 FIT files of the user are merged by the native merger.
     *
     * @param dayCode     the day to summarise
     * @param cloudId     the user whose files are merged; null for the files kept for no user
     * @param lastUpdated seconds into the day already accounted for; only later data is merged.
     *                    0 or -1 merges from midnight.
     * @return null when the native library is not loaded, there is no FIT file for the day or
     * the merge does not give that day
     */
    @Nullable
    public static Crux247DaySummary createProvisionalDaySummary(int dayCode, @Nullable CloudId cloudId,
                                                                int lastUpdated) {
        // Every step below calls into the native library, so nothing is attempted without it.
        if (!CruxObject.checkLoadCrux()) {
            Log.w(TAG, "createProvisionalDaySummary crux not loaded");
            return null;
        }

        File folder = StdFileManager.get().get247FitFolderUser(cloudId);
        // The start of the day in milliseconds is the cut-off for files: any file last written
        // before that day began is skipped.
        List<File> fitFiles = getFitFilesFrom(folder, Crux247Utils.getCalendarFromDayCode(dayCode).getTimeInMillis());
        if (fitFiles.isEmpty()) {
            Log.v(TAG, "createProvisionalDaySummary no FIT files", dayCode, folder);
            return null;
        }

        // One day is kept, and files that cannot be merged are reported rather than dropped.
        Crux247FitMerger merger = Crux247FitMerger.createWrapper(1, false);
        for (File fitFile : fitFiles) {
            if (!merger.registerFitPath(fitFile.getAbsolutePath(), true)) {
                Log.w(TAG, "createProvisionalDaySummary registerFitPath FAILED", fitFile);
            }
        }
        // Only a positive offset is passed on, so 0 and -1 both leave the merger's own start in
        // place.
        if (lastUpdated > 0) {
            merger.setMinDaySec(lastUpdated);
        }

        // merge() starts the work, and doWork() is then called until it returns false; if the
        // start fails, the method returns null here.
        if (!merger.merge()) {
            Log.e(TAG, "createProvisionalDaySummary merge FAILED", dayCode);
            return null;
        }
        //noinspection StatementWithEmptyBody
        while (merger.doWork()) {
            // each call merges a part; false once done
        }

        // The merger owns its summary; values are copied out while the merger is alive.
        com.ralrevio.cruxjni.crux._247.Crux247DaySummary merged =
                com.ralrevio.cruxjni.crux._247.Crux247DaySummary.createWrapperFromBorrowedInstance(merger.getDaySummary());
        // A merged day other than the requested one is discarded rather than returned under the
        // wrong day code.
        if (merged.getDayCode() != dayCode) {
            Log.w(TAG, "createProvisionalDaySummary merged day", merged.getDayCode(), "not", dayCode);
            return null;
        }

        Crux247DaySummary summary = new Crux247DaySummary(dayCode);
        summary.setDaySeconds((int) merged.getDaySec());
        for (int activityType : Crux247ActivityType.VALUES) {
            for (int dataType : Crux247DataType.VALUES) {
                // The native getter takes data type first while setValue takes activity type
                // first; keep this order when editing the loop. Every pair of listed constants is
                // copied.
                summary.setValue(activityType, dataType, merged.getValue(dataType, activityType));
            }
        }
        Log.v(TAG, "createProvisionalDaySummary", dayCode, "files=" + fitFiles.size(), "daySeconds=" + summary.getDaySeconds());
        return summary;
    }

    /**
     * @return the .fit files of the folder last written at or after fromMs (older ones cannot
     * hold the day), oldest first
     */
    @NonNull
    private static List<File> getFitFilesFrom(@NonNull File folder, long fromMs) {
        List<File> fitFiles = new ArrayList<>();
        for (File file : FileHelper.listFiles(folder)) {
            // The suffix check is case-insensitive, so .FIT files count too; directories are
            // skipped.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".fit") && file.lastModified() >= fromMs) {
                fitFiles.add(file);
            }
        }
        // Sorting by last-modified time feeds the merger oldest first; the sort is stable, so
        // files with equal times keep the order listFiles gave.
        Collections.sort(fitFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return fitFiles;
    }
}

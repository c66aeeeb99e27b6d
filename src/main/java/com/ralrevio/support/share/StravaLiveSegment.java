/*
 * Keeps a live segment's data as a JSON file in an internal folder, one file per segment id, and
 * walks its contents through CruxStravaLiveSegment callbacks. loadOrFetch returns the existing
 * file unless a fetch is forced. fetch downloads the file with the stored access token, replacing
 * any old file and removing a partial one on failure. Each loop method checks that the file exists
 * and then hands it to a new CruxStravaLiveSegment that logs under this class's tag.
 * decodeEffortData uses the efforts walk to pick out one athlete name and time, which the getters
 * return afterwards.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.share.CruxStravaLiveSegment;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.net.HttpURLConnection;

public class StravaLiveSegment {

    private static final String TAG = "StravaLiveSegment";

    /**
     * Location of the segment data. It is fixed at construction, but the file itself may be
     * deleted later, which is why every reader checks that it exists first.
     */
    @NonNull
    private final File mFile;

    /**
     * Assigned only by decodeEffortData, so call that method before reading the name.
     */
    @NonNull
    private String mKomAthleteName;

    private int mKomTimeSec;

    public StravaLiveSegment(@NonNull File file) {
        mFile = file;
        mKomTimeSec = 0;
    }

    /**
     * Resets the result fields first, so a failed or empty walk leaves an empty name and time 0.
     * Returns false when the file is missing or the walk reports failure. It goes through
     * loopEfforts, so it must run on a worker thread.
     */
    public boolean decodeEffortData() {
        mKomAthleteName = "";
        mKomTimeSec = 0;

        if (!mFile.exists()) {
            Log.e(TAG, "file doesn't exist");
            return false;
        }

        CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback callback = new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback() {
            @Override
            public void onEffort(@NonNull String name,
                                 int type,
                                 @Nullable Integer timeSec) {
                // Only efforts of type 5 or 6 are kept, and each match overwrites the previous
                // one, so the last such effort in the file wins.
                if (type == 5 || type == 6) {
                    mKomAthleteName = name;
                    // A matching effort without a time leaves the time 0.
                    mKomTimeSec = timeSec != null ? timeSec : 0;
                }
            }
        };
        return loopEfforts(callback);
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    @NonNull
    public String getKomAthleteName() {
        return mKomAthleteName;
    }

    public int getKomTimeSec() {
        return mKomTimeSec;
    }

    @WorkerThread
    public boolean loop(@Nullable CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback effortsCallback,
                        @Nullable CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback pointEffortsCallback,
                        @Nullable CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback pointsCallback) {
        // The three callbacks, any of which may be null, are passed unchanged to
        // CruxStravaLiveSegment.loop for a single walk over the file.
        ThreadChecker.assertWorker();

        if (!mFile.exists()) {
            Log.e(TAG, "file doesn't exist");
            return false;
        }

        // The anonymous subclass only supplies the log tag. A new one is built per call, so no
        // instance state carries over between walks.
        return new CruxStravaLiveSegment() {
            @Override
            protected String TAG() {
                return StravaLiveSegment.TAG;
            }

        }.loop(mFile, effortsCallback, pointEffortsCallback, pointsCallback);
    }

    @WorkerThread
    public boolean loopEfforts(@Nullable CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback callback) {
        ThreadChecker.assertWorker();

        if (!mFile.exists()) {
            Log.e(TAG, "loopEfforts file doesn't exist");
            return false;
        }

        return new CruxStravaLiveSegment() {
            @Override
            protected String TAG() {
                return StravaLiveSegment.TAG;
            }

        }.loopEfforts(mFile, callback);
    }

    @WorkerThread
    public boolean loopPointEfforts(@NonNull CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback callback) {
        ThreadChecker.assertWorker();

        if (!mFile.exists()) {
            Log.e(TAG, "file doesn't exist");
            return false;
        }

        return new CruxStravaLiveSegment() {
            @Override
            protected String TAG() {
                return StravaLiveSegment.TAG;
            }

        }.loopPointEfforts(mFile, callback);
    }

    @WorkerThread
    public boolean loopPoints(@NonNull CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback callback) {
        ThreadChecker.assertWorker();

        if (!mFile.exists()) {
            Log.e(TAG, "file doesn't exist");
            return false;
        }

        return new CruxStravaLiveSegment() {
            @Override
            protected String TAG() {
                return StravaLiveSegment.TAG;
            }

        }.loopPoints(mFile, callback);
    }

    /**
     * Also returns true when no file exists for the id, since there is nothing to remove; it
     * returns false only when the folder is unavailable or deletion fails.
     */
    public static boolean delete(@NonNull String segmentId) {
        File file = createFile(segmentId);

        if (file == null) {
            Log.e(TAG, "delete FS error", segmentId);
            return false;
        }

        if (file.isFile()) {
            if (!file.delete()) {
                Log.e(TAG, "delete FAILED", file);
                return false;
            }
        }

        Log.i(TAG, "delete OK", segmentId);
        return true;
    }

    @Nullable
    public static File getStravaLiveSegmentsFolder() {
        // Null when the file manager cannot provide the folder; every caller here treats that as a
        // file-system error.
        return StdFileManager.get().getInternalFolder("/strava/live_segments/");
    }

    @WorkerThread
    @Nullable
    public static StravaLiveSegment loadOrFetch(@NonNull Context context,
                                                @NonNull String segmentId,
                                                boolean forceFetch) {
        Log.d(TAG, "loadOrFetch", segmentId);
        ThreadChecker.assertWorker();

        // Without forceFetch, any existing file is reused regardless of its age; with forceFetch,
        // the download always replaces the file.
        if (!forceFetch) {
            StravaLiveSegment stravaLiveSegment = load(segmentId);
            if (stravaLiveSegment != null) {
                Log.i(TAG, "loadOrFetch load complete", segmentId);
                return stravaLiveSegment;
            }
        }

        Log.i(TAG, "loadOrFetchSync file not found or forceFetch=" + forceFetch, " fetching", segmentId);
        return fetch(context, segmentId);
    }

    @Nullable
    private static File createFile(@NonNull String segmentId) {
        File file = null;
        File folder = getStravaLiveSegmentsFolder();
        if (folder == null) {
            Log.e(TAG, "createFile FS error");
        } else {
            // The file name is the segment id plus .json, e.g. id "4711" maps to 4711.json in the
            // segments folder.
            file = new File(folder, segmentId + ".json");
        }
        return file;
    }

    @WorkerThread
    @Nullable
    private static StravaLiveSegment fetch(@NonNull final Context context, @NonNull final String segmentId) {
        Log.d(TAG, "fetch");
        ThreadChecker.assertWorker();

        StravaClient strava = new StravaClient(context);
        // Uses the stored token as it is, without refreshing it; a null token fails before any
        // file is touched.
        final String accessToken = strava.getAccessToken();

        if (accessToken == null) {
            Log.e(TAG, "fetch no accessToken");
            return null;
        }

        // An empty id is rejected before the URL and file name are built; otherwise they would
        // target the bare endpoint and a file named only .json.
        if (segmentId.isEmpty()) {
            Log.e(TAG, "fetch segmentId is empty");
            return null;
        }

        final String url = "https://www.strava.com/api/v3/live/segments/" + segmentId;

        File file = createFile(segmentId);
        if (file == null) {
            Log.e(TAG, "fetch FS error");
            return null;
        }

        // The old file is removed before downloading, so a failed download cannot leave stale data
        // for load to pick up later; if removal fails, the fetch stops.
        if (file.isFile()) {
            if (!file.delete()) {
                Log.e(TAG, "fetch delete FAILED", file);
                return null;
            }
        }

        Downloader.DownloadResult result = Downloader.downloadSync(
                url, file, null, new Downloader.DownloadCallback() {
                    @Override
                    protected void onPreConnect(@NonNull HttpURLConnection connection) {
                        // Every request carries the token in the Authorization header as
                        // "access_token" followed by the token.
                        connection.setRequestProperty("Authorization", "access_token " + accessToken);
                    }
                });

        if (!result.success()) {
            Log.w(TAG, "fetch downloadSync", result);
            // A partly written file is deleted so load does not mistake it for a complete segment;
            // the result of this delete is not checked.
            if (file.isFile()) {
                file.delete();
            }
            return null;
        }

        // The new instance has not been decoded yet, so callers must call decodeEffortData or a
        // loop method on it.
        return new StravaLiveSegment(file);
    }

    @Nullable
    private static StravaLiveSegment load(@NonNull String segmentId) {
        Log.d(TAG, "load");
        ThreadChecker.assertWorker();

        File file = createFile(segmentId);
        if (file == null) {
            Log.d(TAG, "load FS error", segmentId);
            return null;
        }
        // Existence is the only check, so a file with unreadable content is still returned and
        // fails only when it is walked.
        if (!file.isFile()) {
            Log.d(TAG, "load file not found", segmentId);
            return null;
        }
        Log.i(TAG, "load file found", file);
        return new StravaLiveSegment(file);
    }

}

/*
 * Represents one FIT-recorded workout as a StdWorkout. It holds the workout, session and lap
 * periods, the name and a sample count, and leaves per-sample data in the file. Instances come
 * only from the static decoders. decodeSyncUseDb first tries period rows cached through
 * StdPeriodDao and otherwise falls back to decodeSync, which runs one StdFitWorkoutDecoder pass.
 * decodeAsync wraps decodeSyncUseDb in a background task and hands the result, possibly null, to a
 * DecodeListener. loop later decodes the file again to stream samples, capped at the stored count.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.DisplayMeasure;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper for workouts recorded as FIT files.
 */
public class StdWorkoutFit implements StdWorkout {

    private static final String TAG = "StdWorkoutFit";

    private final StdPeriod mWorkout;

    private final Array<StdPeriod> mSessions;

    private final Array<StdPeriod> mLaps;

    private String mName;

    /**
     * Upper bound on the samples that loop passes out; it is either counted during a decode pass
     * or derived from the cached workout duration.
     */
    private final int mSampleCount;

    /**
     * Source FIT file, read again on every loop call.
     */
    private final File mFile;

    private StdWorkoutFit(File file, StdPeriod workout, Array<StdPeriod> sessions, Array<StdPeriod> laps, String name, int sampleCount) {
        mFile = file;
        mWorkout = workout;
        mSessions = sessions;
        mLaps = laps;
        mName = name;
        mSampleCount = sampleCount;
    }

    @Override
    public boolean contains(CruxDataType type) {
        // A type counts as present when the whole-workout period has a FIRST value for it, so a
        // null there means the recording never supplied that type.
        return mWorkout.getValue(type, CruxAvgType.FIRST) != null;
    }

    @Override
    public int getWorkoutLapCount() {
        return mLaps.size();
    }

    @Override
    public int getSessionCount() {
        return mSessions.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int getSampleCount() {
        return mSampleCount;
    }

    @Override
    public TimeInstant getStartTime() {
        return TimeInstant.fromMs(getStartTimeMs());
    }

    @Override
    public long getStartTimeMs() {
        return mWorkout.getStartTimeMs();
    }

    @Override
    public StdPeriod getLap(int index) {
        return mLaps.get(index);
    }

    @Override
    public StdPeriod getSession(int index) {
        return mSessions.get(index);
    }

    @Override
    public StdPeriod getWorkout() {
        return mWorkout;
    }

    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mWorkout.getStdWorkoutId();
    }

    @Override
    public int getCruxWorkoutType() {
        return mWorkout.getCruxWorkoutType();
    }

    /**
     * This method decodes the file in the calling thread - DO NOT CALL ON MAIN THREAD.
     */
    @Override
    public boolean loop(final StdSample.Looper stdSampleLooper) {
        // Shared with the anonymous decoder so the callback can latch a stop request: once the
        // looper returns false, no further samples are forwarded.
        final AtomicBoolean keepLoopingRef = new AtomicBoolean(true);

        // The boolean returned is the decoder's decode() result, not whether the looper asked to
        // stop early.
        return new StdFitWorkoutDecoder(mFile) {

            @Override
            protected void onStdSample(int sampleNum, StdSample stdSample) {
                if (!keepLoopingRef.get()) return;

                // Samples beyond mSampleCount are dropped, so a workout restored from the database
                // with a count of 90 forwards at most samples 0 to 89.
                if (sampleNum >= mSampleCount) return;

                boolean keepLooping = stdSampleLooper.onStdSample(sampleNum, stdSample);

                keepLoopingRef.set(keepLooping);
            }

        }.decode();
    }

    public interface DecodeListener {

        void onDecodeComplete(StdWorkoutFit stdWorkoutFit);

    }

    /**
     * Uses the database to memoize completed workouts.
     */
    public static void decodeAsync(final StdFitFile stdFitFile, final StdWorkoutFit.DecodeListener listener) {
        new AsyncTask<Void, Void, StdWorkoutFit>("StdWorkoutFit", "decodeAsync") {

            @Override
            protected StdWorkoutFit onBackground(Void[] voids) {
                return decodeSyncUseDb(stdFitFile);
            }

            @Override
            protected void onComplete(StdWorkoutFit stdWorkoutFit, boolean cancelled) {
                // Also runs with a null result when decoding failed, and runs even when cancelled
                // because the flag is not checked.
                listener.onDecodeComplete(stdWorkoutFit);
            }

        }.start();
    }

    public static StdWorkoutFit decodeSyncUseDb(StdFitFile stdFitFile) {
        // Both the database queries and the fallback file decode block, so this must run on a
        // worker thread.
        ThreadChecker.assertWorker();

        String appToken = stdFitFile.getAppToken();
        int workoutNum = stdFitFile.getWorkoutNum();

        // A non-null row means an earlier pass already stored this workout's periods.
        StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(appToken, workoutNum);

        if (stdPeriodDao != null) {
            Array<StdPeriod> sessions = new Array<>();
            sessions.addAll(StdPeriodDao.querySessions(appToken, workoutNum));
            Array<StdPeriod> laps = new Array<>();
            laps.addAll(StdPeriodDao.queryLaps(appToken, workoutNum));

            int numSessions = sessions.size();
            int numLaps = laps.size();

            // The cache is used only when both lists are non-empty; a workout row without sessions
            // or laps is treated as incomplete, and the file is decoded again.
            if ((numSessions > 0) && (numLaps > 0)) {
                Log.i(TAG, "decodeSync workout found in database, skipping initial summaries loop");

                // TODO Get name??
                String name = "";

                // No sample count is cached, so it is taken as whole seconds of total duration:
                // 90500 ms gives 90, and the int cast drops the fraction.
                int sampleCount = (int) (stdPeriodDao.getTotalDurationMs() / 1000);

                return new StdWorkoutFit(stdFitFile.getFile(), stdPeriodDao, sessions, laps, name, sampleCount);
            } else {
                Log.e(TAG, "decodeSync workout found but no sessions/laps", numSessions, numLaps,
                        "loading periods from file");
                return decodeSync(stdFitFile);
            }
        } else {
            Log.w(TAG, "decodeSync", appToken, workoutNum, "not found loading periods from file");
            return decodeSync(stdFitFile);
        }
    }

    /**
     * This method decodes the file in the calling thread - DO NOT CALL ON MAIN THREAD.
     */
    public static StdWorkoutFit decodeSync(File file) {
        // Null and -1 are the unset markers, so no app token or workout number is applied to the
        // decoder.
        return decodeSync(file, null, -1);
    }

    /**
     * This method decodes the file in the calling thread - DO NOT CALL ON MAIN THREAD.
     */
    public static StdWorkoutFit decodeSync(StdFitFile stdFitFile) {
        return decodeSync(stdFitFile.getFile(), stdFitFile.getAppToken(), stdFitFile.getWorkoutNum());
    }

    /**
     * This method decodes the file in the calling thread - DO NOT CALL ON MAIN THREAD.
     */
    public static StdWorkoutFit decodeSync(File file, String appToken, int workoutNum) {
        Log.i(TAG, "decodeSync", file);

        final AtomicReference<StdPeriod> workoutRef = new AtomicReference<>();
        final Array<StdPeriod> sessionsRef = new Array<>();
        final Array<StdPeriod> lapsRef = new Array<>();
        final AtomicReference<String> nameRef = new AtomicReference<>("");

        // Sample count gathered during the same pass that builds the periods
        final AtomicInteger sampleCountRef = new AtomicInteger();

        Log.i(TAG, "decodeSync starting initial pass to create StdPeriods");

        final StdFitWorkoutDecoder stdFitWorkoutDecoder = new StdFitWorkoutDecoder(file) {

            @Override
            protected void onStdSample(int sampleNum, StdSample stdSample) {
                sampleCountRef.incrementAndGet();
            }

            // Keeps only the workout, sessions, laps and name from the decoder; the remaining
            // arguments are ignored.
            @Override
            protected void onDecodeComplete(StdPeriod workout, List<StdPeriod> sessions, List<StdPeriod> laps,
                                            List<StdPeriod> summaries, String name, int[] workoutApprovedRef,
                                            int[] workoutVisibilityRef, int[] workoutTimestampRef, int sessionCount, int lapCount,
                                            Float tzOffsetHours, DisplayMeasure displayMeasure) {

                workoutRef.set(workout);
                sessionsRef.addAll(sessions);
                lapsRef.addAll(laps);
                nameRef.set(name);
            }

        };

        // The decoder receives an identity only when one is given, which lets decodeSync(File)
        // decode a bare file.
        if (appToken != null) stdFitWorkoutDecoder.setAppToken(appToken);
        if (workoutNum != -1) stdFitWorkoutDecoder.setWorkoutNum(workoutNum);

        boolean isSuccess = stdFitWorkoutDecoder.decode();

        StdPeriod workout = workoutRef.get();
        String name = nameRef.get();

        // Any of these means the pass produced no usable workout, and null is returned. Empty
        // session or lap lists are still accepted here, unlike in decodeSyncUseDb.
        if (!isSuccess || (workout == null) || (name == null)) {
            Log.e(TAG, "decodeSync initial pass FAILED");
            return null;
        }

        Log.i(TAG, "decodeSync initial pass OK");

        return new StdWorkoutFit(file, workout, sessionsRef, lapsRef, name, sampleCountRef.get());
    }
}

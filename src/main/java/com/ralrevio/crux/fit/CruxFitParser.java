/*
 * Opens the file at mPath, feeds it to a FIT SDK Decode, and passes each finished message to
 * dispatch. dispatch wraps records, courses and course points in the crux adapters and hands them
 * to the protected hooks. Timer event messages only update mPaused, which is then stamped on every
 * later record as its active flag. The stepwise reader keeps its decoder and stream in fields
 * between calls, while parseSync keeps them local. Both readers share mPaused and reset it when
 * they start, so only one of them should run on an instance at a time.
 */
package com.ralrevio.crux.fit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgNum;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a FIT file (with the FIT SDK decoder) and hands its messages to the on...Mesg methods,
 * which subclasses override to take what they need: records, courses and course points. Records
 * with a position are also handed to onLocation, with whether the timer was stopped (paused) at
 * that point, as the timer events of the file tell.
 * <p>
 * The file can be read in one go (parseSync, parseAsync) or one message at a time (parseNextSync).
 */
public class CruxFitParser {

    private static final String TAG = "CruxFitParser";

    /**
     * Work done by parseAsync: doInBackground runs on the background thread after the file was
     * read, onComplete on the main thread.
     */
    public interface CruxFitParserCallback {

        void doInBackground();

        /**
         * @param parsed true if the whole file was read
         */
        void onComplete(boolean parsed);
    }

    @NonNull
    private final String mPath;

    /**
     * Tells whether the last timer event read was a stop; it is false at the start of each read,
     * so records before any timer event count as active.
     */
    private boolean mPaused;

    /**
     * Set while reading message by message (parseNextSync).
     */
    @Nullable
    private Decode mStepDecode;

    @Nullable
    private InputStream mStepInput;

    public CruxFitParser(@NonNull String path) {
        mPath = path;
    }

    //==============================================================================================
    // Parsing
    //==============================================================================================

    /**
     * Reads the whole file on the calling thread.
     *
     * @return true if the file was read to its end without error
     */
    public boolean parseSync() {
        // The reset stops a second parse on the same instance from starting paused because of the
        // previous run.
        mPaused = false;
        final Decode decode = new Decode();
        try (InputStream in = new BufferedInputStream(new FileInputStream(mPath))) {
            // Decode.read calls dispatch for every message and returns whether it reached the end
            // of the file; try-with-resources closes the stream on any exit.
            return decode.read(in, this::dispatch);
        } catch (IOException | FitRuntimeException e) {
            Log.e(TAG, "parseSync FAILED", mPath, e);
            return false;
        }
    }

    /**
     * Reads the whole file on a background thread, then calls the callback.
     */
    public void parseAsync(@NonNull final CruxFitParserCallback callback) {
        // The handler is created here but bound to the main looper, so onComplete reaches the main
        // thread whichever thread calls parseAsync.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Thread thread = new Thread(() -> {
            final boolean parsed = parseSync();
            // This runs on the background thread whether or not the parse succeeded, before
            // onComplete is posted.
            callback.doInBackground();
            mainHandler.post(() -> callback.onComplete(parsed));
        }, TAG);
        thread.start();
    }

    /**
     * Reads the file up to and including its next message, which goes to the on...Mesg methods.
     * The first call opens the file.
     *
     * @return false when the file has no more messages (or could not be read); the file is then
     * closed and the next call starts over
     */
    public boolean parseNextSync() {
        try {
            // The file and a fresh decoder are opened lazily, on the first call or after a
            // finished read, and the pause state is cleared at the same time.
            if (mStepDecode == null) {
                mPaused = false;
                mStepDecode = new Decode();
                mStepInput = new BufferedInputStream(new FileInputStream(mPath));
            }
            int b;
            // Bytes go in one at a time so the loop can stop right after a message completes,
            // leaving the rest of the stream for the next call.
            while ((b = mStepInput.read()) >= 0) {
                if (mStepDecode.read((byte) b) == Decode.RETURN.MESG) {
                    dispatch(mStepDecode.getMesg());
                    return true;
                }
            }
        } catch (IOException | FitRuntimeException e) {
            Log.e(TAG, "parseNextSync FAILED", mPath, e);
        }
        // Reached at end of stream or after an error; clearing the fields makes the next call
        // reopen the file from its start.
        closeStep();
        return false;
    }

    private void closeStep() {
        // Close errors are only logged, and the fields are cleared either way.
        if (mStepInput != null) {
            try {
                mStepInput.close();
            } catch (IOException e) {
                Log.e(TAG, "closeStep IOException", e);
            }
        }
        mStepInput = null;
        mStepDecode = null;
    }

    private void dispatch(@Nullable Mesg mesg) {
        if (mesg == null) {
            return;
        }
        switch (mesg.getNum()) {
            case MesgNum.RECORD:
                // The active flag is the inverse of the pause state at this point in the file.
                onRecordMesg(new CruxFitSdkRecordMesg(mesg, !mPaused));
                break;
            case MesgNum.EVENT:
                onEvent(new EventMesg(mesg));
                break;
            case MesgNum.COURSE:
                onCourseMesg(new CruxFitSdkCourseMesg(mesg));
                break;
            case MesgNum.COURSE_POINT:
                onCoursePointMesg(new CruxFitSdkCoursePointMesg(mesg));
                break;
            default:
                break;
        }
    }

    private void onEvent(@NonNull EventMesg eventMesg) {
        // Only timer events that have a type change the pause state; every other event is dropped
        // here and never reaches a hook.
        if (eventMesg.getEvent() != Event.TIMER || eventMesg.getEventType() == null) {
            return;
        }
        final EventType eventType = eventMesg.getEventType();
        // Types other than start and the four stop kinds leave the state as it is.
        if (eventType == EventType.START) {
            mPaused = false;
        } else if (eventType == EventType.STOP || eventType == EventType.STOP_ALL
                || eventType == EventType.STOP_DISABLE || eventType == EventType.STOP_DISABLE_ALL) {
            mPaused = true;
        }
    }

    //==============================================================================================
    // Messages, for subclasses
    //==============================================================================================

    /**
     * A record (one sample of the activity or one point of the course). Records with a position
     * go on to onLocation.
     */
    protected void onRecordMesg(ICruxFitRecordMesg recordMesg) {
        final Integer lat = recordMesg.getPositionLat();
        final Integer lng = recordMesg.getPositionLong();
        // Records that lack either coordinate are skipped; positions are converted from FIT
        // semicircles to degrees.
        if (lat != null && lng != null) {
            onLocation(recordMesg.getTimeMs(), !recordMesg.isActive(), Angle.semi_to_deg(lat),
                    Angle.semi_to_deg(lng));
        }
    }

    /**
     * A position of the activity.
     *
     * @param t_ms     time in ms since 1970, 0 when the record has none
     * @param paused   true if the timer was stopped
     * @param lat_degs latitude in degrees
     * @param lng_degs longitude in degrees
     */
    protected void onLocation(long t_ms, boolean paused, double lat_degs, double lng_degs) {
    }

    protected void onCourseMesg(ICruxFitCourseMesg cruxFitCourseMesg) {
    }

    protected void onCoursePointMesg(ICruxFitCoursePointMesg cruxFitCoursePointMesg) {
    }
}

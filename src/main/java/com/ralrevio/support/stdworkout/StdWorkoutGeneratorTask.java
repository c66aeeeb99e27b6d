/*
 * All the work happens in onBackground, which drives a StdSessionWorkout whose clock is a local
 * variable. It steps from the start time to the end time by the interval; at each step it applies
 * the lap, pause and resume events that are due, feeds deltas and instants for that time, and
 * polls the workout. It then ends the workout at the end time and commits it synchronously, and
 * the subclass receives the result in onComplete. Events must be added before the task runs, since
 * onBackground sorts a copy of them.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generates a test bike workout between two times and saves it like a recorded one (database and
 * FIT file): a ride heading east from the start location with a sample every interval, whose
 * speed, heart rate, power and elevation vary smoothly with time. Laps, pauses and resumes are
 * added at the offsets (ms from the start) given through lap, pause and resume.
 */
public abstract class StdWorkoutGeneratorTask extends StdManager.StdRunnable<StdWorkout> {

    private static final String TAG = "StdWorkoutGeneratorTask";

    private static final double EARTH_RADIUS_M = 6371000.0;

    private enum EventType {
        LAP, PAUSE, RESUME
    }

    /**
     * Ordered by offset only; Collections.sort is stable, so events at the same offset keep the
     * order in which they were added.
     */
    private static final class Event implements Comparable<Event> {
        final long offsetMs;
        final EventType type;

        Event(long offsetMs, EventType type) {
            this.offsetMs = offsetMs;
            this.type = type;
        }

        @Override
        public int compareTo(@NonNull Event other) {
            return Long.compare(offsetMs, other.offsetMs);
        }
    }

    @NonNull
    private final Context mContext;

    @NonNull
    private final StdLocation mStartLocation;

    @NonNull
    private final TimeInstant mStartTime;

    @NonNull
    private final TimeInstant mEndTime;

    private final long mIntervalMs;

    private final List<Event> mEvents = new ArrayList<>();

    protected StdWorkoutGeneratorTask(@NonNull String taskId, @NonNull Context context,
                                      @NonNull StdLocation startLocation, @NonNull TimeInstant startTime,
                                      @NonNull TimeInstant endTime, long intervalMs) {
        super(taskId);
        mContext = context;
        mStartLocation = startLocation;
        mStartTime = startTime;
        mEndTime = endTime;
        // Intervals shorter than one second are raised to 1000 ms, so a 0 or negative interval
        // cannot keep the loop from advancing.
        mIntervalMs = Math.max(1000, intervalMs);
    }

    public StdWorkoutGeneratorTask lap(long offsetMs) {
        mEvents.add(new Event(offsetMs, EventType.LAP));
        return this;
    }

    public StdWorkoutGeneratorTask pause(long offsetMs) {
        mEvents.add(new Event(offsetMs, EventType.PAUSE));
        return this;
    }

    public StdWorkoutGeneratorTask resume(long offsetMs) {
        mEvents.add(new Event(offsetMs, EventType.RESUME));
        return this;
    }

    @Nullable
    @Override
    protected StdWorkout onBackground() {
        final long startTimeMs = mStartTime.asMs();
        final long endTimeMs = mEndTime.asMs();
        // A zero or negative span is rejected before any workout is created.
        if (endTimeMs <= startTimeMs) {
            Log.e(TAG, "onBackground end before start", mStartTime, mEndTime);
            return null;
        }

        final String appToken = StdDeviceIdManager.get().getAppToken();
        final File fitFolder = StdFileManager.get().getFitFolder();
        // A one-element array lets the anonymous provider read a value that the loop changes, so
        // the workout's clock always equals the time being generated.
        final long[] nowMs = {startTimeMs};
        final StdSessionWorkoutTimeProvider timeProvider = new StdSessionWorkoutTimeProvider() {
            @Override
            public long getTimeMs() {
                return nowMs[0];
            }
        };

        final StdSessionWorkout workout = new StdSessionWorkout(
                StdCfgManager.get().getStdSessionWorkoutParent(),
                CloudId.getCurrent(),
                appToken,
                null,
                startTimeMs,
                CruxWorkoutType.BIKING,
                null,
                fitFolder,
                null,
                timeProvider,
                false,
                3,
                StdDeviceIdManager.get().getCruxWahooProductTypeApp());

        final List<Event> events = new ArrayList<>(mEvents);
        Collections.sort(events);
        int nextEvent = 0;

        double distanceM = 0;
        long lastTimeMs = startTimeMs;
        // The first iteration has a zero period and adds no deltas; these values seed the
        // trapezoid averages for the second step.
        double lastSpeedMps = speedMps(0);
        double lastHrHz = heartrateBpm(0) / 60.0;
        double lastPowerW = powerW(0);

        // The end time is included when the span is a whole number of intervals; 0 to 10000 ms
        // every 3000 ms gives steps at 0, 3000, 6000 and 9000.
        for (long timeMs = startTimeMs; timeMs <= endTimeMs; timeMs += mIntervalMs) {
            nowMs[0] = timeMs;
            final long offsetMs = timeMs - startTimeMs;

            // Every event at or before this offset fires before this step's values, so an offset
            // between two steps takes effect at the later one: with a 3000 ms interval, a lap at
            // 4000 ms starts at the 6000 ms step.
            while ((nextEvent < events.size()) && (events.get(nextEvent).offsetMs <= offsetMs)) {
                switch (events.get(nextEvent).type) {
                    case LAP:
                        workout.liveLap();
                        break;
                    case PAUSE:
                        workout.livePause(true);
                        break;
                    case RESUME:
                        workout.liveResume(true);
                        break;
                }
                nextEvent++;
            }

            final double speedMps = speedMps(offsetMs);
            final double hrHz = heartrateBpm(offsetMs) / 60.0;
            final double powerW = powerW(offsetMs);
            final long periodMs = timeMs - lastTimeMs;

            if (periodMs > 0) {
                final double periodSec = periodMs / 1000.0;
                // Trapezoid rule: speeds of 8 and 10 m/s over 5 s add 45 m.
                final double deltaDistanceM = (lastSpeedMps + speedMps) / 2 * periodSec;
                // Only active distance moves the generated position, so the track stands still
                // while paused, but the distance delta is still passed to the workout either way.
                if (workout.isActive()) {
                    distanceM += deltaDistanceM;
                }
                workout.addDelta(0, CruxDataType.DISTANCE, timeMs, periodMs, periodMs, deltaDistanceM);
                // Heart rate is kept in beats per second, so the average times seconds gives
                // beats; likewise, watts times seconds gives work in joules.
                workout.addDelta(0, CruxDataType.HEART_BEATS, timeMs, periodMs, periodMs, (lastHrHz + hrHz) / 2 * periodSec);
                workout.addDelta(0, CruxDataType.WORK, timeMs, periodMs, periodMs, (lastPowerW + powerW) / 2 * periodSec);
            }

            // Heading east: the longitude grows with the distance along the start latitude.
            final double latDeg = mStartLocation.getLatDeg();
            // Metres become radians of longitude on a circle of radius R cos(lat): at 60 degrees
            // latitude that circle is half as large, so 1000 m adds about 0.018 degrees.
            final double lonDeg = mStartLocation.getLonDeg()
                    + Math.toDegrees(distanceM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(latDeg))));

            workout.addInstant(0, CruxDataType.SPEED, timeMs, speedMps);
            workout.addInstant(0, CruxDataType.HEARTRATE, timeMs, hrHz);
            workout.addInstant(0, CruxDataType.POWER_BIKE, timeMs, powerW);
            workout.addInstant(0, CruxDataType.LAT, timeMs, latDeg);
            workout.addInstant(0, CruxDataType.LON, timeMs, lonDeg);
            // The elevation swings by 20 m either way around the start location's, with a period
            // of 2π x 300 s, about 31 minutes.
            workout.addInstant(0, CruxDataType.ELEVATION, timeMs,
                    mStartLocation.getElevationM(0) + 20 * Math.sin(offsetMs / 300000.0));
            // Polled once per step, at that step's time, after all of its deltas and instants are
            // in.
            workout.onPoll(timeMs);

            lastTimeMs = timeMs;
            lastSpeedMps = speedMps;
            lastHrHz = hrHz;
            lastPowerW = powerW;
        }

        // The clock is set to the end time, which the last step may have stopped short of, before
        // the workout is ended.
        nowMs[0] = endTimeMs;
        workout.liveEndWorkout(mContext, true);
        workout.setCommitEnabled(true);
        workout.commitAllSync();

        Log.i(TAG, "onBackground generated", workout.getStdWorkoutId(), (endTimeMs - startTimeMs) / 1000, "s");
        return workout;
    }

    private static double speedMps(long offsetMs) {
        // The speed stays between 6 and 10 m/s, with one cycle every 2π minutes, about 6.3
        // minutes.
        return 8.0 + 2.0 * Math.sin(offsetMs / 60000.0);
    }

    private static double heartrateBpm(long offsetMs) {
        // The heart rate ranges from 120 to 150 bpm, with a period of about 9.4 minutes.
        return 135.0 + 15.0 * Math.sin(offsetMs / 90000.0);
    }

    private static double powerW(long offsetMs) {
        // The power ranges from 150 to 250 W, with a period of about 4.7 minutes.
        return 200.0 + 50.0 * Math.sin(offsetMs / 45000.0);
    }

    @Override
    protected abstract void onComplete(@Nullable StdWorkout stdWorkout);

    @NonNull
    @Override
    public String toString() {
        return TAG + " [" + mStartTime + " - " + mEndTime + " every " + mIntervalMs + " ms, " + mEvents.size() + " events]";
    }
}

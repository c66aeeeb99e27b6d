package com.ralrevio.support.workoutdetail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.Entry;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.support.stdworkout.StdSample;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The points of the line graphs of one session (or of a whole multi-sport workout): for each graph
 * type, its values against the seconds elapsed since the graph's first sample, scaled by the
 * type's value scale factor (so heart rate and cadence are per minute). The power curve holds the
 * best average power against its duration in seconds.
 */
public class StdWorkoutDetailsDataLineGraph {

    private static final String TAG = "StdWorkoutDetailsDataLineGraph";

    private final Map<StdWorkoutDetailsLineGraphType, List<Entry>> mEntries =
            new EnumMap<>(StdWorkoutDetailsLineGraphType.class);

    /** Time of the graph's first sample, the origin of its x axis; -1 before the first. */
    private long mStartTimeMs = -1;

    private int mSwimLapCount;

    private int mPoolLengthType;

    public StdWorkoutDetailsDataLineGraph() {
    }

    /**
     * Adds the sample's values to the graphs of the types it holds.
     *
     * @param activeOnly true to leave out samples taken while paused
     */
    public synchronized void addStdSample(@NonNull StdSample stdSample, boolean activeOnly, @Nullable Context context) {
        if (activeOnly && !stdSample.isActive()) {
            return;
        }
        final float x = elapsedSec(stdSample.getTimeMs());
        for (StdWorkoutDetailsLineGraphType type : StdWorkoutDetailsLineGraphType.VALUES) {
            switch (type) {
                case POWER_CURVE:
                case STROKE_RATE:
                case GEAR:
                    // Filled from onDecodeComplete, addSwimmingData and addGearData
                    continue;
                default:
                    break;
            }
            final Double value = stdSample.getValue(type.getStdDataType());
            if (value != null) {
                add(type, x, (float) (value * type.getValueScaleFactor()));
            }
        }
    }

    /**
     * Adds the front gear in use (its position, counted from 1) to the gear graph; a rear gear
     * status adds nothing.
     */
    public synchronized void addGearData(long timeMs, @NonNull GearSelection.GearStatus gearStatus) {
        if (gearStatus.getGearType() == GearSelection.GearType.FRONT) {
            add(StdWorkoutDetailsLineGraphType.GEAR, elapsedSec(timeMs), gearStatus.getCogIndex() + 1);
        }
    }

    /**
     * Adds a pool length: its stroke rate to the stroke rate graph and its average speed to the
     * speed graph, at the length's start.
     */
    public synchronized void addSwimmingData(long startTimeMs, float strokesPerMin, float avgSpeed) {
        final float x = elapsedSec(startTimeMs);
        add(StdWorkoutDetailsLineGraphType.STROKE_RATE, x, strokesPerMin);
        add(StdWorkoutDetailsLineGraphType.SPEED, x, avgSpeed * StdWorkoutDetailsLineGraphType.SPEED.getValueScaleFactor());
    }

    /**
     * Called once the workout is decoded.
     *
     * @param avgPowerData best average power (W) by duration (s), in rising duration; null when the
     *                     workout has no power
     */
    public synchronized void onDecodeComplete(@Nullable Map<Long, Float> avgPowerData, int swimLapCount, int poolLengthType) {
        mSwimLapCount = swimLapCount;
        mPoolLengthType = poolLengthType;
        mEntries.remove(StdWorkoutDetailsLineGraphType.POWER_CURVE);
        if (avgPowerData != null) {
            for (Map.Entry<Long, Float> entry : avgPowerData.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    add(StdWorkoutDetailsLineGraphType.POWER_CURVE, entry.getKey(), entry.getValue());
                }
            }
        }
        Log.v(TAG, "onDecodeComplete", this);
    }

    private void add(@NonNull StdWorkoutDetailsLineGraphType type, float x, float y) {
        List<Entry> entries = mEntries.get(type);
        if (entries == null) {
            entries = new ArrayList<>();
            mEntries.put(type, entries);
        }
        entries.add(new Entry(x, y));
    }

    private float elapsedSec(long timeMs) {
        if (mStartTimeMs < 0) {
            mStartTimeMs = timeMs;
        }
        return (timeMs - mStartTimeMs) / 1000f;
    }

    @NonNull
    @Override
    public synchronized String toString() {
        final Map<StdWorkoutDetailsLineGraphType, Integer> sizes = new EnumMap<>(StdWorkoutDetailsLineGraphType.class);
        for (Map.Entry<StdWorkoutDetailsLineGraphType, List<Entry>> entry : mEntries.entrySet()) {
            sizes.put(entry.getKey(), entry.getValue().size());
        }
        return "StdWorkoutDetailsDataLineGraph [" + sizes + " swimLaps=" + mSwimLapCount
                + " poolLengthType=" + mPoolLengthType + "]";
    }
}

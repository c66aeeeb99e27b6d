/*
 * Generates synthetic workouts for testing, driven by broadcast intents that the manager listens
 * for between onStart and onStop. Each request builds one or more MyStdWorkoutGeneratorTask
 * objects. Each task describes a time window, a sample interval and lap, pause and resume offsets.
 * The tasks are appended to mQueue and the head is posted. Tasks run one at a time: a finishing
 * task removes itself from the head and posts the next, and new requests are refused while
 * anything is queued. A separate action recreates the StdPeriodDao table.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.List;

public class StdWorkoutGenerator extends StdManager {

    private static final String TAG = "StdWorkoutGenerator";

    /**
     * One minute in milliseconds, used to express lap, pause and resume offsets.
     */
    private static final long MIN = 60 * 1000;

    public StdWorkoutGenerator(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        mTestReceiver.start(getContext());
    }

    @Override
    public void onStop() {
        mTestReceiver.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Pending tasks in run order, with index 0 being the task in progress. A non-empty queue also
     * serves as the busy flag checked in onReceive.
     */
    private final Array<MyStdWorkoutGeneratorTask> mQueue = new Array<>();

    private class MyStdWorkoutGeneratorTask extends StdWorkoutGeneratorTask {

        MyStdWorkoutGeneratorTask(StdLocation mLoginStdLocation, TimeInstant mStartTime, TimeInstant mEndTime, long mDurationMs) {
            super(TAG, StdWorkoutGenerator.this.getContext(), mLoginStdLocation, mStartTime, mEndTime, mDurationMs);
        }

        @Override
        protected void onComplete(StdWorkout stdWorkout) {
            Log.v(TAG, "<< StdWorkoutGeneratorTask onComplete", stdWorkout);

            // The finished task is always the head, because only the head is ever posted, so
            // removing index 0 drops exactly this task.
            mQueue.remove(0);

            // A null result means the queue is empty, which ends the chain and lets onReceive
            // accept requests again.
            MyStdWorkoutGeneratorTask stdWorkoutGeneratorTask = mQueue.getFirst();

            if (stdWorkoutGeneratorTask != null) {
                Log.v(TAG, "onComplete starting", stdWorkoutGeneratorTask);
                StdWorkoutGenerator.this.post(stdWorkoutGeneratorTask);
            }
        }

    }

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.stdworkout.StdWorkoutGenerator.";

        static final String WO = PREFIX + "WO";

        static final String WO1 = PREFIX + "WO1";

        static final String WO3 = PREFIX + "WO3";

        static final String CLR = PREFIX + "CLR";

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(WO);
            intentFilter.addAction(WO1);
            intentFilter.addAction(WO3);
            intentFilter.addAction(CLR);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            // Overlapping requests are rejected so the head-of-queue bookkeeping in onComplete
            // stays consistent.
            if (mQueue.isNotEmpty()) {
                Log.e(TAG, "onReceive already in progress");
                return;
            }

            // Every generated workout uses this same fixed location, stamped with the current
            // time.
            StdLocation stdLocation = StdLocation.fromLatLon(TimeInstant.nowMs(), -27, 153);

            TimeInstant endTime, startTime;
            MyStdWorkoutGeneratorTask stdWorkoutGeneratorTask;

            switch (action) {
                case WO1: {
                    endTime = TimeInstant.now();
                    startTime = endTime.subtract(TimePeriod.fromMinutes(15));
                    stdWorkoutGeneratorTask = new MyStdWorkoutGeneratorTask(stdLocation, startTime, endTime, 2000);
                    // Offsets count from the start of this 15-minute window: laps at 60000, 120000
                    // and 180000 ms, a pause at 360000, a resume at 660000 and a last lap at
                    // 720000.
                    stdWorkoutGeneratorTask.lap(1 * MIN).lap(2 * MIN).lap(3 * MIN).pause(6 * MIN).resume(11 * MIN).lap(12 * MIN);
                    mQueue.add(stdWorkoutGeneratorTask);
                    post(mQueue.getFirst());
                    break;
                }

                // Queues three 15-minute workouts ending two days ago, one day ago and now. Only
                // the first is posted here, and onComplete chains the other two in that order.
                case WO3: {
                    endTime = TimeInstant.now().subtract(TimePeriod.fromDays(2));
                    startTime = endTime.subtract(TimePeriod.fromMinutes(15));
                    stdWorkoutGeneratorTask = new MyStdWorkoutGeneratorTask(stdLocation, startTime, endTime, 2000);
                    mQueue.add(stdWorkoutGeneratorTask);

                    endTime = TimeInstant.now().subtract(TimePeriod.fromDays(1));
                    startTime = endTime.subtract(TimePeriod.fromMinutes(15));
                    stdWorkoutGeneratorTask = new MyStdWorkoutGeneratorTask(stdLocation, startTime, endTime, 2000);
                    stdWorkoutGeneratorTask.lap(4 * MIN).lap(8 * MIN);
                    mQueue.add(stdWorkoutGeneratorTask);

                    endTime = TimeInstant.now();
                    startTime = endTime.subtract(TimePeriod.fromMinutes(15));
                    stdWorkoutGeneratorTask = new MyStdWorkoutGeneratorTask(stdLocation, startTime, endTime, 2000);
                    stdWorkoutGeneratorTask.pause(4 * MIN).resume(8 * MIN);
                    mQueue.add(stdWorkoutGeneratorTask);

                    post(mQueue.getFirst());
                    break;
                }

                case WO: {
                    // The defaults give a 900 s workout sampled every 2 s, so deltaMs is 2000, the
                    // same as in the fixed cases.
                    int workoutSec = intent.getIntExtra("durationSec", 15 * 60);
                    int intervalSec = intent.getIntExtra("deltaSec", 2);
                    List<Integer> laps = extractSecondsArray(intent, "lapSecs");
                    List<Integer> pauses = extractSecondsArray(intent, "pauseSecs");
                    List<Integer> resumes = extractSecondsArray(intent, "resumeSecs");

                    long deltaMs = intervalSec * 1000;

                    endTime = TimeInstant.now();
                    startTime = endTime.subtract(TimePeriod.fromSeconds(workoutSec));
                    stdWorkoutGeneratorTask = new MyStdWorkoutGeneratorTask(stdLocation, startTime, endTime, deltaMs);

                    // Seconds become millisecond offsets. All laps are added before any pauses and
                    // resumes, whatever order their times fall in.
                    for (Integer sec : laps) stdWorkoutGeneratorTask.lap(sec * 1000);
                    for (Integer sec : pauses) stdWorkoutGeneratorTask.pause(sec * 1000);
                    for (Integer sec : resumes) stdWorkoutGeneratorTask.resume(sec * 1000);

                    mQueue.add(stdWorkoutGeneratorTask);
                    post(mQueue.getFirst());
                    break;
                }

                // Drops the table that decodeSyncUseDb queries for cached periods. Nothing is
                // queued, so the busy check is unaffected.
                case CLR: {
                    StdDatabase db = StdDatabaseManager.db();
                    Log.w(TAG, "onReceive clearing table StdPeriodDao");
                    db.recreateTable(StdPeriodDao.class);
                    break;
                }
            }
        }

        // Parses a comma-separated extra such as " 60, 120 ,x" into [60, 120]. Each item is
        // trimmed, and items that fail to parse are logged and skipped. A missing or empty extra
        // gives an empty list.
        private List<Integer> extractSecondsArray(Intent intent, String key) {
            List<Integer> result = new ArrayList<>();

            String valuesStr = intent.getStringExtra(key);

            if ((valuesStr == null) || TextUtils.isEmpty(valuesStr)) return result;

            String[] split = valuesStr.trim().split(",");

            for (String item : split) {
                try {
                    result.add(Integer.parseInt(item.trim()));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "extractSecondsArray NumberFormatException", e);
                }
            }

            return result;
        }

    };

}

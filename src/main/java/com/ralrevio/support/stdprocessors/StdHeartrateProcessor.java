/*
 * Turns a Heartrate capability's samples into workout values. On construction and on every poll it
 * reads the capability's latest snapshot, and only a strictly newer one is passed to the rate base
 * class as beats per second. The processed rate is published as HEARTRATE and also fed to a
 * calorie helper, whose output is published as both CALORIE_RATE and CALORIE_RATE_HR. getValue
 * derives zone indices, percent of maximum heart rate and calorie rate on demand and leaves other
 * types to the base class. RR intervals are forwarded as HRV FIT messages when the app profile is
 * beta-plus.
 */
package com.ralrevio.support.stdprocessors;

import com.garmin.fit.Mesg;
import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.CalorieHelper;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.connector.capabilities.Heartrate;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdCalorieHelper;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.Arrays;

/**
 * Consumes Capability Data from a Heartrate Sensor.
 * <p>
 * Provides a StdValue Known or Waiting based on CruxDefn
 */
public class StdHeartrateProcessor extends StdRateProcessor {

    private static final String TAG = "StdHeartrateProcessor";

    private final Heartrate mCap;

    /**
     * Rebuilt from the user profile by checkCreateCalorieHelper; null only until the constructor's
     * first call.
     */
    private StdCalorieHelper mStdCalorieHelper;

    /**
     * Last snapshot passed on, kept only so checkNewRateData can compare timestamps.
     */
    private Heartrate.Data mData;

    public StdHeartrateProcessor(StdRateProcessor.Parent parent, Heartrate hr) {
        super(parent);
        mCap = hr;
        mCap.addListener(mHeartrateListener);
        checkCreateCalorieHelper(false);
        checkNewRateData();
    }

    public Double getHeartrateBpm() {
        return getRateEventsPerMin();
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType cdt = defn.getCruxDataType();

        switch (cdt) {
            case BB_ZONE:
                Integer bbZone = getZoneIndex(StdCfgManager.get().getUserBbZoneDefs());
                if (bbZone == null) {
                    return StdValue.Waiting(defn);
                } else {
                    return StdValue.Known(defn, TimeInstant.nowMs(), bbZone);
                }
            case HEARTRATE_ZONE:
                Integer hrZone = getZoneIndex(StdCfgManager.get().getUserHrZoneDefs());
                if (hrZone == null) {
                    return StdValue.Waiting(defn);
                } else {
                    return StdValue.Known(defn, TimeInstant.nowMs(), hrZone);
                }
            case HEARTRATE_PERC:
                // The HEARTRATE value is scaled by 60 below to give beats per minute, matching the
                // per-second rate that checkNewRateData feeds in: with 2.5 per second and a
                // maximum of 200, 150 / 200 gives 75 percent.
                StdValue bpmValue = getValue(CruxDefn.HEARTRATE);
                if (bpmValue == null) return null;
                if (!bpmValue.isKnown()) return StdValue.Waiting(defn);
                Double bpm = bpmValue.getValue();
                {
                    int userHrMax = StdCfgManager.get().getUserHrMax();
                    double hrPerMin = bpm * 60.0;
                    double percentange = hrPerMin * 100 / userHrMax;
                    return StdValue.Known(defn, bpmValue.getTimeMs(), percentange);
                }

            case CALORIE_RATE:
            case CALORIE_RATE_HR:
                StdValue heartrateValue = getValue(CruxDefn.HEARTRATE);
                if (heartrateValue == null) return null;
                if (!heartrateValue.isKnown()) return StdValue.Waiting(defn);
                Double hrBpm = heartrateValue.getValue();
                // The per-second value is scaled to per minute for the formula, and the
                // kcal-per-minute result is divided back to per second: 80 kcal/min becomes about
                // 1.33 kcal/s.
                double kcalPerMin = CalorieHelper.calcFoodCalPerMinFromHeartrateBpm(hrBpm * 60, StdCfgManager.get());
                double kcalPerSec = kcalPerMin / 60.0;
                return StdValue.Known(defn, heartrateValue.getTimeMs(), kcalPerSec);

            default:
                break;
        }

        return super.getValue(defn);
    }

    @Override
    public void onCfgChanged(StdCfgType cfgType) {
        switch (cfgType) {
            case DOB:
            case GENDER:
            case WEIGHT_HG:
            case HEIGHT_CM:
            case LIFESTYLE:
            case HR_MAX:
                // These profile fields feed the calorie formula; during a workout the existing
                // helper is kept, and other config types are ignored.
                checkCreateCalorieHelper(false);
                break;
        }
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        checkNewRateData();
    }

    @Override
    public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event) {
        switch (event) {
            case START:
                // Forcing a new helper at workout start drops any helper built for an earlier
                // session.
                checkCreateCalorieHelper(true);
                break;
        }
    }

    @Override
    protected Exp createExpSmoother() {
        // The smoothing factor for the rate series is fixed here; a subclass that needs other
        // smoothing overrides this method.
        return new Exp(0.75);
    }

    @Override
    protected void onProcessedRateData(long timeMs, long accumulatedHeartbeats, long accumulationPeriodMs,
            float rateEventsPerSec, float smoothedRateEventsPerSec) {
        checkNotifyRateData(CruxDataType.HEARTRATE, timeMs, accumulatedHeartbeats, accumulationPeriodMs, rateEventsPerSec, smoothedRateEventsPerSec);

        if (mStdCalorieHelper != null) {
            // Feed the calorie helper with heartrate
            int sensorId = getParent().getSensorId();
            // Raw, unsmoothed rate, converted from per second to per minute before it reaches the
            // calorie helper.
            double hrBpm = rateEventsPerSec * 60.0F;
            mStdCalorieHelper.addHeartrate(sensorId, timeMs, hrBpm);
        }
    }

    @Override
    protected boolean supportsRateType(CruxDataType cruxDataType) {
        return cruxDataType == CruxDataType.HEARTRATE;
    }

    /**
     * Create the StdCalorieHelper, unless one already exists and a workout is in progress.
     */
    private void checkCreateCalorieHelper(boolean force) {
        if (force) {
            mStdCalorieHelper = null;
        }

        final Boolean workoutInProgress = StdSessionManager.get().getWorkoutState();

        // A new helper is built when none exists or the workout state is false or unknown; while a
        // workout runs, the current helper is kept.
        if (mStdCalorieHelper == null || workoutInProgress == null || !workoutInProgress) {
            StdCfgManager stdCfgManager = StdCfgManager.get();

            int hrMax = stdCfgManager.getUserHrMax();
            int age = stdCfgManager.getUserAgeYears();
            Distance height = stdCfgManager.getUserHeight();
            Weight weight = stdCfgManager.getUserWeight();
            int lifestyle = stdCfgManager.getUserLifestyle();
            int gender = stdCfgManager.getUserGenderType();

            mStdCalorieHelper = new StdCalorieHelper(gender, weight, age, hrMax, height, lifestyle) {
                @Override
                protected void onCalorieData(int sensorId, long timeMs, double watts, long durationMs,
                        double kjSinceStart) {
                    // The duration is passed in both the accumulated-count and period slots, with
                    // watts and kilojoules since start in the two rate slots; both calorie types
                    // get identical data.
                    checkNotifyRateData(CruxDataType.CALORIE_RATE, timeMs, durationMs, durationMs, watts, kjSinceStart);
                    // Handled the same CALORIE_RATE & CALORIE_RATE_HR
                    checkNotifyRateData(CruxDataType.CALORIE_RATE_HR, timeMs, durationMs, durationMs, watts, kjSinceStart);
                }
            };
        }
    }

    private final Heartrate.Listener mHeartrateListener = new Heartrate.Listener() {
        @Override
        public void onHeartrateDataReset() {
        }

        // Heart rate samples are read by polling in checkNewRateData, not from this callback.
        @Override
        public void onHeartrateData(Heartrate.Data data) {

        }

        @Override
        public void onRrIntervalData(int[] intervals) {
            if (CruxAppProfileType.isBetaPlus(StdCfgManager.get().getAppProfile(null))) {
                for (int interval : intervals) {
                    // Each interval is wrapped in its own single-element message, so n intervals
                    // give n FIT messages.
                    StdSensorManager.get().notifyStdFitMesg(new HrvFitMesg(new int[] { interval }));
                }
            }
        }

    };


    private void checkNewRateData() {
        Heartrate.Data data = mCap.getHeartrateData();
        if (data == null) return;
        // Check we have new data
        if (mData == null || data.getTimeMs() > mData.getTimeMs()) {
            // Process all the new data
            double rate = data.getHeartrateBpm() / 60.0;
            onRawRateData(data.getTimeMs(), rate, data.getAccumulatedBeats(), data.getAccumulationPeriod().asMs());
            mData = data;
        }
    }

    private Integer getZoneIndex(ZoneTracker.ZoneDef[] zoneDefs) {
        Double bpm = getHeartrateBpm();
        if (bpm == null) return null;

        // Returns the first zone whose definition contains the rate; a rate in no zone maps to the
        // last index, so with five zones it gives 4, and an empty array gives -1.
        for (int i = 0; i < zoneDefs.length; i++) {
            ZoneTracker.ZoneDef zoneDef = zoneDefs[i];
            if (zoneDef.isInZone(bpm)) return i;
        }
        return zoneDefs.length - 1;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Encodes RR intervals as an HRV FIT message.
     */
    private static class HrvFitMesg implements StdFitUtils.StdFitMesg {
        int[] rrIntervals;

        HrvFitMesg(int[] rrIntervals) {
            this.rrIntervals = rrIntervals;
        }

        @Override
        public Mesg getMesg() {
            // Encoding is deferred until the message is requested, so the object holds only the
            // raw intervals until then.
            return StdFitUtils.encodeHrvMesgFromRrIntervals(rrIntervals);
        }

        @Override
        public String toString() {
            return "RrIntervalsFitMesg " + Arrays.toString(rrIntervals);
        }

    }

}

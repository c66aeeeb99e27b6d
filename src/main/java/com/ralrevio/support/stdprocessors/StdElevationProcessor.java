/*
 * Turns elevation samples into elevation, grade and vertical speed values. addElevData smooths
 * each sample, stores it and passes it with its time delta to the subclass's checkAddElevation.
 * onPoll feeds the latest smoothed elevation and current speed to the ascent processor, stores the
 * resulting grade and vertical speed, and then calls the subclass's onProcessedGrade and
 * onProcessedAscentDescentData. getValue serves the stored values, and session start and stop or a
 * disconnect turn CSV logging on and off.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorAscent;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

public abstract class StdElevationProcessor extends StdProcessor {

    /**
     * Speed is read from the app-wide values through StdApp, not from this sensor.
     */
    private static final CruxDefn SPEED_DEFN = CruxDefn.current(CruxDataType.SPEED);

    /**
     * Pairs an instant definition with its latest value, which stays null until first computed.
     */
    private static class DefnVal {

        final CruxDefn defn;

        StdValue.Known val;

        DefnVal(CruxDataType type) {
            defn = CruxDefn.instant(type);
        }

        public CruxDataType getStdDataType() {
            return defn.getCruxDataType();
        }

    }

    private final DefnVal mElev;

    private final DefnVal mGrade;

    private final DefnVal mVertSpd;

    private final Exp mElevM_Smoother = Exp.createStd();

    private final CruxDerivedDataProcessorAscent mCruxDerivedDataProcessorAscent = new CruxDerivedDataProcessorAscent();

    /**
     * Long.MIN_VALUE marks that no sample has arrived yet.
     */
    private long mLastElevTimeMs = Long.MIN_VALUE;

    public StdElevationProcessor(StdProcessor.Parent parent, CruxDataType elevType, CruxDataType gradeType,
            CruxDataType vertSpdType) {

        super(parent);

        mElev = new DefnVal(elevType);
        mGrade = new DefnVal(gradeType);
        mVertSpd = new DefnVal(vertSpdType);

    }

    /**
     * Smooths new elevation data and passes it to checkAddElevation.
     * @param elevTimeMs
     * @param elevM
     */
    public final void addElevData(long elevTimeMs, double elevM) {
        // The smoother keeps state across calls, so the stored and forwarded elevation is the
        // smoothed value, not the raw one.
        elevM = mElevM_Smoother.add(elevM); // smooth elev data

        mElev.val = StdValue.Known(mElev.defn, elevTimeMs, elevM);

        // The first sample gets a delta of 0. For samples at 1000 and 1250 ms, the deltas are 0
        // and then 250.
        if (mLastElevTimeMs == Long.MIN_VALUE) {
            mLastElevTimeMs = elevTimeMs;
        }

        long deltaMs = elevTimeMs - mLastElevTimeMs;

        mLastElevTimeMs = elevTimeMs;

        checkAddElevation(elevTimeMs, deltaMs, elevM);
    }

    /**
     * Process new elevation data.
     * 
     * @param timeMs
     * @param deltaMs
     * @param elevM - smoothed
     */
    protected abstract void checkAddElevation(long timeMs, long deltaMs, double elevM);

    /**
     * Notify of a fixed delta in elevation data processed.
     * @param timeMs
     * @param deltaMs
     * @param deltaAscentM
     * @param deltaDescentM
     */
    protected abstract void onProcessedAscentDescentData(long timeMs, long deltaMs,
            double deltaAscentM, double deltaDescentM);

    /**
     * Notify of fixed grade data processed.
     * @param timeMs
     * @param gradeDeg
     */
    protected abstract void onProcessedGrade(long timeMs, double gradeDeg);

    /**
     * Return elevation/grade/vert speed, waiting while not yet known, null for other data types.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType dataType = defn.getCruxDataType();

        // Matches either the generic type or the specific type passed to the constructor, and
        // reports Waiting until a value exists.
        if (dataType == CruxDataType.ELEVATION || dataType == mElev.getStdDataType()) {
            if (mElev.val != null)
                return mElev.val;
            return StdValue.Waiting(defn);

        } else if (dataType == CruxDataType.GRADE || dataType == mGrade.getStdDataType()) {
            if (mGrade.val != null)
                return mGrade.val;
            return StdValue.Waiting(defn);

        } else if (dataType == CruxDataType.VERT_SPEED || dataType == mVertSpd.getStdDataType()) {
            if (mVertSpd.val != null)
                return mVertSpd.val;
            return StdValue.Waiting(defn);

        } else {
            return null; // not a elevation metric
        }
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState scs) {
        super.onConnectionStateChanged(scs);

        if (!scs.isConnected()) {
            // Stops logging on disconnect so the CSV ends even if no STOP event arrives.
            mCruxDerivedDataProcessorAscent.stopCsvLogging();
        }
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);

        // Grade and vertical speed are recomputed on each poll rather than on each elevation
        // sample.
        calcGradeClimbVertSpeed();
    }

    @Override
    public void onSessionEvent(StdWorkoutId id, StdSessionManager.Event event) {
        switch (event) {
            case START:
                // Logging is enabled only when the named config file exists. The file name
                // includes the elevation data type, so different elevation types log to separate
                // files.
                if (StdFileManager.isSdCfgFileExists("cfg_CruxProcessorElevation_LogToCsv")) {
                    File csvFile = StdFileManager.get().getLogFile("CruxProcessorElevation_"
                            + mElev.defn.getCruxDataType() + ".csv", true);
                    if (csvFile != null) {
                        mCruxDerivedDataProcessorAscent.startCsvLogging(csvFile);
                    }
                }
                break;
            case STOP:
                mCruxDerivedDataProcessorAscent.stopCsvLogging();
                break;
            default:
                break;
        }
    }

    private boolean calcGradeClimbVertSpeed() {
        if (mElev.val == null) {
            return false;
        }

        StdValue.Known knownSpeedValue = StdApp.getValue(SPEED_DEFN).asKnown(false);
        // Nothing is computed until a known speed is available.
        if (knownSpeedValue == null) {
            return false;
        }

        // Stored values are stamped with TimeInstant.nowMs, while the ascent processor is fed
        // TimePeriod.upTimeMs.
        long nowMs = TimeInstant.nowMs();

        double speedMps = knownSpeedValue.getValue();

        CruxDerivedDataProcessorAscent.CruxDerivedDataProcessorAscentResult cddpaResult = mCruxDerivedDataProcessorAscent
                .calculate(TimePeriod.upTimeMs(), mElev.val.getValue(), speedMps);

        // A null result keeps the previous grade and vertical speed values.
        if (cddpaResult == null) {
            return false;
        }

        mGrade.val = StdValue.Known(mGrade.defn, nowMs, cddpaResult.getGradeDeg());

        mVertSpd.val = StdValue.Known(mVertSpd.defn, nowMs, cddpaResult.getVertSpeedMps());

        // The callbacks run after the values are stored, so a subclass reading getValue inside
        // them sees the new grade and vertical speed.
        onProcessedGrade(nowMs, cddpaResult.getGradeDeg());

        onProcessedAscentDescentData(nowMs, cddpaResult.getDeltaMs(),
                cddpaResult.getDeltaAscentM(), cddpaResult.getDeltaDescentM());

        return true;
    }

}

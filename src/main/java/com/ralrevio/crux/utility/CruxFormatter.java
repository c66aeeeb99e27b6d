/*
 * Turns a CruxDefn and a value state into display text by flattening the definition into integer
 * codes and passing them, with the current time and the user's unit preferences, to nativeFormat.
 * Each public entry point picks one CruxValueState and either supplies or omits a value and a
 * time, and all of them go through the private format method.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.datatypes.CruxValueState;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdValue;

public class CruxFormatter implements StdValue.IStdValueFormatter {

    static {
        CruxObject.checkLoadCrux();
    }

    @Override
    public String getFreshValueString(CruxDefn cruxDefn, double dVal) {
        // Fresh values carry the current time as their value time. A stale value passes no time,
        // and the other states below pass no time and no value.
        final long timeMs = TimeInstant.nowMs();
        return format(cruxDefn, CruxValueState.KNOWN, timeMs, dVal);
    }

    @Override
    public String getStaleValueString(CruxDefn cruxDefn, double dVal) {
        return format(cruxDefn, CruxValueState.KNOWN, null, dVal);
    }

    @Override
    public String getNoWorkoutValueString(CruxDefn cruxDefn) {
        return format(cruxDefn, CruxValueState.NO_WORKOUT, null, null);
    }

    @Override
    public String getNotSourcedValueString(CruxDefn cruxDefn) {
        return format(cruxDefn, CruxValueState.NOT_SOURCED, null, null);
    }

    @Override
    public String getWaitingValueString(CruxDefn cruxDefn) {
        return format(cruxDefn, CruxValueState.WAITING, null, null);
    }
    
    /**
     * The three unit checks are read from StdCfgManager on every format call, so a changed
     * preference shows up in the next string without building a new formatter.
     */
    private boolean isMetric_Elevation() {
        return StdCfgManager.get().isUserMetric_Elevation();
    }


    private boolean isMetric_SpeedDistance() {
        return StdCfgManager.get().isUserMetric_SpeedDistance();
    }


    private boolean isMetric_Temperature() {
        return StdCfgManager.get().isUserMetric_Temperature();
    }
    
    /**
     * Absent parts become sentinels: with no average type and no period, avgCode, period_int and
     * index_int are each -1, a null value is sent as 0.0 and a null time as 0, so a stale value
     * arrives as KNOWN with value_timeMs 0.
     */
    private String format(CruxDefn cruxDefn, CruxValueState state, Long timeMs, Double dVal) {
        // The clock is read again here even for fresh values, so nowMs and value_timeMs can differ
        // slightly.
        final long nowMs = TimeInstant.nowMs();

        final int type_int = cruxDefn.getCruxDataType().getCode();
        final int avgCode = cruxDefn.getCruxAvgType() == null ? -1 : cruxDefn.getCruxAvgType().getCode();
        final CruxPeriodDefn periodDefn = cruxDefn.getStdPeriodDefn();
        final int period_int = periodDefn == null ? -1 : periodDefn.getStdPeriodType().getCode();
        final int index_int = periodDefn == null ? -1 : periodDefn.getIndexCode();
        final int state_int = state.getCode();
        final double value = dVal == null ? 0.0 : dVal;
        final long value_timeMs = timeMs == null ? 0 : timeMs;

        final boolean metric_elevation = isMetric_Elevation();
        final boolean metric_speed_distance = isMetric_SpeedDistance();
        final boolean metric_temperature = isMetric_Temperature();
        return nativeFormat(type_int, avgCode, period_int, index_int, nowMs, state_int, value_timeMs, value, metric_elevation, metric_speed_distance, metric_temperature);
    }

    private native String nativeFormat(int type_int, int avgType_int, int period_int, int index_int, long nowMs, int state_int, long timeMs, double value, boolean metric_elevation,  boolean metric_speed_distance, boolean metric_temperature);
}

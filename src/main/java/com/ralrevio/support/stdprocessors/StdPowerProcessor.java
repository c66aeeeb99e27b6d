/*
 * Extends the rate processor with power values: instantaneous watts, watts per kilogram, zone
 * index, moving averages and calorie rate. Each interval processed by the base class adds its work
 * to an accumulated-work averaging set. The interval is then forwarded as POWER, CALORIE_RATE and
 * CALORIE_RATE_PWR data, and the two calorie types carry the same converted numbers. getValue
 * answers the power types here and passes the rest to StdRateProcessor, and a session START clears
 * the averages.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.EnergyConverter;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public abstract class StdPowerProcessor extends StdRateProcessor {

    private final MovAvgSet mMovAvgSet_AccumWork = StdMovAvgSet.fromCruxDataTypes(StdPowerMovAvgSet.POWER_MAS);

    /**
     * Default constructor
     */
    public StdPowerProcessor(StdRateProcessor.Parent parent) {
        super(parent);
    }

    public Double getPowerMA(CruxDataType cruxDataType) {
        // -1 is the fallback for a window with no value. It is compared exactly, so only that
        // value becomes null.
        double avgW = mMovAvgSet_AccumWork.get(CruxAvgType.ACCUM_OVER_TIME, cruxDataType.getMaPeriodMs(), -1);
        return (avgW == -1) ? null : Double.valueOf(avgW);
    }

    public Double getPowerToWeight() {
        Double pwrW = getPowerWatts();
        if (pwrW == null) return null;
        double weightKg = StdCfgManager.get().getUserWeightKg();
        // For example, 300 W with a weight of 75 kg gives 300 / 75 = 4.0 W/kg.
        return pwrW / weightKg;
    }

    public Double getPowerWatts() {
        // Watts are taken as the base class rate value itself, with no conversion.
        return getRateEventsPerSec();
    }

    public Double getPowerZoneIndex() {
        Double pwrW = getPowerWatts();
        if (pwrW == null) return null;
        // Zones are checked in order and the first match wins. When no zone contains the power,
        // -1.0 is returned rather than null.
        double zoneIndexW = -1;
        ZoneTracker.ZoneDef[] cruxZoneDefs = StdCfgManager.get().getUserPwrZoneDefs();
        for (int i = 0; i < cruxZoneDefs.length; i++) {
            if (cruxZoneDefs[i].isInZone(pwrW)) {
                zoneIndexW = i;
                break;
            }
        }
        return zoneIndexW;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cdt = cruxDefn.getCruxDataType();

        switch (cdt) {
            case PWR_ZONE:
                return createStdValue(cruxDefn, getPowerZoneIndex());

            case POWER_TO_WEIGHT:
                return createStdValue(cruxDefn, getPowerToWeight());


            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
                // Moving averages
                return createStdValue(cruxDefn, getPowerMA(cdt));

            case CALORIE_RATE:
            case CALORIE_RATE_PWR:
                // Both calorie types read the same rate converted with mechJoules_to_Cal, and both
                // give null while no rate is known.
                Double eventsPerSec = getRateEventsPerSec();
                return createStdValue(cruxDefn, (eventsPerSec != null)
                        ? Double.valueOf(EnergyConverter.mechJoules_to_Cal(eventsPerSec)) : null);

            default:
                return super.getValue(cruxDefn);
        }
    }

    @Override
    public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event) {
        // Only START resets the windows; every other event leaves them as they are.
        switch (event) {
            case START:
                mMovAvgSet_AccumWork.reset();
                break;
        }
    }

    @Override
    protected void onProcessedRateData(long fromTimeMs,
                                       long toTimeMs,
                                       long deltaTimeMs,
                                       float pwrW,
                                       float deltaWorkJ) {
        // Work is added first, so getPowerMA already includes this interval when the notifications
        // below run.
        mMovAvgSet_AccumWork.add_Dt_Dy(deltaTimeMs, deltaWorkJ);

        checkNotifyRateData(CruxDataType.POWER, fromTimeMs, toTimeMs, deltaTimeMs, pwrW, deltaWorkJ);

        // One converted pair is computed and sent for both calorie types.
        double calRatekCal = EnergyConverter.mechJoules_to_Cal(pwrW);
        double deltaWorkCal = EnergyConverter.mechJoules_to_Cal(deltaWorkJ);
        checkNotifyRateData(CruxDataType.CALORIE_RATE, fromTimeMs, toTimeMs, deltaTimeMs, calRatekCal, deltaWorkCal);
        checkNotifyRateData(CruxDataType.CALORIE_RATE_PWR, fromTimeMs, toTimeMs, deltaTimeMs, calRatekCal, deltaWorkCal);
    }
}

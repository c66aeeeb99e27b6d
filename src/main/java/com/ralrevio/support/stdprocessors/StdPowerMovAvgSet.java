/*
 * Keeps rolling averages of power, left/right balance and torque over fixed windows, and answers
 * value queries for them. onCruxInstantData and onCruxDeltaData feed the averaging sets, getValue
 * routes each requested data type to one of four readers, and reset clears all three sets. All
 * mutable state sits in one MustLock instance, and the methods that read or write it synchronize
 * on it, so data can be fed and queried from different threads. Power averages are built from
 * accumulated WORK deltas. POWER samples only set the latest instantaneous value and the time
 * stamp reported on results.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdSessionProcessorPower;
import com.ralrevio.support.stdworkout.StdValue;

public class StdPowerMovAvgSet {

    /**
     * Each type's window length comes from getMaPeriodMs. This list builds the accumulated-work
     * averaging set both here and in StdPowerProcessor.
     */
    public final static CruxDataType[] POWER_MAS = {CruxDataType.POWER_03S, CruxDataType.POWER_05S,
            CruxDataType.POWER_20S, CruxDataType.POWER_30S, CruxDataType.POWER_60S, CruxDataType.POWER_05M,
            CruxDataType.POWER_20M, CruxDataType.POWER_30M, CruxDataType.POWER_60M};

    /**
     * getPercentFtpValue uses these definitions to fetch the instantaneous power or the 3, 5, 20
     * or 30 second average before scaling it by FTP.
     */
    private final static CruxDefn POWER_BIKE = CruxDefn.instant(CruxDataType.POWER_BIKE);
    private final static CruxDefn POWER_BIKE_03S_DEFN = CruxDefn.instant(CruxDataType.POWER_03S);
    private final static CruxDefn POWER_BIKE_05S_DEFN = CruxDefn.instant(CruxDataType.POWER_05S);
    private final static CruxDefn POWER_BIKE_20S_DEFN = CruxDefn.instant(CruxDataType.POWER_20S);
    private final static CruxDefn POWER_BIKE_30S_DEFN = CruxDefn.instant(CruxDataType.POWER_30S);

    public StdPowerMovAvgSet() {
    }

    /**
     * Types outside the four groups below give null, which is also what the readers return while
     * they have no data.
     */
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cdt = cruxDefn.getCruxDataType();

        switch (cdt) {
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
                return getValuePowerMa(cruxDefn);

            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return getValueBalanceMa(cruxDefn);

            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
                return getValueTorqueMa(cruxDefn);

            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
                return getPercentFtpValue(cruxDefn);
        }

        return null;
    }

    /**
     * Only POWER, balance and torque are handled, and any other type is ignored. Each sample's
     * time stamp becomes the time that the matching reader reports.
     */
    public void onCruxInstantData(long timestampMs, CruxDataType cdt, double value) {
        switch (cdt) {
            case POWER:
                synchronized (lock) {
                    // POWER records the time and the instantaneous value; power averages are built
                    // from WORK deltas in onCruxDeltaData.
                    lock.powerTimeMs = timestampMs;
                    lock.power = value;
                }
                break;

            case POWER_BIKE_LR_BALANCE:
                synchronized (lock) {
                    lock.powerBikeLrBalanceTimeMs = timestampMs;
                    lock.movAvgSet_LrBalance.add(timestampMs, value);
                }
                break;

            case TORQUE_BIKE:
                synchronized (lock) {
                    lock.torqueBikeTimeMs = timestampMs;
                    lock.movAvgSet_Torque.add(timestampMs, value);
                }
                break;
        }
    }

    /**
     * Only WORK deltas are taken. getValuePowerMa reads them back with ACCUM_OVER_TIME, so power
     * averages depend on WORK arriving, not POWER.
     */
    public void onCruxDeltaData(CruxDataType cdt, long deltaTimeMs, double deltaValue) {
        switch (cdt) {
            case WORK:
                synchronized (lock) {
                    lock.movAvgSet_AccumWork.add_Dt_Dy(deltaTimeMs, deltaValue);
                }
                break;
        }
    }

    /**
     * The last time stamps and the last power value are kept. After a reset, the readers pass
     * their no-data checks, and their answers depend on what the emptied sets return for each
     * window.
     */
    public void reset() {
        synchronized (lock) {
            lock.movAvgSet_AccumWork.reset();
            lock.movAvgSet_LrBalance.reset();
            lock.movAvgSet_Torque.reset();
        }
    }

    /**
     * Holds all shared state behind a single monitor. Code must hold synchronized(lock) before
     * touching any field.
     */
    private static class MustLock {

        // Accumulated work over each moving average interval
        final MovAvgSet movAvgSet_AccumWork = StdMovAvgSet.fromCruxDataTypes(POWER_MAS);
        final MovAvgSet movAvgSet_LrBalance = StdMovAvgSet.fromCruxDataTypes(StdSessionProcessorPower.POWER_BIKE_LR_BALANCE_MAS);
        /**
         * The torque windows are given directly in seconds and line up by name with the four
         * TORQUE_BIKE types routed in getValue.
         */
        final MovAvgSet movAvgSet_Torque = MovAvgSet.fromSeconds(3, 5, 20, 30);

        // Time of the latest power/balance/torque data, -1 if none received yet
        long torqueBikeTimeMs = -1;
        long powerTimeMs = -1;
        long powerBikeLrBalanceTimeMs = -1;

        // Latest instantaneous power value, valid once powerTimeMs >= 0
        double power;
    }

    private final MustLock lock = new MustLock();

    private StdValue getValuePowerMa(CruxDefn cruxDefn) {
        synchronized (lock) {
            if (lock.powerTimeMs < 0) return null; // we need at least one data point before having any values

            CruxDataType cdt = cruxDefn.getCruxDataType();
            int periodMs = cdt.getMaPeriodMs();
            // Passing -1 as the fallback means that any negative result, including the fallback
            // itself, becomes null instead of a Known value.
            double avgPower = lock.movAvgSet_AccumWork.get(CruxAvgType.ACCUM_OVER_TIME, periodMs, -1);
            if (avgPower < 0) return null;
            return StdValue.Known(cruxDefn, lock.powerTimeMs, avgPower);
        }
    }

    private StdValue getPercentFtpValue(CruxDefn cruxDefn) {
        CruxDataType cdt = cruxDefn.getCruxDataType();

        StdValue value;
        // POWER_BIKE_PERCENT_FTP uses the latest instantaneous power under the lock. The other
        // cases call back through getValue to reuse the moving-average readers, which take the
        // lock themselves.
        switch (cdt) {
            case POWER_BIKE_PERCENT_FTP:
                synchronized (lock) {
                    value = lock.powerTimeMs < 0 ? null : StdValue.Known(POWER_BIKE, lock.powerTimeMs, lock.power);
                }
                break;
            case POWER_BIKE_03S_PERCENT_FTP:
                value = getValue(POWER_BIKE_03S_DEFN);
                break;
            case POWER_BIKE_05S_PERCENT_FTP:
                value = getValue(POWER_BIKE_05S_DEFN);
                break;
            case POWER_BIKE_20S_PERCENT_FTP:
                value = getValue(POWER_BIKE_20S_DEFN);
                break;
            case POWER_BIKE_30S_PERCENT_FTP:
                value = getValue(POWER_BIKE_30S_DEFN);
                break;

            default:
                Log.assert_(cdt);
                return null;
        }

        // A missing value stays null, while a value that exists but is not yet known is reported
        // as Waiting for this definition.
        if (value == null) return null;
        if (!value.isKnown()) return StdValue.Waiting(cruxDefn);

        double pwr = value.getValue();
        long timeMs = value.getTimeMs();
        double ftp = StdCfgManager.get().getUserFtp();
        // For example, a 250 W average with an FTP of 200 gives (250 / 200) * 100 = 125 percent,
        // stamped with the source value's time.
        return StdValue.Known(cruxDefn, timeMs, (pwr / ftp) * 100.0);
    }

    private StdValue getValueBalanceMa(CruxDefn cruxDefn) {
        synchronized (lock) {
            if (lock.powerBikeLrBalanceTimeMs < 0) return null; // we need at least one data point before having any values
            CruxDataType cdt = cruxDefn.getCruxDataType();
            int periodMs = cdt.getMaPeriodMs();
            // Balance takes a plain AVG of the samples in the window, whereas power is read as
            // work accumulated over time.
            double avg = lock.movAvgSet_LrBalance.get(CruxAvgType.AVG, periodMs, -1);
            if (avg < 0) return null;
            return StdValue.Known(cruxDefn, lock.powerBikeLrBalanceTimeMs, avg);
        }
    }

    private StdValue getValueTorqueMa(CruxDefn cruxDefn) {
        synchronized (lock) {
            if (lock.torqueBikeTimeMs < 0) return null; // we need at least one data point before having any values
            CruxDataType cdt = cruxDefn.getCruxDataType();
            int periodMs = cdt.getMaPeriodMs();
            double avg = lock.movAvgSet_Torque.get(CruxAvgType.AVG, periodMs, -1);
            if (avg < 0) return null;
            return StdValue.Known(cruxDefn, lock.torqueBikeTimeMs, avg);
        }
    }
}

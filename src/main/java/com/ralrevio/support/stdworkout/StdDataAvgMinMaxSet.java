/*
 * Keeps one AvgMinMax accumulator per data type, fed either by addDelta with time-weighted
 * increments or by addInstant with timestamped samples, and answers lookups by data type and
 * average type. A lookup first checks the override table. ACCUM_OVER_TIME is then computed on
 * demand from the accumulator and the subclass's active duration, clamped by the rate type's min
 * and max. Any other statistic is read straight from the accumulator, and VI is derived as NP over
 * the work accumulated over time. The Parent decides whether zero cadence or power values are
 * dropped, which changes both what is added and how ACCUM_OVER_TIME is computed.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.AvgMinMax;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxDefn;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set of AvgMinMax indexed by CruxDataType.
 * 
 * Assumes if CruxDataType is timed then if CruxAvgType is ACCUM_OVER_TIME it is over getActiveDurationMs().
 * 
 */
public abstract class StdDataAvgMinMaxSet implements StdValue.IStdValueProvider, CruxDataTypeProviderPeriod {

    /**
     * Consulted on every add and every ACCUM_OVER_TIME read, so a change in its answers affects
     * later samples and later reads.
     */
    public interface Parent {
        boolean isIncludeZerosInAvgCadence();
        boolean isIncludeZerosInAvgPower();
    }
    
    private final Parent mParent;
    private final String TAG;

    /**
     * Used as the divisor for ACCUM_OVER_TIME only when zeros are being kept for that type.
     */
    protected abstract long getActiveDurationMs();
    
    public StdDataAvgMinMaxSet(Parent parent, String uid) {
        mParent = parent;
        // Used only as the log tag for this set.
        TAG = "StdDataAvgMinMaxSet-" + uid;
    }
    
    /**
     * True as soon as any add has created the entry, even if every value since was dropped as a
     * zero.
     */
    public boolean contains(CruxDataType dt) {
        synchronized (ML) {
            return ML.avgMinMaxs.containsKey(dt);            
        }
    }
    
    @Override
    public StdValue getValue(CruxDefn defn) {
        final CruxDataType dt = defn.getCruxDataType();
        final CruxAvgType at = defn.getCruxAvgType();
        
        // A definition without an average type can't be looked up, so it is reported as Nonsense
        // after an assertion log.
        if (at == null) {
            Log.assert_("Missing cruxAvgType " + defn);
            return StdValue.Nonsense(defn);
        }

        final Double value = getValue(dt, at);
        
        if (value != null) {
            // Stamped with getTimeMs(), which is the current clock unless a subclass overrides it.
            return StdValue.Known(defn, getTimeMs(), value);
        }
        
        // With no value, derived power metrics report Waiting if the raw series they depend on has
        // an accumulator, and NotSourced otherwise; any other type is simply NotSourced.
        switch(dt) {
        case POWER_BIKE_NP:
        case POWER_BIKE_TSS:
        case POWER_BIKE_IF:
        case POWER_03S:
        case POWER_05S:
        case POWER_20S:
        case POWER_30S:
        case POWER_60S:
        case POWER_05M:
        case POWER_20M:
        case POWER_30M:
        case POWER_60M:
            synchronized (ML) {
                if (ML.avgMinMaxs.containsKey(CruxDataType.POWER_BIKE)) {
                    return StdValue.Waiting(defn); // but we've not got anything yet
                } else {
                    return StdValue.NotSourced(defn);
                }
            }
        case POWER_BIKE_LR_BALANCE_03S:
        case POWER_BIKE_LR_BALANCE_05S:
        case POWER_BIKE_LR_BALANCE_20S:
        case POWER_BIKE_LR_BALANCE_30S:
            synchronized (ML) {
                if (ML.avgMinMaxs.containsKey(CruxDataType.POWER_BIKE_LR_BALANCE)) {
                    return StdValue.Waiting(defn); // but we've not got anything yet
                } else {
                    return StdValue.NotSourced(defn);
                }
            }

        default:
            return StdValue.NotSourced(defn);
        }
    }
    
    @Override
    public Double getValue(CruxDataType dt, CruxAvgType at) {
        synchronized (ML) {
            // VI is handled before the override lookup, so an override put for VI with LAST is
            // never returned. Example: NP 220 and work over time 200 give 1.1; a missing input or
            // a zero denominator gives null. The nested getValue calls take ML again, which Java's
            // reentrant monitors allow.
            if (dt == CruxDataType.POWER_BIKE_VI && at == CruxAvgType.LAST) {
                // VI = NP / Average POWER
                final Double accumPower = getValue(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
                final Double npValue = getValue(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
                
                if (accumPower != null && npValue != null) {
                    if (accumPower == 0)
                        return null;
                    
                    return (npValue / accumPower);
                } else {
                    return null;
                }
            }
            
            final StdDataTypeAvgTypePair key = new StdDataTypeAvgTypePair(dt, at);

            final Double override = ML.overrides.get(key);
            
            // An override beats every computed value for its exact type and average pair.
            if (override != null) {
                return override;
            }
            
            // ACCUM_OVER_TIME is a special case build for each access
            if (at == CruxAvgType.ACCUM_OVER_TIME) {
                return getValueAccumOverTime(dt);
            }
            
            final AvgMinMax avgMinMax = ML.avgMinMaxs.get(dt);
            
            if (avgMinMax == null) {
                return null;
            }
            
            // The accumulator may still have no value for this average type, for example before
            // its first sample, and that comes back as null.
            final Number value = avgMinMax.get(at);
            
            return (value != null) ? value.doubleValue() : null; 
        }
    }
    
    @Override
    public double getValue(CruxDataType dt, CruxAvgType at, double defaultValue) {
        // Falls back to defaultValue whenever the lookup yields null, including when the type has
        // never been added.
        Double val =  this.getValue(dt, at);
        if (val != null)
            return val;
        return defaultValue;
    }

    /**
     * Add dx (time in ms), dy (delta y) to the avgMinMax for {@link CruxDataType dt}
     * Constructs the avgMinMaxs for the DataType if required.
     * 
     */
    public void addDelta(CruxDataType dt, long dx, long now_ms, double dy) {
        synchronized (ML) {
            AvgMinMax avgMinMax = ML.avgMinMaxs.get(dt);
                    
            // The entry is created before the zero filter, so contains() and the Waiting checks
            // see the type even when its first values are dropped.
            if (avgMinMax == null) {
                avgMinMax = new AvgMinMax(0.0, 0.0);
                ML.avgMinMaxs.put(dt, avgMinMax);
            }
            
            // Zero deltas are dropped for revs types when cadence zeros are excluded, and for work
            // types when power zeros are excluded.
            if ((dy == 0) && dt.isRevs() && !mParent.isIncludeZerosInAvgCadence())
                return;
            
            if ((dy == 0) && dt.isWork() && !mParent.isIncludeZerosInAvgPower())
                return;
            
            avgMinMax.add_Dx_Dy(dx, dy);
        }
    }
    
    /**
     * Add an instant value to the avgMinMax for {@link CruxDataType dt}
     * Constructs the avgMinMaxs for the DataType if required.
     * 
     */
    public void addInstant(CruxDataType dt, long now_ms, double instantValue) {
        synchronized (ML) {
            AvgMinMax avgMinMax = ML.avgMinMaxs.get(dt);
                    
            if (avgMinMax == null) {
                avgMinMax = new AvgMinMax();
                ML.avgMinMaxs.put(dt, avgMinMax);
            }
            
            // Instant filtering tests isCadence/isPower, whereas addDelta and
            // getValueAccumOverTime test isRevs/isWork.
            if ((instantValue == 0) && dt.isCadence() && !mParent.isIncludeZerosInAvgCadence())
                return;
            
            if ((instantValue == 0) && dt.isPower() && !mParent.isIncludeZerosInAvgPower())
                return;
            
            avgMinMax.add(now_ms, instantValue);
        }
    }
    
    /**
     * Initialize this avgMinMaxSet from another avgMinMaxSet
     */
    public void init(StdDataAvgMinMaxSet stdDataAvgMinMaxSet) {
        // Iterates a snapshot taken under the source's lock, then each addInstant takes this set's
        // lock. Only types that support instant values are carried over, each as its single last
        // (x, y) point, so the source's averages and overrides are not copied.
        for (Map.Entry<CruxDataType, AvgMinMax> entry : stdDataAvgMinMaxSet.copyAvgMinMaxEntrySet()) {
            final CruxDataType dt = entry.getKey();
            if (dt.supportsInstant()) {
                final AvgMinMax avgMinMax = entry.getValue();
                addInstant(dt, (long) avgMinMax.lastx(), avgMinMax.lasty());
            }
        }
    }
    
    /**
     * Set an override.
     * Warning - Currently overrides are terminal.
     * @param at - not necessarily supported by {@link #getValue(CruxDataType, CruxAvgType) }
     * @param value - the value to set for the {@link CruxDataType dt} {@link CruxAvgType at} pair
     */
    public void putOverride(CruxDataType dt, CruxAvgType at, Number value) {
        final StdDataTypeAvgTypePair key = new StdDataTypeAvgTypePair(dt, at);
        putOverride(key, value);
    }

    public void putOverride(StdDataTypeAvgTypePair key, Number value) {
        synchronized (ML) {
            final CruxDataType dt = key.dt;
            final CruxAvgType at = key.at;
            // Logs the value the pair resolved to before this override, which may be a computed
            // one.
            Log.v(TAG, "putOverride", key, getValue(dt, at), value);
            // value must be non-null because it is unboxed here; it is stored as a double and
            // replaces any earlier override for the pair.
            ML.overrides.put(key, value.doubleValue());
        }
    }

    /**
     * Timestamp given to Known values; subclasses may replace the default current clock.
     */
    protected long getTimeMs() {
        return TimeInstant.nowMs();
    }
    
    private Set<Map.Entry<CruxDataType, AvgMinMax>> copyAvgMinMaxEntrySet() {
        synchronized (ML) {
            // Snapshot of the entries taken under the lock, so callers can iterate without holding
            // it.
            return new HashSet<Map.Entry<CruxDataType, AvgMinMax>>(ML.avgMinMaxs.entrySet());            
        }
    }
    
    /**
     *  Assumes if CruxDataType is timed and CruxAvgType is ACCUM then it is over getActiveDurationMs().
     */
    private Double getValueAccumOverTime(CruxDataType dt) {
        synchronized (ML) {
            final AvgMinMax avgMinMax = ML.avgMinMaxs.get(dt);
            
            if (avgMinMax == null) {
                return null;
            }
            
            double result;
            
            // Active duration is passed only when zeros are kept; with zeros excluded the
            // accumulator's own accumAvg() is used, because the skipped zero deltas were never
            // added to it.
            if (dt.isRevs() && !mParent.isIncludeZerosInAvgCadence()) {
                result = avgMinMax.accumAvg();
            } else if (dt.isWork() && !mParent.isIncludeZerosInAvgPower()) {
                result = avgMinMax.accumAvg();
            } else {
                result = avgMinMax.accumAvg(getActiveDurationMs());
            }
            
            // The result is clamped into the min and max of the matching rate series when that
            // series exists. Example: a result of 95 with rate min 100 and max 180 becomes max(95,
            // 100) = 100, then min(100, 180) = 100.
            final CruxDataType rateType = dt.getRateType();
            
            if (rateType != null) {
                
                final AvgMinMax rateAvgMinMax = ML.avgMinMaxs.get(rateType);
                
                if (rateAvgMinMax != null) {
                    result = Math.max(result, rateAvgMinMax.min(result));
                    result = Math.min(result, rateAvgMinMax.max(result));
                }
            } else {
                // A type with no rate type is logged but still returns its unclamped result.
                Log.e(TAG, "getValue unexpected ACCUM_OVER_TIME for non-accum type", dt);
            }
            
            return result;
        }
    }

    /**
     * Both maps are read and written only inside synchronized (ML); the accumulator map is keyed
     * by data type with at most one accumulator each.
     */
    private static class MustLock {
        final Map<CruxDataType, AvgMinMax> avgMinMaxs = new EnumMap<CruxDataType, AvgMinMax>(CruxDataType.class);
        final Map<StdDataTypeAvgTypePair, Double> overrides = new HashMap<StdDataTypeAvgTypePair, Double>();
    }
    private final MustLock ML = new MustLock();
}

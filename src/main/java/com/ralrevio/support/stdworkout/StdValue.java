/*
 * Holds one reading for a CruxDefn: either a Known number with wall-clock and uptime stamps, or an
 * Unknown carrying one of four reasons. Known values judge freshness at call time by comparing
 * their age with a per-definition limit from getMaxFreshAge. fmtValue hands the right case to an
 * IStdValueFormatter: fresh or stale for Known, and a reason-specific string for Unknown. Values
 * convert to and from CruxDefnValue through numeric state codes 1 to 5. Static factories are the
 * way to build instances because the Known constructor is private.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

/**
 * A known/unknown value with context info.
 */
public abstract class StdValue {

    /**
     * Supplies the current StdValue for a definition; StdValueHistoryHelper declares the same
     * getValue signature as its abstract hook.
     */
    public interface IStdValueProvider {

        /**
         * Retrieve the value for a CruxDefn
         * 
         * @param defn
         *            The defn to fetch
         * @return The value
         */
        public StdValue getValue(CruxDefn defn);

    }

    /**
     * Turns a StdValue into display text; StdValue.fmtValue picks which method to call, so each
     * method matches one state.
     */
    public interface IStdValueFormatter {

        /**
         * Return a string representing the most recent value (value of defn known and fresh)
         * 
         * @param defn
         *            The definition
         * @return Value string
         */
        String getFreshValueString(CruxDefn defn, double value);

        /**
         * Return a string representing the unknown value (value of defn has not been acquired during the current workout)
         * 
         * @param defn
         *            The definition
         * @return Value string
         */
        String getNoWorkoutValueString(CruxDefn defn);

        /**
         * Return a string representing the unknown value (value of defn not supplied by a source)
         * 
         * @param defn
         *            The definition
         * @return Value string
         */
        String getNotSourcedValueString(CruxDefn defn);

        /**
         * Return a string representing the now stale value (value of defn known but stale)
         * 
         * @param defn
         *            The definition
         * @return Value string
         */
        String getStaleValueString(CruxDefn defn, double value);

        /**
         * Return a string representing the unknown value (value of defn fetch in progress)
         * 
         * @param defn
         *            The definition
         * @return Value string
         */
        String getWaitingValueString(CruxDefn defn);

    }

    /**
     * A KNOWN value having a value, which may be fresh or stale.
     */
    public static final class Known extends StdValue {

        /**
         * Wall-clock stamp that isFresh compares against TimeInstant.nowMs(); it is also part of
         * equals and hashCode.
         */
        private final long timeMs; // epoch-millis

        /**
         * Only carried through to getCruxDefnValue; freshness, equals and hashCode ignore it.
         */
        private final long upTimeMs; // uptime-millis

        private final double value;

        /**
         * Private, so Known instances come only from the static Known factories or the
         * CruxDefnValue decoder.
         */
        private Known(CruxDefn defn, long subTimeMs, long upTimeMs, double value) {
            super(defn);
            this.timeMs = subTimeMs;
            this.upTimeMs = upTimeMs;
            this.value = value;
        }

        @Override
        public boolean isKnown() {
            return true;
        }

        @Override
        public Known asKnown(boolean onlyFresh) {
            // With onlyFresh false a stale value is still returned; with true, callers get null
            // for both stale and Unknown values.
            if (onlyFresh && !isFresh())
                return null;
            else
                return this;
        }

        @Override
        public boolean isSourced() {
            return true;
        }

        @Override
        public String fmtValue(IStdValueFormatter formatter) {
            // Freshness is re-evaluated on each call, so the same object formats as fresh at first
            // and as stale once it is older than the limit from getMaxFreshAge.
            if (isFresh()) {
                return formatter.getFreshValueString(defn, value);

            } else {
                return formatter.getStaleValueString(defn, value);
            }
        }

        @Override
        public CruxDefnValue getCruxDefnValue() {
            // Stamps are passed through unchanged so that StdValue.CruxDefnValue (state 1) can
            // rebuild an equal Known.
            return new CruxDefnValue(getCruxDefn(), timeMs, upTimeMs, value);
        }

        @Override
        public long getTimeMs() {
            return timeMs;
        }

        @Override
        public long getUpTimeMs() {
            return upTimeMs;
        }

        @Override
        public Double getValue() {
            // Autoboxed, so a Known never returns null here; Unknown is the only case that yields
            // null.
            return value;
        }

        @Override
        public boolean isFresh() {
            // The limit comes from the definition, e.g. 10 s for most data types, so a reading
            // taken 12000 ms ago counts as stale.
            return isFresh(getMaxFreshAge(defn).asMs());
        }

        @Override
        public boolean isFresh(long maxAgeMs) {
            // Age is measured from wall-clock time; for a reading stamped 10000 ms ago and a 10000
            // ms limit, age equals the limit and the reading is still fresh, while at 10001 ms it
            // is stale.
            long nowMs = TimeInstant.nowMs();
            long ageMs = nowMs - timeMs;
            return ageMs <= maxAgeMs;
        }

        @Override
        public String toString() {
            return "StdValue [" + timeMs + " " + value + ", " + defn + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            if (!super.equals(o))
                return false;

            Known value1 = (Known) o;

            // Equality covers defn (via super), timeMs and value; two readings that differ only in
            // upTimeMs are equal.
            if (timeMs != value1.timeMs)
                return false;

            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            return Double.compare(value1.value, value) == 0;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            long temp;
            // Folds the 64-bit stamp into an int by XOR-ing its high and low halves, mirroring the
            // fields compared in equals.
            result = 31 * result + (int) (timeMs ^ (timeMs >>> 32));
            temp = Double.doubleToLongBits(value);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * Reason why an UNKNOWN value is unknown
     */
    private enum UnknownType {
        /**
         * Each reason maps to a CruxDefnValue state: NO_WORKOUT 2, NONSENSE 3, NOT_SOURCED 4,
         * WAITING 5.
         */
        NO_WORKOUT, NONSENSE, NOT_SOURCED, WAITING

    }

    /**
     * An UNKNOWN value to explain why unknown
     */
    public static final class Unknown extends StdValue {

        private final UnknownType reason;

        public Unknown(CruxDefn defn, UnknownType reason) {
            super(defn);
            this.reason = reason;
        }

        @Override
        public boolean isKnown() {
            return false;
        }

        @Override
        public Known asKnown(boolean onlyFresh) {
            return null;
        }

        @Override
        public boolean isSourced() {
            return false;
        }

        @Override
        public String fmtValue(IStdValueFormatter formatter) {
            // NONSENSE always yields the literal "Er" without asking the formatter; the other
            // three reasons delegate to it.
            String dashMsg = "Er";
            switch (reason) {
                case NONSENSE:
                    dashMsg = "Er";
                    break;
                case NOT_SOURCED:
                    dashMsg = formatter.getNotSourcedValueString(getCruxDefn());
                    break;
                case NO_WORKOUT:
                    dashMsg = formatter.getNoWorkoutValueString(getCruxDefn());
                    break;
                case WAITING:
                    dashMsg = formatter.getWaitingValueString(getCruxDefn());
                    break;
                default:
                    Log.assert_(reason);
                    break;
            }
            return dashMsg;
        }

        @Override
        public CruxDefnValue getCruxDefnValue() {
            // CruxDefnValue states: 2 no workout, 3 nonsense, 4 not sourced, 5 waiting
            int state;
            // NOT_SOURCED has no case of its own and reaches state 4 through default.
            switch (reason) {
                case NO_WORKOUT:
                    state = 2;
                    break;
                case NONSENSE:
                    state = 3;
                    break;
                case WAITING:
                    state = 5;
                    break;
                default:
                    state = 4;
                    break;
            }
            return new CruxDefnValue(defn, state);
        }

        @Override
        public long getTimeMs() {
            // -1 marks the missing stamp, since an Unknown has no reading time.
            return -1;
        }

        @Override
        public long getUpTimeMs() {
            return -1;
        }

        @Override
        public Double getValue() {
            // Null tells callers there is no number; getValue(double) turns this into the caller's
            // default.
            return null;
        }

        @Override
        public boolean isFresh() {
            return false;
        }

        @Override
        public boolean isFresh(long maxAgeMs) {
            return false;
        }

        @Override
        public String toString() {
            return "StdValue [" + reason + " " + defn + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            if (!super.equals(o))
                return false;

            Unknown unknown = (Unknown) o;

            // Two Unknowns are equal only when both definition and reason match, so a WAITING
            // value differs from a NOT_SOURCED one for the same defn.
            return reason == unknown.reason;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + reason.hashCode();
            return result;
        }
    }

    /**
     * Takes only the wall-clock stamp and records the device uptime at the moment the object is
     * created, not when the reading was taken.
     */
    public static Known Known(CruxDefn defn, long timeMs, double value) {
        return new Known(defn, timeMs, TimePeriod.upTimeMs(), value);
    }

    public static Known Known(CruxDefn defn, long subTimeMs, long upTimeMs, double value) {
        return new Known(defn, subTimeMs, upTimeMs, value);
    }

    public static Unknown Nonsense(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NONSENSE);
    }

    public static Unknown NotSourced(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NOT_SOURCED);
    }

    public static Unknown NoWorkout(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NO_WORKOUT);
    }

    public static Unknown Waiting(CruxDefn defn) {
        return new Unknown(defn, UnknownType.WAITING);
    }

    /**
     * Decodes state codes 1 to 5 back into StdValue; state 1 with a null number and any
     * unrecognised code both become NotSourced, so decoding never fails.
     */
    public static StdValue CruxDefnValue(CruxDefnValue value) {
        // CruxDefnValue states: 1 known, 2 no workout, 3 nonsense, 4 not sourced, 5 waiting
        switch (value.getState()) {
            case 1: {
                Double dbl = value.getValue();
                if (dbl == null) {
                    return NotSourced(value.getCruxDefn());
                } else {
                    return Known(value.getCruxDefn(), value.getTimeMs(), value.getUpTimeMs(), dbl);
                }
            }
            case 4:
                return NotSourced(value.getCruxDefn());
            case 2:
                return NoWorkout(value.getCruxDefn());
            case 5:
                return Waiting(value.getCruxDefn());
            case 3:
                return Nonsense(value.getCruxDefn());
            default:
                return NotSourced(value.getCruxDefn());
        }
    }

    /**
     * Default freshness limit for definitions that are neither averaged nor temperature.
     */
    private static final TimePeriod TIME_PERIOD_10S = TimePeriod.fromSeconds(10.0);

    /**
     * Long.MAX_VALUE seconds, so in practice these values never go stale.
     */
    private static final TimePeriod TIME_PERIOD_INF = TimePeriod.fromSeconds((double) Long.MAX_VALUE);

    /**
     * Averaged definitions (non-null avg type) and temperature readings stay fresh indefinitely;
     * every other data type gets 10 s. Only the argument is consulted, not this value's own state.
     */
    public TimePeriod getMaxFreshAge(CruxDefn cruxDefn) {
        if (cruxDefn.getCruxAvgType() != null)
            return TIME_PERIOD_INF;

        switch (cruxDefn.getCruxDataType()) {
            case TEMPERATURE:
                return TIME_PERIOD_INF;
            default:
                return TIME_PERIOD_10S;
        }
    }

    /**
     * Set once in the constructor and shared by both subclasses for formatting, conversion,
     * equality and hashing.
     */
    protected final CruxDefn defn;

    protected StdValue(CruxDefn defn) {
        this.defn = defn;
    }

    public CruxDefn getCruxDefn() {
        return defn;
    }

    public abstract boolean isKnown();

    public abstract Known asKnown(boolean onlyFresh);

    public abstract CruxDefnValue getCruxDefnValue();

    public abstract long getTimeMs();

    public abstract long getUpTimeMs();

    public abstract Double getValue();

    /**
     * For a Known it returns the stored number; for an Unknown it returns defaultValue, e.g.
     * getValue(0.0) gives 0.0.
     */
    public double getValue(double defaultValue) {
        Double valueDbl = getValue();
        if (valueDbl != null)
            return valueDbl.doubleValue();
        else
            return defaultValue;
    }

    public abstract boolean isSourced();

    public abstract boolean isFresh();

    public abstract boolean isFresh(long maxAgeMs);

    /**
     * Exact complement of isFresh(long), so an Unknown is always stale.
     */
    public final boolean isStale(TimePeriod maxAge) {
        return !isFresh(maxAge.asMs());
    }

    /**
     * @param formatter
     *            The formatter used to build the string
     * @return The formatted 'fresh', 'stale' or unknown value
     */
    public abstract String fmtValue(IStdValueFormatter formatter);

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact class check means a Known never equals an Unknown, even for the same defn.
        if (o == null || getClass() != o.getClass())
            return false;

        StdValue stdValue = (StdValue) o;

        if (!defn.equals(stdValue.defn))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        // Uses only defn; subclasses mix their own fields into this seed.
        return defn.hashCode();
    }

    @Override
    public abstract String toString();
}

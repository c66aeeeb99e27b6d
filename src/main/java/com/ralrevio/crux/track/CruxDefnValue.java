/*
 * Holds one immutable CruxDefn reading: the value with its time and uptime in milliseconds, or
 * only a state code when no value exists. State 1 means known, and only then does getValue return
 * the stored number.
 */
package com.ralrevio.crux.track;

public class CruxDefnValue {

    private final CruxDefn  mCruxDefn;
    
    private final int       mState; 
    
    private final long      mTimeMs;
    
    private final long      mUpTimeMs;
    
    private final double    mValue;
    
    public CruxDefnValue(
            CruxDefn cruxDefn, 
            long timeMs, 
            long upTimeMs, 
            double value) {
        mCruxDefn   = cruxDefn;
        mTimeMs     = timeMs;
        mUpTimeMs   = upTimeMs;
        mValue      = value;
        // known state
        mState      = 1;
    }
    
    /**
     * Builds a reading with no value, whose times and value are all zero; passing state 1 still
     * marks it known, with value 0.
     */
    public CruxDefnValue(CruxDefn cruxDefn, int state) {
        mCruxDefn   = cruxDefn;
        mState      = state;
        mTimeMs     = 0L;
        mUpTimeMs   = 0L;
        mValue      = 0;
    }
    
    public CruxDefn getCruxDefn() {
        return mCruxDefn;
    }
    
    public int getState() {
        return mState;
    }

    public long getTimeMs() {
        return mTimeMs;
    }

    public long getUpTimeMs() {
        return mUpTimeMs;
    }

    public double getValue(double defaultValue) {
        return isKnown() ? mValue : defaultValue;
    }

    /**
     * Boxes the value, and returns null when the state is not 1.
     */
    public Double getValue() {
        return isKnown() ? mValue : null;
    }

    public boolean isKnown() {
        return mState == 1;
    }

    @Override
    public String toString() {
        return "CruxDefnValue [" + mCruxDefn + " " + mState + " " + mValue + "]";
    }
}

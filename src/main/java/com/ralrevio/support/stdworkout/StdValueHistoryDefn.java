/*
 * Pairs a CruxDefn with a sampling interval in seconds; equality and hashing over both fields let
 * it serve as a HashMap key that selects one history.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.track.CruxDefn;

public class StdValueHistoryDefn {

    private final CruxDefn defn;

    /**
     * Package-private so StdValueHistory.isHungry can read it directly; values at or below 0 make
     * every poll due.
     */
    final int sampleTimeSec;

    public StdValueHistoryDefn(CruxDefn defn, int sampleTimeSec) {
        this.defn = defn;
        this.sampleTimeSec = sampleTimeSec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StdValueHistoryDefn other = (StdValueHistoryDefn) obj;
        // Both the definition and the interval must match, so the same CruxDefn sampled at two
        // rates gives two distinct keys and histories.
        if (!defn.equals(other.defn))
            return false;
        if (sampleTimeSec != other.sampleTimeSec)
            return false;
        return true;
    }

    public CruxDefn getDefn() {
        return defn;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping HashMap lookups consistent with
        // equality.
        final int prime = 31;
        int result = 1;
        result = prime * result + defn.hashCode();
        result = prime * result + sampleTimeSec;
        return result;
    }

    @Override
    public String toString() {
        return "StdValueHistoryDefn [defn=" + defn + ", sampleTimeSec=" + sampleTimeSec + "]";
    }

}

/*
 * Keeps an ordered list of StdValue samples for one StdValueHistoryDefn and reports when the next
 * sample is due, based on the time of the last feed and the definition's sample interval.
 */
package com.ralrevio.support.stdworkout;

import java.util.ArrayList;
import java.util.List;

public class StdValueHistory {

    private final List<StdValue> values = new ArrayList<>();

    private final StdValueHistoryDefn defn;

    /**
     * 0 means nothing has been fed yet; isHungry treats this as due immediately.
     */
    private long lastValueTimeMs = 0;

    public StdValueHistory(StdValueHistoryDefn defn) {
        this.defn = defn;
    }

    public void feed(long timeMs, StdValue value) {
        values.add(value);
        // Records the caller's poll time, not the value's own timeMs, so the sampling rhythm
        // follows the poll clock even for Unknown values.
        lastValueTimeMs = timeMs;
    }

    public StdValue get(int idx) {
        return values.get(idx);
    }

    public boolean isHungry(long nowMs) {
        if (lastValueTimeMs == 0) {
            return true;
        } else {
            long lastValueAgeMs = nowMs - lastValueTimeMs;
            // Age is truncated to whole seconds: with sampleTimeSec 5, 4999 ms gives 4 and waits,
            // while 5000 ms gives 5 and is due.
            return (lastValueAgeMs / 1000) >= defn.sampleTimeSec;
        }
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return "StdValueHistory [" + defn + " " + values.size() + "]";
    }

}

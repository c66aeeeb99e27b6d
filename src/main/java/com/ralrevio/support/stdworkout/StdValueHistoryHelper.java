/*
 * Samples a configured set of value histories on each poll and builds a map path from fresh
 * latitude/longitude pairs. Subclasses supply readings through getValue, and onPoll drives both
 * the histories and the path builder. The history set comes from static DEFNS, which
 * setStdValueHistoryDefns must fill before an instance is constructed.
 */
package com.ralrevio.support.stdworkout;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.map.StdMapPath;

import java.util.HashMap;
import java.util.Map;

public abstract class StdValueHistoryHelper {

    private static final Logger L = new Logger("StdValueHistoryHelper");

    private static final CruxDefn LAT = CruxDefn.lastInWorkout(CruxDataType.LAT);

    private static final CruxDefn LON = CruxDefn.lastInWorkout(CruxDataType.LON);

    /**
     * Static and replaced wholesale by the setter; only helpers constructed afterwards see the new
     * set.
     */
    private static StdValueHistoryDefn[] DEFNS = new StdValueHistoryDefn[0];

    public static void setStdValueHistoryDefns(StdValueHistoryDefn... defns) {
        DEFNS = defns;
    }

    private final Map<StdValueHistoryDefn, StdValueHistory> mHistories; // history

    private final StdMapPath.Builder mStdMapPathBuilder;

    public StdValueHistoryHelper() {
        mHistories = new HashMap<>();
        mStdMapPathBuilder = new StdMapPath.Builder();

        // Reserves a null entry per definition so that onPoll's keySet fixes which histories
        // exist; histories themselves are created lazily on the first poll.
        for (StdValueHistoryDefn defn : DEFNS) {
            mHistories.put(defn, null);
        }
    }

    public StdMapPath getStdMapPath() {
        return mStdMapPathBuilder.build();
    }

    public LatLng getLastLocation() {
        return mStdMapPathBuilder.getLastLocation();
    }

    /**
     * @param defn
     * @return The value history or null if DEFNS does not include the defn OR if a value has never been fed
     */
    public StdValueHistory getValueHistory(StdValueHistoryDefn defn) {
        // Returns null before the first onPoll and for definitions not in DEFNS at construction.
        return mHistories.get(defn);
    }

    public void onPoll(long nowMs) {
        for (StdValueHistoryDefn defn : mHistories.keySet()) {
            StdValueHistory history = mHistories.get(defn);
            // Replacing the value of an existing key is not a structural change to a HashMap, so
            // the keySet iteration continues without error.
            if (history == null) {
                history = new StdValueHistory(defn);
                mHistories.put(defn, history);
            }
            // A newly created history has lastValueTimeMs 0 and is hungry, so every history gets a
            // sample on the first poll.
            if (history.isHungry(nowMs)) {
                StdValue value = getValue(defn.getDefn());
                L.v("onPoll feeding history", value);
                history.feed(nowMs, value);
            }
        }

        // feed the map path builder
        StdValue.Known latValue = getValue(LAT).asKnown(true);
        StdValue.Known lonValue = getValue(LON).asKnown(true);
        if (latValue != null && lonValue != null) {
            mStdMapPathBuilder.add(latValue.getTimeMs(), true, latValue.getValue(), lonValue.getValue());
        }
    }

    /**
     * Called on every poll for each hungry history and for LAT and LON; the result must not be
     * null because asKnown is called on it directly.
     */
    protected abstract StdValue getValue(CruxDefn defn);

}

/*
 * Identifies crumb data by a segment id or a route id. The private constructor is reached only
 * through the two factory methods, and each one sets one field and leaves the other null, so at
 * most one is set. The id can be written into an Intent with populateIntent and read back with
 * fromIntent. equals and hashCode both use both fields, so they stay consistent with each other.
 */
package com.ralrevio.support.routes;

import android.content.Intent;

import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.segments.StdSegmentId;

/**
 * Which of our currently supported ID's (segment or route) should be used to specify the data
 * contained within this route.
 */
public class StdCrumbId {

    // ***********************************************
    // Private Data
    // ***********************************************

    private final StdSegmentId mStdSegmentId;

    private final CruxRouteId mCruxRouteId;
    

    // ***********************************************
    // Constructor
    // ***********************************************
    
    private StdCrumbId(StdSegmentId stdSegmentId, CruxRouteId cruxRouteId) {
        mStdSegmentId = stdSegmentId;
        mCruxRouteId = cruxRouteId;
    }
    

    // ***********************************************
    // Public API
    // ***********************************************
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StdCrumbId that = (StdCrumbId) o;

        // Fields are compared null-safely: two nulls count as equal, and a null never equals a
        // non-null.
        if (mStdSegmentId != null ? !mStdSegmentId.equals(that.mStdSegmentId) : that.mStdSegmentId != null)
            return false;
        return mCruxRouteId != null ? mCruxRouteId.equals(that.mCruxRouteId) : that.mCruxRouteId == null;

    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, matching how equals treats nulls, so equal ids always give equal
        // hashes.
        int result = mStdSegmentId != null ? mStdSegmentId.hashCode() : 0;
        result = 31 * result + (mCruxRouteId != null ? mCruxRouteId.hashCode() : 0);
        return result;
    }

    /**
     * The segment id takes precedence. The route id is written under the key "cruxRouteId", which
     * fromIntent reads back. If both fields are null, nothing is written.
     */
    public void populateIntent(Intent intent) {
        if (mStdSegmentId != null) {
            mStdSegmentId.populateIntent(intent);
        } else if (mCruxRouteId != null) {
            mCruxRouteId.populateIntent(intent, "cruxRouteId");
        }
    }

    @Override
    public String toString() {
        return "StdCrumbId [" + mStdSegmentId + " " + mCruxRouteId + "]";
    }


    // **********************************************************************
    // Public Static Methods
    // **********************************************************************

    public static StdCrumbId fromIntent(Intent intent) {
        // Checks for a segment id first, in the same order populateIntent writes them, and then a
        // route id under the same "cruxRouteId" key. Returns null when the intent carries neither.
        StdSegmentId stdSegmentId = StdSegmentId.fromIntent(intent);
        
        if (stdSegmentId != null) {
            return fromStdSegmentId(stdSegmentId);
        }

        CruxRouteId cruxRouteId = CruxRouteId.fromIntent(intent, "cruxRouteId");
        
        if (cruxRouteId != null) {
            return fromCruxRouteId(cruxRouteId);

        }

        return null;
    }

    public static StdCrumbId fromCruxRouteId(CruxRouteId cruxRouteId) {
        // Passing null here gives an id with both fields null, which equals any other such id and
        // writes nothing in populateIntent.
        return new StdCrumbId(null, cruxRouteId);
    }

    public static StdCrumbId fromStdSegmentId(StdSegmentId stdSegmentId) {
        return new StdCrumbId(stdSegmentId, null);
    }

    public StdSegmentId getStdSegmentId() {
        return mStdSegmentId;
    }

    public CruxRouteId getCruxRouteId() {
        return mCruxRouteId;
    }
}

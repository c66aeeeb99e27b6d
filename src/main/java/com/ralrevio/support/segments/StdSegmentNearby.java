/*
 * Pairs a fixed segment with its current distance from the user; the distance can be updated
 * later, and its reads, writes and toString synchronize on the instance so updates made on one
 * thread are seen on others.
 */
package com.ralrevio.support.segments;

/**
 * A StdSegment which is near the current users location.
 */

public class StdSegmentNearby {

    private final StdSegment segment;

    private double distanceM;

    public StdSegmentNearby(StdSegment segment, double distanceM) {
        this.segment = segment;
        this.distanceM = distanceM;
    }

    public synchronized double getDistanceM() {
        return distanceM;
    }

    public StdSegment getSegment() {
        return segment;
    }

    public synchronized void setDistanceM(double distanceM) {
        this.distanceM = distanceM;
    }

    @Override
    public synchronized String toString() {
        return "StdSegmentNearby [segment=" + segment + " distanceM=" + distanceM + "]";
    }
}

/*
 * An immutable point of a plan graph; its fields have no getters, so outside the constructor only
 * toString reads them.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.NonNull;

/**
 * One point of the graph of an exploded plan: x is the time (or distance) into the workout, y the
 * target at that point, and z the index of the interval the point belongs to.
 */
public class CruxPlanGraphPoint {

    private final double mX;

    private final double mY;

    private final int mZ;

    public CruxPlanGraphPoint(double x, double y) {
        // The two-argument form puts the point in interval 0.
        this(x, y, 0);
    }

    public CruxPlanGraphPoint(double x, double y, int z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxPlanGraphPoint [" + mX + ", " + mY + ", " + mZ + "]";
    }
}

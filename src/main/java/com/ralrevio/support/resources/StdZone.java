/*
 * Holds the fixed data of one zone, set once by a subclass constructor and read by subclasses
 * through the protected fields. toString prints the subclass name, then e.g. "[2 120-150]" for
 * index 2 covering 120 to 150.
 */
package com.ralrevio.support.resources;

import androidx.annotation.NonNull;

/**
 * One training zone: its position among the zones, its value range (floor to ceil, in the zone
 * type's units) and the colour and label resources it is shown with.
 */
public abstract class StdZone {

    protected final int colorId;

    protected final int stringId;

    protected final int floorValue;

    protected final int ceilValue;

    protected final int index;

    protected StdZone(int colorId, int stringId, int floorValue, int ceilValue, int index) {
        this.colorId = colorId;
        this.stringId = stringId;
        this.floorValue = floorValue;
        this.ceilValue = ceilValue;
        this.index = index;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + index + " " + floorValue + "-" + ceilValue + "]";
    }
}

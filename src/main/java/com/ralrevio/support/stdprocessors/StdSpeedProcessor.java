/*
 * Abstract base for processors that report a speed, adding a speed-zone value on top of
 * StdRateProcessor. Subclasses supply the raw speed through getSpeedMps. getSpeed wraps that speed
 * as a Speed. getSpeedZoneIndex finds the speed's position among the user's configured speed
 * zones.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Base processor for speed sources; adds the speed zone value.
 */
public abstract class StdSpeedProcessor extends StdRateProcessor {

    public StdSpeedProcessor(Parent parent) {
        super(parent);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        switch (cruxDefn.getCruxDataType()) {
            case SPD_ZONE:
                // SPD_ZONE is the only type handled here; all other types go to the parent
                // processor.
                return createStdValue(cruxDefn, getSpeedZoneIndex());
            default:
                return super.getValue(cruxDefn);
        }
    }

    //
    // API
    //

    /**
     * Override to return the raw source speed.
     *
     * @return null if there is no speed value
     */
    public abstract Double getSpeedMps();

    public final Speed getSpeed() {
        Double mps = getSpeedMps();
        return mps == null ? null: Speed.fromMps(mps);
    }

    public Double getSpeedZoneIndex() {
        final Double speedMps = getSpeedMps();

        if (speedMps == null) {
            return null;
        }

        // The zones are read from configuration on every call, so changes take effect on the next
        // lookup.
        ZoneTracker.ZoneDef[] zoneDefs = StdCfgManager.get().getUserSpdZones();
        int ii = -1;

        // The first zone whose isInZone matches wins. For example, if only index 1 matches 3 m/s,
        // the result is 1.0.
        for (int i = 0; i < zoneDefs.length; i++) {
            if (zoneDefs[i].isInZone(speedMps)) {
                ii = i;
                break;
            }
        }

        // The result is -1.0 when no zone matches, including when the zone list is empty.
        return (double) ii;
    }

}

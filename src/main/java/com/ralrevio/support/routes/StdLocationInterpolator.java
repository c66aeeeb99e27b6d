/*
 * Resamples a stream of timed latitude, longitude and heading fixes through three Interpolator
 * instances and hands each combined sample to the subclass via onInterpolatedLocation. Each
 * interpolator's onInterpolatedValue appends to its own fixed buffer. addLocation feeds all three,
 * reads the buffers right after, emits the samples whose times line up, then empties the buffers.
 * It therefore relies on add delivering its values before it returns.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.avg.Interpolator;
import com.ralrevio.common.log.Logger;

public abstract class StdLocationInterpolator {

    private static final Logger L = new Logger("StdLocationInterpolator");

    private static final int MAX_BUFFER_SIZE = 31;
    
    private static final int INTERPOLATION_MS = 1000;
    
    private static final int MAX_INTERPOLATION_MS = 30000;

    private static class MyInterpolator extends Interpolator {

        int index = 0;

        final long times [] = new long [MAX_BUFFER_SIZE];
        
        final double values [] = new double [MAX_BUFFER_SIZE];

        MyInterpolator() {
            super(INTERPOLATION_MS, MAX_INTERPOLATION_MS);
        }

        @Override
        protected void onInterpolatedValue(long timeMs, double value, double d) {
            // At most 31 values fit per addLocation call; any extras are logged and dropped.
            if (index >= MAX_BUFFER_SIZE) {
                L.e("onInterpolatedValue unexpected index", index, MAX_BUFFER_SIZE);
                return;
            }

            times[index] = timeMs;
            values[index] = value;
            index++;
        }

    }

    private final MyInterpolator lats = new MyInterpolator();

    private final MyInterpolator lons = new MyInterpolator();

    private final MyInterpolator headings = new MyInterpolator();

    /**
     * Last heading passed to the heading interpolator, kept continuous across north.
     */
    private double lastHeading = Double.NaN;

    public synchronized void addLocation(long timeMs, double lat, double lon, double heading) {
        lats.add(timeMs, lat);
        lons.add(timeMs, lon);
        // Unwraps the heading. IEEEremainder puts the change in -180..180, so a last heading of
        // 350 and a new one of 10 give 350 + 20 = 370. Interpolation then passes through north
        // rather than swinging back through 180.
        if (!Double.isNaN(lastHeading)) {
            heading = lastHeading + Math.IEEEremainder(heading - lastHeading, 360.0);
        }
        lastHeading = heading;
        headings.add(timeMs, heading);

        // If the counts differ, nothing is emitted for this fix, but the buffers are still cleared
        // below.
        if (lats.index != lons.index || lats.index != headings.index) {
            L.e("processLocation unexpected indexes", lats.index, lons.index, headings.index);
        }

        else {
            for (int i = 0; i<lats.index; i++) {
                if (lats.times[i] != lons.times[i] || lats.times[i] != headings.times[i]) {
                    L.e("processLocation unexpected times", lats.times[i], lons.times[i], headings.times[i]);
                    continue;
                }

                onInterpolatedLocation(lats.times[i], lats.values[i], lons.values[i], normalizeHeading(headings.values[i]));
            }
        }

        lats.index = 0;
        lons.index = 0;
        headings.index = 0;
    }

    /**
     * Maps an unwrapped heading back into 0..360; for example, 370 gives 10 and -10 gives 350.
     */
    private static double normalizeHeading(double h) {
        double r = h % 360.0;
        return r < 0 ? r + 360.0 : r;
    }

    protected abstract void onInterpolatedLocation(long timeMs, double lat, double lon, double heading);
}

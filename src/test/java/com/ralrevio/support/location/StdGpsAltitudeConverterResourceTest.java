/*
 * Starts StdGpsAltitudeConverter against the test application's files, converts ellipsoid
 * altitudes to mean sea level at a few places, and then stops it. start() must succeed first,
 * because it copies the grid that the lookups read.
 */
package com.ralrevio.support.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The converter copies the geoid grid of res/raw to the app's files on first start and reads the
 * offsets from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StdGpsAltitudeConverterResourceTest {

    @Test
    public void gpsAltitudeBecomesMeanSeaLevelWithTheGeoidOffsetOfThePlace() {
        StdGpsAltitudeConverter converter = new StdGpsAltitudeConverter();
        assertTrue(converter.start(RuntimeEnvironment.getApplication()));

        // the geoid lies about 17 m above the ellipsoid at 0N 0E and about 30 m below it at the
        // South Pole
        assertEquals(100 - 17.16, converter.getAltitudeM_MeanSeaLevel(0, 0, 100), 0.01);
        // At the South Pole the offset is negative, so the sea-level altitude comes out higher
        // than the GPS altitude.
        assertEquals(100 + 29.53, converter.getAltitudeM_MeanSeaLevel(-90, 0, 100), 0.01);
        // west longitudes wrap round to the east: 105W is column 255E
        assertEquals(converter.getAltitudeM_MeanSeaLevel(40, 255, 0), converter.getAltitudeM_MeanSeaLevel(40, -105, 0), 0.0);
        converter.stop();
    }
}

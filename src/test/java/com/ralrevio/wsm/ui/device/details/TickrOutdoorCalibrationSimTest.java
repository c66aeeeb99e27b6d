/*
 * Checks that the simulated TICKR's outdoor calibration finishes from GPS fixes alone. The test
 * turns licensed feature 1 on and grants fine location. It opens the outdoor calibration through
 * TickrIndoorCalibrationSimTest's helpers, then feeds 110 one-second fixes through Robolectric's
 * location shadow. Finally it asserts the calibration's success screen, and the @After method
 * switches the feature off again.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ralrevio.wsm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/**
 * The simulated TICKR's outdoor run calibration behind the connector's licensed feature 1
 * (enabled by this test): against the phone's GPS, whose fixes (a runner going north at 4 m/s)
 * come through Robolectric's location shadow, it runs 400 m and ends on its result.
 */
@RunWith(RobolectricTestRunner.class)
public class TickrOutdoorCalibrationSimTest {

    @After
    public void licenceAsIssued() throws Exception {
        // Turns feature 1 back off after every test, whether it passed or failed, so the switch
        // made in the test does not stay on.
        SimScreens.feature(1, false);
    }

    @Test
    public void theOutdoorCalibrationReachesItsResult() throws Exception {
        SimScreens.feature(1, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity calibration = TickrIndoorCalibrationSimTest.startCalibration(R.id.tcsf_outdoor);

        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        for (int s = 0; s < 110; s++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Each second moves 4 m north, using 111,320 m per degree of latitude. At s = 100 the
            // offset is 400 / 111,320, about 0.00359 degrees. The 110 fixes cover 436 m, a little
            // past the 400 m run.
            fix.setLatitude(51.5 + s * 4 / 111_320.0);
            fix.setLongitude(-0.1);
            fix.setSpeed(4f);
            fix.setAccuracy(5f);
            // Both timestamps are read from the clocks at the moment of the fix, so each fix
            // carries the current wall and elapsed-realtime times.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            // One simulated second passes per fix, which makes the 4 m step match the 4 m/s speed
            // set on the fix.
            SimScreens.run(Duration.ofSeconds(1));
        }
        TickrIndoorCalibrationSimTest.assertSucceeded(calibration);
    }
}

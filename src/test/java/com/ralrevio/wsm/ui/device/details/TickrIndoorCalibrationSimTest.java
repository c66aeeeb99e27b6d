/*
 * Switches feature 1 on, opens the strap's calibration through startCalibration with the indoor
 * choice, lets 210 simulated seconds pass and checks the result title. The @After method turns the
 * feature off again whatever the outcome. startCalibration and assertSucceeded are static and
 * package-visible.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.wsm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The simulated TICKR's indoor run calibration behind the connector's licensed feature 1 (enabled
 * by this test): against the treadmill speed the user sets (7 km/h, the screen's start), it runs
 * 400 m and ends on its result.
 */
@RunWith(RobolectricTestRunner.class)
public class TickrIndoorCalibrationSimTest {

    /** Opens the TICKR's calibration from its device details and starts the chosen one. */
    static Activity startCalibration(int choice) throws Exception {
        Activity details = SimScreens.deviceDetails("HR_CRUX", ProductType.WAHOO_TICKR);
        details.findViewById(R.id.ddbaf_sensor_calibrate).performClick();
        Activity calibration = SimScreens.follow(details);
        // choice is the id of the selection screen's option to tap, such as R.id.tcsf_indoor.
        calibration.findViewById(choice).performClick();
        // the strap, connected a while, measures the runner's speed
        SimScreens.run(Duration.ofSeconds(5));
        calibration.findViewById(R.id.tcf_start_button).performClick();
        // Runs only the tasks due now, so the caller decides how long the calibration gets.
        SimScreens.idle();
        return calibration;
    }

    static void assertSucceeded(Activity calibration) {
        assertEquals(calibration.getString(R.string.hr_calib_done_success),
                ((TextView) calibration.findViewById(R.id.tcrf_title)).getText().toString());
    }

    @After
    public void licenceAsIssued() throws Exception {
        SimScreens.feature(1, false);
    }

    @Test
    public void theIndoorCalibrationReachesItsResult() throws Exception {
        SimScreens.feature(1, true);
        Activity calibration = startCalibration(R.id.tcsf_indoor);
        // 400 m at 7 km/h
        SimScreens.run(Duration.ofSeconds(210));
        assertSucceeded(calibration);
    }
}

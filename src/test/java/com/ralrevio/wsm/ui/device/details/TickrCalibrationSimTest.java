/*
 * Opens the strap's calibration from its details and moves its navigation graph straight to the
 * indoor calibration fragment. After pressing start and waiting five more simulated seconds, it
 * checks that the run calibration processor is not calibrating. Feature 1 is left as issued, so
 * this is the case the licence refuses; TickrIndoorCalibrationSimTest turns the feature on and
 * expects success.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationFragment;
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationSelectionFragmentDirections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The simulated TICKR ("HR_CRUX"): device details offer Calibrate, and the calibration stays behind
 * the connector's licence: it needs ActivityControl, which only the licensed feature 1 offers.
 */
@RunWith(RobolectricTestRunner.class)
public class TickrCalibrationSimTest {

    @Test
    public void theCalibrationIsOfferedAndStaysBehindTheLicence() throws Exception {
        Activity details = SimScreens.deviceDetails("HR_CRUX", ProductType.WAHOO_TICKR);
        View calibrate = details.findViewById(R.id.ddbaf_sensor_calibrate);
        assertEquals(View.VISIBLE, calibrate.getVisibility());
        calibrate.performClick();
        FragmentActivity calibration = (FragmentActivity) SimScreens.follow(details);

        // the selection screen's indoor choice, as its navigate() sends it
        NavHostFragment host = (NavHostFragment) calibration.getSupportFragmentManager().findFragmentById(R.id.tca_fragment_container_view);
        host.getNavController().navigate(TickrCalibrationSelectionFragmentDirections.Companion.actionTickrCalibrationSelectionToTickrCalibrationFragment(
                SimScreens.sensorOf(calibration).getSensorId(), TickrCalibrationFragment.TickrCalibrationType.INDOOR));
        // the strap, connected a while, measures the runner's speed: only the licence is missing
        SimScreens.run(Duration.ofSeconds(5));
        // The start button belongs to the fragment just navigated to and is found through the
        // activity's view tree.
        calibration.findViewById(R.id.tcf_start_button).performClick();
        SimScreens.run(Duration.ofSeconds(5));

        // The processor is taken from the sensor whose id the calibration screen was launched
        // with.
        assertFalse(SimScreens.sensorOf(calibration).getProcessor(StdRunCalibrationProcessor.class).isCalibrating());
    }
}

package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationFragment;
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationSelectionFragmentDirections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The simulated TICKR ("HR_CRUX"): device details offer Calibrate, and a treadmill calibration runs
 * to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class TickrCalibrationSimTest {

    @Test
    public void aTreadmillCalibrationRunsToSuccess() throws Exception {
        Activity details = SimScreens.deviceDetails("HR_CRUX", ProductType.WAHOO_TICKR);
        View calibrate = details.findViewById(R.id.ddbaf_sensor_calibrate);
        assertEquals(View.VISIBLE, calibrate.getVisibility());
        calibrate.performClick();
        FragmentActivity calibration = (FragmentActivity) SimScreens.follow(details);

        // the selection screen's indoor choice, as its navigate() sends it
        NavHostFragment host = (NavHostFragment) calibration.getSupportFragmentManager().findFragmentById(R.id.tca_fragment_container_view);
        host.getNavController().navigate(TickrCalibrationSelectionFragmentDirections.Companion.actionTickrCalibrationSelectionToTickrCalibrationFragment(
                SimScreens.sensorOf(calibration).getSensorId(), TickrCalibrationFragment.TickrCalibrationType.INDOOR));
        SimScreens.idle();
        calibration.findViewById(R.id.tcf_start_button).performClick();
        // 400 m at the treadmill's least speed, 7 km/h
        SimScreens.run(Duration.ofSeconds(210));

        assertEquals(calibration.getString(R.string.hr_calib_done_success),
                ((TextView) calibration.findViewById(R.id.tcrf_title)).getText().toString());
    }
}

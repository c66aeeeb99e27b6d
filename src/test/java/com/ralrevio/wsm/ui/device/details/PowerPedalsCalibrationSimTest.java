/*
 * Pairs the simulated pedals through SimScreens and confirms that details hide Calibrate. It then
 * opens the calibration screen directly through its own launch method, passing the left pedal's
 * sensor id. Pressing the screen's button and running six simulated seconds must leave the manual
 * zero processor COMPLETE, with a torque offset from -40 to 40 and the screen showing the success
 * text.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The simulated power pedals ("PWR_CRUX"): device details offer their calibration only once the
 * right pedal is seen as a remote sensor of the left, which the connector's licence (feature 16)
 * keeps off; the calibration screen, opened as device details open it, runs to a zero offset.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerPedalsCalibrationSimTest {

    @Test
    public void theZeroRunsToAnOffset() throws Exception {
        Activity details = SimScreens.deviceDetails("PWR_CRUX", ProductType.WAHOO_POWER_PEDALS_LEFT);
        assertEquals(View.GONE, details.findViewById(R.id.ddbaf_sensor_calibrate).getVisibility());
        // Stays -1 when no left pedal paired; if several match, the loop keeps the last one.
        int left = -1;
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) left = sensor.getSensorId();
        }
        // Launched from details the way details themselves launch it, because the Calibrate button
        // there is gone.
        PowerPedalsCalibrationActivity.Companion.launch(details, left);
        Activity calibration = SimScreens.follow(details);
        calibration.findViewById(R.id.ppcf_button).performClick();
        SimScreens.run(Duration.ofSeconds(6));

        // sensorOf reads the sensorId extra from the calibration's intent, so this is the sensor
        // that launch was given.
        StdManualZeroProcessor zero = SimScreens.sensorOf(calibration).getProcessor(StdManualZeroProcessor.class);
        assertEquals(StdManualZeroProcessor.StdManualZeroProcessorState.COMPLETE, zero.getStdManualZeroProcessorState());
        int offset = zero.getManualZeroCalibrationResult().getTorqueOffset();
        assertTrue(String.valueOf(offset), offset >= -40 && offset <= 40);
        assertEquals(calibration.getString(R.string.PowerPedals_calibration_success),
                ((TextView) calibration.findViewById(R.id.ppcf_calibration_status)).getText().toString());
    }
}

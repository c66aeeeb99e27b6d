/*
 * Opens the simulated trainer's device details and checks that a brake strength spindown is
 * reported as required. It then runs the advanced spindown through its confirmation dialog and the
 * simulated time it takes. Finally it checks that the resulting factor is shown and that the
 * calibration is no longer required.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.spindown.SpindownAdvancedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The simulated KICKR trainer's advanced spindown (SIMDeviceKickr, PAIR_SIM "KICKR"), from its
 * device details to the brake strength factor set on the trainer.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrAdvancedSpindownTest extends SimDeviceDetails {

    @Test
    public void theAdvancedSpindownRunsFromDeviceDetailsToTheBrakeFactor() {
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        StdCalibrationStatusProcessor calibration = sensor.getProcessor(StdCalibrationStatusProcessor.class);
        // Comparing with Boolean.TRUE also fails on null, so the processor must positively report
        // the spindown as required.
        assertEquals(Boolean.TRUE, calibration.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN));

        // Uses KickrSpindownTest's helper to pick the spindown option at index 1 on the details
        // screen.
        KickrSpindownTest.chooseSpindown(details, 1);
        // on a strain gauge trainer it asks to be confirmed
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SpindownAdvancedActivity advanced = next(details, SpindownAdvancedActivity.class);
        // 5 minutes' warm-up, then a spindown with the brake off and one with it on
        runFor(8 * 60);

        // the factor the app worked out from the two coasts and the trainer's brake model
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.sf_spindown_results_details_bf).getVisibility());
        String factor = text(advanced, R.id.sf_spindown_results_details_bf);
        // The factor text must end in a colon, a space and a two-decimal number from 0.90 to 1.19,
        // for example ': 1.03'. On failure, the message shows the actual text.
        assertTrue(factor, factor.matches(".*: (0\\.9|1\\.[01])[0-9]"));
        assertEquals(Boolean.FALSE, calibration.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN));
    }
}

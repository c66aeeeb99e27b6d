/*
 * Starts a spindown from the trainer's details, lets the simulation run a full minute to its
 * result, and compares the processor's timed coast with the text the spindown screen shows.
 * chooseSpindown is static and package-visible, so it can be called from other tests in the
 * package. It asserts that the spindown button is visible and enabled before tapping it.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.spindown.SpindownActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The simulated KICKR trainer's spindown (SIMDeviceKickr, PAIR_SIM "KICKR"), from its device
 * details to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrSpindownTest extends SimDeviceDetails {

    /** Taps the spindown button and picks one of the spindown types offered. */
    static void chooseSpindown(DeviceDetailsActivity details, int type) {
        View button = details.findViewById(R.id.ddbaf_sensor_perform_spindown);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue("the hardware revision enables it", button.isEnabled());
        button.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        idle();
    }

    @Test
    public void theSpindownRunsFromDeviceDetailsToItsResult() {
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        chooseSpindown(details, 0);
        SpindownActivity spindown = next(details, SpindownActivity.class);
        runFor(60);

        // the rider spun up and stopped; the trainer timed the coast from 300 to 100 rpm, slowed by
        // its drag alone (10 rpm a second)
        assertEquals(20.0, sensor.getProcessor(StdSpinDownProcessor.class).getResult().getResultTime(), 0.2);
        assertTrue(text(spindown, R.id.sf_complete_details), text(spindown, R.id.sf_complete_details).contains("20.0"));
    }
}

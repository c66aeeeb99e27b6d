/*
 * Drives the bike-size picker from the simulated trainer's device details and checks that the
 * choice reaches the trainer's processor. The test opens details through the base class and taps
 * the bike row. It then builds the size activity from the intent that details sent, taps the
 * action of the last size row and confirms the dialog. Finally it lets the simulation run one
 * second before reading the processor.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.kickr.StdKickrClimbBikeType;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.kickrbike.KickrBikeSizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bike size of the simulated KICKR trainer (SIMDeviceKickr, PAIR_SIM "KICKR"), picked in its
 * device details.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrBikeSizeTest extends SimDeviceDetails {

    @Test
    public void aBikeSizePickedInDeviceDetailsIsSetOnTheTrainer() {
        // Pairs the simulated trainer and runs ten simulated seconds, so it is connected before
        // the bike row is tapped.
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        details.findViewById(R.id.ddcf_sensor_bike).performClick();
        idle();
        // Fails unless tapping the row asked Android to start KickrBikeSizeActivity.
        KickrBikeSizeActivity size = next(details, KickrBikeSizeActivity.class);
        // the header, then the sizes in order: the last one is a 29" mountain bike
        row(size.findViewById(R.id.kbsa_recyclerView), 5).findViewById(R.id.uiiac_action).performClick();
        idle();
        // Confirms the latest alert dialog; runFor(1) then gives the main looper ten 100 ms steps
        // for the trainer to report back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(1);

        // the trainer keeps the hub height and wheel base the app sent, and reports them back
        StdKickrAdvancedProcessor processor = sensor.getProcessor(StdKickrAdvancedProcessor.class);
        assertEquals(StdKickrClimbBikeType.MTB_29, processor.getBikeType());
        assertEquals(Integer.valueOf(365), processor.getHubHeight());
        assertEquals(Integer.valueOf(1160), processor.getWheelBase());
        // The size screen finishes itself once the choice is confirmed.
        assertTrue(size.isFinishing());
    }
}

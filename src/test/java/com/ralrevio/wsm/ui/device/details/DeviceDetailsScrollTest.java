/*
 * Opens the simulated heart-rate sensor's device details and waits for the firmware-update row to
 * show. It checks that the row lies fully outside the window, scrolls it into view with
 * requestRectangleOnScreen, and taps it to start FwuActivity.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.FwuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device details stack more rows than the window holds: a row below it is laid out, the user
 * scrolls to it and taps it. Here the simulated heart-rate sensor's "Update firmware" button (its
 * firmware check finds the newer release of stubs/firmware).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsScrollTest {

    @Test
    public void aRowBelowTheWindowIsLaidOutAndCanBeScrolledToAndTapped() throws Exception {
        Activity details = SimScreens.deviceDetails("HRM", ProductType.GENERIC_HEARTRATE);
        View update = details.findViewById(R.id.ddif_sensor_update_firmware);
        SimScreens.waitFor(update::isShown);
        View window = details.getWindow().getDecorView();
        // A positive height proves the row was laid out. A false visible-rect result proves that
        // none of it lies inside the window yet.
        assertTrue("below the window", update.getHeight() > 0 && !update.getGlobalVisibleRect(new Rect()));

        // Asks the scrolling parents to bring the whole row on screen immediately, so the checks
        // below need no looper idling.
        update.requestRectangleOnScreen(new Rect(0, 0, update.getWidth(), update.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(update.getGlobalVisibleRect(shown));
        // A visible height equal to the row's height means no part is clipped. A bottom edge
        // within the decor view's height means the row sits inside the window.
        assertEquals(update.getHeight(), shown.height());
        assertTrue(shown.bottom <= window.getHeight());
        update.performClick();
        assertEquals(FwuActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Pairs the trainer with feature 16 left as issued. It checks that the trainer has no remote
 * sensor processor and that neither remote-sensor row of its details is shown.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote sensors of the simulated KICKR trainer (SIMDeviceKickr, PAIR_SIM "KICKR"), its KICKR
 * CLIMB and its DIRCON bridge: like the app's own BSensorHelper, the trainer offers them only with
 * the connector's licensed feature 16, which no key here unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrRemoteSensorsTest extends SimDeviceDetails {

    @Test
    public void theRemoteSensorsStayLockedWithoutTheLicensedFeature() {
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        // A null processor shows the trainer offered no remote sensors. The containers are checked
        // as GONE, not only the rows inside them, so nothing of either section takes space on the
        // screen.
        assertNull(sensor.getProcessor(StdRemoteSensorProcessor.class));
        assertEquals(View.GONE, details.findViewById(R.id.ddrdf_sensor_kickr_climb_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ddrdf_sensor_dircon_container).getVisibility());
    }
}

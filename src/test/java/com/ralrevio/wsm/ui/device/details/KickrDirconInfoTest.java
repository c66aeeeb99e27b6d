/*
 * Switches feature 16 on through SimScreens.feature, opens the DIRCON info screen from the
 * trainer's details, and looks for the host name, address and MAC address among its visible texts.
 * The @After method switches the feature off again even when the test fails, because the feature
 * set is static and outlives the test.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertTrue;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.wsm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The DIRCON bridge of the simulated KICKR (PAIR_SIM "KICKR"), offered with the connector's
 * licensed feature 16 (enabled by this test): its info shows the network status the bridge
 * reports, this machine's loopback host name and address and the bridge's MAC address.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrDirconInfoTest extends SimDeviceDetails {

    @After
    public void licenceAsIssued() throws Exception {
        SimScreens.feature(16, false);
    }

    @Test
    public void theDirconInfoShowsItsNetworkStatus() throws Exception {
        SimScreens.feature(16, true);
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        details.findViewById(R.id.ddrdf_sensor_dircon).performClick();
        KickrDirconInfoActivity dircon = next(details, KickrDirconInfoActivity.class);
        // Two simulated seconds let the bridge report its status before the window's texts are
        // collected.
        runFor(2);

        List<String> texts = texts(dircon);
        assertTrue(texts.toString(), texts.contains("localhost"));
        assertTrue(texts.toString(), texts.contains("127.0.0.1"));
        assertTrue(texts.toString(), texts.contains("2D:10:5E:B2"));
    }
}

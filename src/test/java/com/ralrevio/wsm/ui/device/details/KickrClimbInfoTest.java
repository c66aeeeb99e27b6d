/*
 * Opens the climb info screen from the simulated trainer's details with feature 16 switched on by
 * reflection, and checks the titles and values its rows show. The feature set is a static shared
 * by the whole JVM. So the test adds 16 before opening details and removes it in the finally
 * block, whatever the assertions do. Unlike SimScreens.feature, it changes the set without locking
 * on it.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.util.Features;
import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The KICKR CLIMB info of the simulated KICKR (SIMDeviceKickr), opened from its row in device
 * details: its rows show their values under their titles. The trainer offers its CLIMB only with
 * the connector's licensed feature 16 (without it the row stays gone: KickrRemoteSensorsTest),
 * which this test alone enables, for itself.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrClimbInfoTest extends SimDeviceDetails {

    @Test
    public void theClimbRowOpensTheClimbInfoWithItsValuesUnderTitles() throws Exception {
        Field field = Features.class.getDeclaredField("sEnabled");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<Integer> enabled = (Set<Integer>) field.get(null);
        // Added before openDetails, so the feature is already on while the trainer pairs and
        // connects.
        enabled.add(16);
        try {
            openDetails("KICKR", ProductType.WAHOO_KICKR);
            details.findViewById(R.id.ddrdf_sensor_kickr_climb).performClick();
            KickrClimbInfoActivity info = next(details, KickrClimbInfoActivity.class);
            // One simulated second lets the climb report its values before the rows are read.
            runFor(1);

            assertEquals(View.VISIBLE, info.findViewById(R.id.kcia_firmwate_version).getVisibility());
            assertEquals("Firmware version", row(info, R.id.kcia_firmwate_version, R.id.uiid_title));
            assertEquals("1.1.2", row(info, R.id.kcia_firmwate_version, R.id.uiid_detail));
            assertEquals("Minimum tilt", row(info, R.id.kcia_minimum_tilt, R.id.uiid_title));
            // The minimum tilt is shown with one decimal and a percent sign.
            assertEquals("-10.0%", row(info, R.id.kcia_minimum_tilt, R.id.uiid_detail));
            assertEquals("Serial number", row(info, R.id.kcia_serial, R.id.uiid_title));
            assertTrue(info.findViewById(R.id.kcia_serial).isShown());
        } finally {
            enabled.remove(16);
        }
    }

    /**
     * Reads the text of view textId inside row rowId. A missing row id ends in a
     * NullPointerException, and a view that is not a TextView ends in a ClassCastException.
     */
    private static String row(KickrClimbInfoActivity info, int rowId, int textId) {
        return ((TextView) info.findViewById(rowId).findViewById(textId)).getText().toString();
    }
}

/*
 * Pairs the trainer at its 2020 hardware revision and checks that its details show the guides row.
 * It then follows that row, and the modes guide after it, through two started activities to the
 * app's browser. The browser must show the guide's title.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The simulated KICKR at hardware revision 6 (PAIR_SIM "KICKR_2020"), a KICKR of 2020: its device
 * details show the K20 guides row, and a guide opens in the app's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrK20GuidesTest extends SimDeviceDetails {

    @Test
    public void theKickrOf2020ShowsItsGuides() {
        openDetails("KICKR_2020", ProductType.WAHOO_KICKR);
        View guides = details.findViewById(R.id.ddcf_kickr20_guides);
        assertEquals(View.VISIBLE, guides.getVisibility());
        guides.performClick();
        K20GuidesActivity k20Guides = next(details, K20GuidesActivity.class);

        k20Guides.findViewById(R.id.wf_k20ga_modes).performClick();
        BrowserActivity browser = next(k20Guides, BrowserActivity.class);
        // texts sees only visible text views, so the title must actually be shown, not merely
        // present in the layout.
        assertTrue(texts(browser).contains(k20Guides.getString(R.string.Understanding_modes)));
    }
}

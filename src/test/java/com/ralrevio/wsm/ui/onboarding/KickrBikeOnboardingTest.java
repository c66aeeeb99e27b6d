/*
 * Walks the KICKR BIKE's onboarding. OnboardingWalk picks the KICKR family and then the bike by
 * row text, and the test asserts the home screen and the single default profile. The fit wizard
 * button only has to start FitWizardSelectorActivity, while the pair button leads to a search
 * whose single find opens by itself and is then paired. A second test builds a plain
 * OnboardingActivity and checks that an 11-cog cassette view shows the first preset for 11 cogs in
 * gear-combos.json.
 */
package com.ralrevio.wsm.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.support.util.StdJSONUtils;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.application.WFApplication;
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity;
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeCassetteLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The KICKR BIKE's onboarding: its home screen, on the bike profile the app starts with, leads to
 * the bike fit and to the bike's pairing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class KickrBikeOnboardingTest {

    @Test
    public void theHomeScreenOpensTheBikeFitAndTheBikeFoundIsPaired() {
        final OnboardingWalk walk = new OnboardingWalk();
        // Rows are matched by the exact text they show, not by position.
        walk.tapRow(R.id.pff_recyclerview, "KICKR");
        walk.tapRow(R.id.spff_recyclerview, "KICKR bike");
        assertEquals(R.id.kickrBikeHomeFragment, walk.nav.getCurrentDestination().getId());
        // the default profile made at start is selected
        assertEquals(1, StdKickrBikeManager.get().getProfileCfgs().size());
        assertEquals(StdKickrBikeManager.get().getProfileCfgs().get(0).getId(), StdKickrBikeManager.get().getSelectedProfileId());

        walk.click(R.id.kbhf_fit_wizard_button);
        // Only the started intent's target class is checked; the wizard itself is not launched.
        assertEquals(FitWizardSelectorActivity.class.getName(),
                shadowOf(walk.activity).getNextStartedActivity().getComponent().getClassName());

        walk.click(R.id.kbhf_pair_phone_button);
        // Advances the looper one second so the search polls the simulated sensors it has found.
        OnboardingWalk.search();
        // the one KICKR BIKE found opens by itself
        assertEquals(R.id.deviceFoundFragment, walk.nav.getCurrentDestination().getId());
        final StdSensor sensor = walk.sensor();
        assertEquals(ProductType.WAHOO_KICKR_BIKE, sensor.getProductType());
        walk.click(R.id.dff_pair);
        // The pair button is what ties the found sensor to a profile.
        assertTrue(StdSensorProfileManager.get().isPairedToAny(sensor));
    }

    @Test
    public void theCassetteShowsTheFirstPresetOfItsCogCount() throws Exception {
        // This test does not use OnboardingWalk, so no permission, adapter or SIM discovery is set
        // up; the cassette view needs none of them.
        final OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // the bike profile's cassette has 11 cogs, as the home screen's cog count sets it
        StdKickrBikeManager.get().setGearCfgCount(StdKickrBikeManager.get().getSelectedProfileId(), false, 11);
        final UIKickrBikeCassetteLayout cassette = new UIKickrBikeCassetteLayout(activity);
        cassette.refreshView(activity, StdKickrBikeManager.get().getSelectedProfileCfg().getGearCfg(false));

        // The cog count set above, 11, is the key into the asset's JSON, and the first entry of
        // its cassettes array is the expected label.
        final JSONObject first = StdJSONUtils.loadJSONFromAsset(activity, "gear-combos.json")
                .getJSONObject("11").getJSONArray("cassettes").getJSONObject(0);
        assertEquals(first.getString("description"),
                ((TextView) cassette.findViewById(R.id.uikbcl_cassette_range_a)).getText().toString());
    }
}

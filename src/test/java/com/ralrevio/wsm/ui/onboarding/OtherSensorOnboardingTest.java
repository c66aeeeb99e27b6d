/*
 * Onboards the simulated RPM sensor from the Other Sensors family with OnboardingWalk. The family
 * is picked and continued, the search polls, and the RPM row is tapped. The test checks that the
 * sensor is unpaired before Pair and paired to a profile after it.
 */
package com.ralrevio.wsm.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Onboarding of a bike sensor of the Other family: the user's pick pairs it to the bike profiles,
 * as CruxWorkoutType.isAssociated decides from the profiles' workout types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class OtherSensorOnboardingTest {

    @Test
    public void anRpmSensorFoundInOnboardingIsPaired() {
        final OnboardingWalk walk = new OnboardingWalk();
        walk.tapRow(R.id.pff_recyclerview, "OTHER SENSORS");
        walk.click(R.id.pfdf_continue);
        OnboardingWalk.search();
        walk.tapRow(R.id.dsf_recyclerView, "RPM");
        assertEquals(R.id.deviceFoundFragment, walk.nav.getCurrentDestination().getId());
        final StdSensor sensor = walk.sensor();
        assertEquals(ProductType.WAHOO_RPM, sensor.getProductType());
        // Asserting unpaired first shows that the pair tap, not the discovery, creates the
        // pairing.
        assertFalse(StdSensorProfileManager.get().isPairedToAny(sensor));

        walk.click(R.id.dff_pair);
        assertTrue(StdSensorProfileManager.get().isPairedToAny(sensor));
    }
}

/*
 * Walks the whole KICKR ROLLR setup in onboarding with simulated sensors. The test grants
 * location, switches on the platform Bluetooth adapter, sets the ALPHA profile and enables SIM
 * discovery, then taps through the screens by list position and button id. Looper time is advanced
 * wherever a search must poll or delayed work must run. assertAt checks the navigation destination
 * after each stage: the ROLLR found and paired, the POWRLINK pedals found through their own search
 * and paired, the calibration and wattage screens skipped past, and finally the KICKR ecosystem
 * screen.
 */
package com.ralrevio.wsm.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.application.WFApplication;
import com.ralrevio.wsm.manager.WFCfgManager;
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The simulated KICKR ROLLR (SIMDeviceKickrRollr) found by the onboarding's ROLLR search and set up
 * with the simulated POWRLINK pedals (SIMDeviceCruxPwrBtle) as its power meter, as a new user with
 * an ALPHA profile walks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class KickrRollrSetupTest {

    private OnboardingActivity activity;
    private NavController nav;

    /**
     * Runs only the tasks that are due now. Delayed work needs ShadowLooper.idleMainLooper with a
     * duration.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The NavHostFragment's primary navigation fragment is the destination currently on screen.
     */
    private Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.oa_fragment_container_view);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The list is measured at 1080 by 4000 px so that it binds its rows. A position whose row
     * falls outside that area has no view holder, and the assertion fails.
     */
    private void tapRow(int listId, int position) {
        final RecyclerView list = current().requireView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        row.itemView.performClick();
        idle();
    }

    private void tap(int viewId) {
        current().requireView().findViewById(viewId).performClick();
        idle();
    }

    /**
     * Resource entry names are compared instead of raw ids, so a failure names both destinations.
     */
    private void assertAt(int destinationId) {
        assertEquals(activity.getResources().getResourceEntryName(destinationId),
                activity.getResources().getResourceEntryName(nav.getCurrentDestination().getId()));
    }

    @Test
    public void theRollrIsFoundAndSetUpThroughItsOnboarding() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A null custom adapter, with the platform adapter then enabled, is the same step
        // OnboardingWalk takes against the factory keeping the first adapter it finds.
        BluetoothAdapterFactory.setBluetoothAdapterCustom(null);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        idle();
        nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.oa_fragment_container_view)).getNavController();
        // the ROLLR is offered to ALPHA profiles; the simulated sensors are found with no radio
        WFCfgManager.Companion.get().setUserProfile(CruxAppProfileType.ALPHA);
        StdDiscoveryManager.get().setNetworkTypeEnabled(HardwareConnectorTypes.NetworkType.SIM, true);
        idle();

        // KICKR family, then the ROLLR (after the bike and the KICKR), its assembly skipped
        tapRow(R.id.pff_recyclerview, 1);
        tapRow(R.id.spff_recyclerview, 3);
        tap(R.id.kraf_skip_assembly);
        tap(R.id.pfdf_continue);
        // the ROLLR search finds the one ROLLR and opens it
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertAt(R.id.deviceFoundFragment);
        assertEquals(ProductType.WAHOO_KICKR_ROLLR, StdSensorManager.get()
                .getSensor(nav.getCurrentBackStackEntry().getArguments().getInt("sensorId")).getProductType());
        // The found screen's delayed work is allowed to run before Pair is tapped.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(R.id.dff_pair);
        tap(R.id.ofwuf_skip);

        // its power meter: the POWRLINK pedals, found by their own search
        assertAt(R.id.kickrRollrChoosePowerMeterFragment);
        // Row 1 of the power-meter choice list is the option that leads to the POWRLINK search
        // asserted below.
        tapRow(R.id.krcpmf_recyclerview, 1);
        tap(R.id.pfdf_continue);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertAt(R.id.kickrRollrPowrLinkSearchFragment);
        tapRow(R.id.dsf_recyclerView, 1);
        assertAt(R.id.kickrRollrPowrLinkFoundFragment);
        // This screen carries the pedals under the argument powrLinkSensorId, not sensorId.
        assertTrue(StdSensorManager.get().getSensor(nav.getCurrentBackStackEntry().getArguments()
                .getInt("powrLinkSensorId")).getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(R.id.dff_pair);
        tap(R.id.ofwuf_skip);
        // These taps move past the power-pedal options, the calibration prompt and the following
        // screens without calibrating.
        tap(R.id.ppaf_options_next);
        assertAt(R.id.kickrRollrPowrLinkNeedsCalibrateFragment);
        tap(R.id.ppncf_button_skip);
        tap(R.id.clf_button_next);
        tap(R.id.podf_button);

        // the ROLLR's wattage and cadence, the last of its setup, then what else a KICKR can have
        assertAt(R.id.kickrRollrWattageCadenceFragment);
        tap(R.id.krwcf_button);
        assertAt(R.id.kickrEcoSystemFragment);
    }
}

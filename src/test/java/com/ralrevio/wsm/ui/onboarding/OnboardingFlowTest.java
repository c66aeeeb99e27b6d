/*
 * Robolectric tests that drive OnboardingActivity through its navigation graph and read each step
 * back from the NavController of its NavHostFragment. setUp builds the activity, drains the main
 * looper and keeps the controller, the activity and the nav controller in fields that every test
 * shares. tapRow forces a layout on a screen's RecyclerView so its rows exist, then clicks one.
 * continueWithTickr chains such taps from the family list to TICKR's continue button. The sensor
 * tests register simulated sensors and check which ones the activity holds as requested across
 * stop, restart and recreation, including the firmware sheet and its poller.
 */
package com.ralrevio.wsm.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxHrBtle;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.application.WFApplication;
import com.ralrevio.wsm.model.ProductFamily;
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity;
import com.ralrevio.wsm.ui.onboarding.fragment.fwu.OnboardingFwuBottomSheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start of onboarding: the product family list, a family's description, the device search it
 * leads to, and a found sensor picked there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class OnboardingFlowTest {

    /**
     * Kept so tests can pause, stop, restart, resume and recreate the activity.
     */
    private ActivityController<OnboardingActivity> controller;
    /**
     * Reassigned after recreate, so that fwuSheet reads the new instance's fragment manager.
     */
    private OnboardingActivity activity;
    private NavController nav;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        activity = controller.get();
        // Drains work posted during setup before the nav controller is read from the host.
        idle();
        nav = host().getNavController();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.oa_fragment_container_view);
    }

    /**
     * The host marks the current destination's fragment as primary in its child manager, so this
     * returns the screen on show.
     */
    private Fragment current() {
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps row {@code position} of the list {@code listId} on the current screen. */
    private void tapRow(int listId, int position) {
        final RecyclerView list = current().requireView().findViewById(listId);
        // Unbound positions have no view holder, so the list is measured and laid out by hand to
        // bind its rows before looking one up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        // The navigation a row click causes is only visible after the looper is drained.
        row.itemView.performClick();
        idle();
    }

    /** From the family list (header, KICKR family, TICKR, ...) through TICKR's description. */
    private void continueWithTickr() {
        assertEquals(R.id.productFamilyFragment, nav.getCurrentDestination().getId());
        // Row 0 is the header and row 1 the KICKR family, so row 2 is TICKR.
        tapRow(R.id.pff_recyclerview, 2);
        assertEquals(R.id.productFamilyDescriptionFragment, nav.getCurrentDestination().getId());
        // The chosen family travels as the "productFamily" argument of the destination's back
        // stack entry.
        assertTrue(family(nav.getCurrentBackStackEntry().getArguments()).isTickr());

        current().requireView().findViewById(R.id.pfdf_continue).performClick();
        idle();
    }

    private static ProductFamily family(Bundle args) {
        // Returns null if the bundle has no "productFamily" entry.
        return (ProductFamily) args.get("productFamily");
    }

    @Test
    public void aFamilyLeadsThroughItsDescriptionToDeviceSearch() {
        continueWithTickr();
        // Without the location permission, device search hands over to the permissions screen.
        assertEquals(R.id.locationPermissionsFragment, nav.getCurrentDestination().getId());
        // Device search stays just below the permissions screen and still holds the TICKR family
        // it was given.
        assertEquals(R.id.deviceSearchFragment, nav.getPreviousBackStackEntry().getDestination().getId());
        assertTrue(family(nav.getPreviousBackStackEntry().getArguments()).isTickr());
    }

    @Test
    public void theKickrFamilyOpensItsSubList() {
        tapRow(R.id.pff_recyclerview, 1);
        assertEquals(R.id.subProductFamilyFragment, nav.getCurrentDestination().getId());
        // KICKR opens a sub-family list, not a description.
        assertTrue(family(nav.getCurrentBackStackEntry().getArguments()).isKickr());
    }

    @Test
    public void aSensorPickedInDeviceSearchOpensDeviceFound() {
        // With the permission granted, device search stays on screen instead of handing over to
        // the permissions screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The factory keeps the first adapter it finds; this test's platform adapter is switched on.
        BluetoothAdapterFactory.setBluetoothAdapterCustom(null);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        // The app's simulated sensors are discovered with no radio (what the ENABLE_SIM
        // broadcast does; StdApp's managers keep the receivers of the first test's context).
        StdDiscoveryManager.get().setNetworkTypeEnabled(HardwareConnectorTypes.NetworkType.SIM, true);
        // Lets the discovery change take effect before the flow starts.
        idle();

        continueWithTickr();
        assertEquals(R.id.deviceSearchFragment, nav.getCurrentDestination().getId());
        // The list is filled on the search's poll.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The row must be bound once the poll has filled the list. Its click opens device found
        // with the family and a sensorId argument.
        tapRow(R.id.dsf_recyclerView, 1);
        assertEquals(R.id.deviceFoundFragment, nav.getCurrentDestination().getId());
        final Bundle args = nav.getCurrentBackStackEntry().getArguments();
        assertTrue(family(args).isTickr());
        // The sensorId argument must match a registered sensor, and for TICKR that sensor is of
        // heart rate type.
        final StdSensor sensor = StdSensorManager.get().getSensor(args.getInt("sensorId"));
        assertNotNull(sensor);
        assertEquals(HardwareConnectorTypes.SensorType.HEARTRATE, sensor.getProductType().getSensorType());
        // The activity requested the sensor, so it is released when onboarding stops.
        assertTrue(activity.getPairedSensors().contains(sensor.getSensorId()));
    }

    @Test
    public void aRequestedSensorIsRequestedAgainWhenOnboardingReturns() {
        final StdSensor sensor = StdSensorManager.get().registerCp(SIMDeviceCruxHrBtle.CP);
        // Requesting a sensor through the activity sets isRequested and adds the sensor to the
        // activity's paired list.
        activity.requestSensor(sensor.getSensorId());
        assertTrue(sensor.isRequested());

        // The user leaves the app, which releases the sensor, and comes back to the same screen.
        controller.pause().stop();
        assertFalse(sensor.isRequested());
        // Restarting and resuming must request the sensor again. The idle runs any work that is
        // posted for this.
        controller.restart().resume();
        idle();
        assertTrue(sensor.isRequested());
        assertTrue(activity.getPairedSensors().contains(sensor.getSensorId()));
    }

    /** Opens the firmware sheet of a simulated sensor, as a sensor picked in onboarding does. */
    private OnboardingFwuBottomSheetFragment showFwuSheet() {
        final StdSensor sensor = StdSensorManager.get().registerCp(SIMDeviceCruxHrBtle.CP);
        // The sheet is shown by sensor id and later found again under its class-name tag.
        OnboardingFwuBottomSheetFragment.Companion.show(activity.getSupportFragmentManager(), sensor.getSensorId());
        idle();
        return fwuSheet();
    }

    private OnboardingFwuBottomSheetFragment fwuSheet() {
        // Returns null once the sheet has been dismissed, which the back-press test relies on.
        return (OnboardingFwuBottomSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OnboardingFwuBottomSheetFragment");
    }

    @Test
    public void theFirmwareSheetLeftByBackStopsRefreshing() throws Exception {
        final OnboardingFwuBottomSheetFragment sheet = showFwuSheet();
        // mPoller is private, so reflection reads it. The test depends on the field keeping that
        // name.
        final java.lang.reflect.Field field = OnboardingFwuBottomSheetFragment.class.getDeclaredField("mPoller");
        field.setAccessible(true);
        final Poller poller = (Poller) field.get(sheet);
        assertTrue(poller.isPolling());

        // Pressing back on the sheet's dialog dismisses the sheet, and the sheet must stop its
        // poller when that happens.
        sheet.requireDialog().onBackPressed();
        idle();
        assertNull(fwuSheet());
        assertFalse(poller.isPolling());
    }

    @Test
    public void theFirmwareSheetShowsItsSensorAgainWhenRecreated() {
        // The title is read before recreation and must not be empty, so that the comparison
        // afterwards means something.
        final String title = ((TextView) showFwuSheet().requireView().findViewById(R.id.ofwubsf_title)).getText().toString();
        assertFalse(title.isEmpty());

        // Recreation builds a new activity whose fragment manager restores the sheet. The restored
        // sheet must show the same sensor's title.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(title, ((TextView) fwuSheet().requireView().findViewById(R.id.ofwubsf_title)).getText().toString());
    }
}

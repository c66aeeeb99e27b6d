/*
 * Helper that walks onboarding the way a user would. Its constructor builds an OnboardingActivity
 * and grants location. It then enables the platform Bluetooth adapter and SIM discovery, so
 * simulated sensors show up in searches without a radio. Tests call tapRow and click to move
 * through screens, search to let the device list poll, and sensor to read the sensor the found
 * screen shows. Every step idles the main looper so that navigation has finished before the next
 * lookup.
 */
package com.ralrevio.wsm.ui.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A user's walk through onboarding, with the app's simulated sensors discovered (no radio). One
 * walk a test class: StdApp's managers keep the receivers of the first test's context.
 */
class OnboardingWalk {

    /**
     * Package-private so tests can pass it to shadowOf and read started activities.
     */
    final OnboardingActivity activity;
    /**
     * Read after the first idle, once the NavHostFragment exists.
     */
    final NavController nav;

    OnboardingWalk() {
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        idle();
        nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.oa_fragment_container_view)).getNavController();
        // The permission is granted after the activity is built but before any search screen is
        // reached.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The factory keeps the first adapter it finds; this test's platform adapter is switched on.
        BluetoothAdapterFactory.setBluetoothAdapterCustom(null);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        // what the ENABLE_SIM broadcast does
        StdDiscoveryManager.get().setNetworkTypeEnabled(HardwareConnectorTypes.NetworkType.SIM, true);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device search poll the sensors discovered. */
    static void search() {
        // One second of looper time is enough for the search's poll, per the tests that call this.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The screen on show: the primary navigation fragment of the host in
     * oa_fragment_container_view.
     */
    Fragment current() {
        return ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.oa_fragment_container_view)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Idles after the click so the next lookup sees the new destination.
     */
    void click(int viewId) {
        current().requireView().findViewById(viewId).performClick();
        idle();
    }

    /** Taps the row of the list listId that shows text. */
    void tapRow(int listId, String text) {
        final RecyclerView list = current().requireView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Only the rows the 4000 px layout attached are checked, and the first row containing the
        // text is clicked. A missing text throws with every text in the list, to show what was on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches a whole TextView text, not a substring.
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The sensor the current screen (device found) is about. */
    StdSensor sensor() {
        return StdSensorManager.get().getSensor(nav.getCurrentBackStackEntry().getArguments().getInt("sensorId"));
    }

    /**
     * Unlike the walker in the profile test, it includes invisible TextViews and builds a new list
     * at each level.
     */
    static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

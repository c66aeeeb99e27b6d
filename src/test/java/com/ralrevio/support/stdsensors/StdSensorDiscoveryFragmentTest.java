/*
 * Tests the sensor discovery screen's list after starting the app from its splash screen. Sensors
 * are made known either by turning on simulated discovery or by pairing a simulated heart rate
 * monitor through a broadcast. The discovery activity is then built, its list is measured and laid
 * out so its rows exist, and every TextView text under it is collected. Each sensor held by
 * StdSensorManager must appear by display name, and for discovered sensors the first one's
 * connection state text must be shown too.
 */
package com.ralrevio.support.stdsensors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevio.support.R;
import com.ralrevio.wsm.ui.SplashActivity;
import com.ralrevio.wsm.ui.WSMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensor discovery test screen, with SIM discovery turned on by StdDiscoveryManager's
 * ENABLE_SIM broadcast (the code's simulated devices are found with no radio).
 */
@RunWith(RobolectricTestRunner.class)
public class StdSensorDiscoveryFragmentTest {

    /**
     * Walks the view tree depth first: a TextView is taken as a leaf, any other ViewGroup is
     * searched through its children, and other views are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aRowPerFoundSensorWithItsNameAndState() throws InterruptedException {
        WSMTestActivity main = startMain();
        // An enable value of 1 turns simulated discovery on before the screen opens, so the
        // screen's scan can find the simulated devices.
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdDiscoveryManager.ENABLE_SIM")
                .putExtra("enable", 1));
        ShadowLooper.idleMainLooper();
        StdSensorDiscoveryActivity activity =
                Robolectric.buildActivity(StdSensorDiscoveryActivity.class).setup().get();
        // Found sensors may arrive from another thread, so this waits up to 50 times 20 ms, about
        // one second, idling the main looper each time, and stops at the first sensor.
        for (int i = 0; i < 50 && StdSensorManager.get().getSensors().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(StdSensorManager.get().getSensors().isEmpty());

        List<String> texts = listedTexts(activity);
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            assertTrue(texts.toString(), texts.contains(sensor.getDisplayName()));
        }
        StdSensor first = StdSensorManager.get().getSensors().iterator().next();
        // Only the first sensor's state is checked, matched as the toString of its connection
        // state.
        assertTrue(texts.toString(), texts.contains(first.getConnectionState().toString()));
    }

    @Test
    public void aSensorKnownBeforeTheScreenOpensIsListed() {
        WSMTestActivity main = startMain();
        // Here the sensor exists before the activity is built, so the list must be filled from the
        // sensors already known rather than from later discovery events.
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM")
                .putExtra("cp", "HRM"));
        ShadowLooper.idleMainLooper();
        assertFalse(StdSensorManager.get().getSensors().isEmpty());

        StdSensorDiscoveryActivity activity =
                Robolectric.buildActivity(StdSensorDiscoveryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<String> texts = listedTexts(activity);
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            assertTrue(texts.toString(), texts.contains(sensor.getDisplayName()));
        }
    }

    /** Starts the app from its launcher and returns its main screen. */
    private static WSMTestActivity startMain() {
        // The splash screen starts the main screen, and its recorded intent is used to build that
        // activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The texts of the sensor list, laid out in a tall window. */
    private static List<String> listedTexts(StdSensorDiscoveryActivity activity) {
        ViewGroup list = activity.findViewById(R.id.slf_list);
        // Measuring with zero (unspecified) specs and laying out in a 1080 by 20000 box makes the
        // list create its rows; the tall box keeps every row within bounds so none is left out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        return texts;
    }
}

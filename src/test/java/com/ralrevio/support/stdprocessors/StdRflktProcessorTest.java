/*
 * Runs a whole app scenario on the main looper. A display configuration is saved and selected for
 * the app profile, then a simulated heart rate monitor is paired and a workout started through
 * broadcasts. A simulated RFLKT is then paired and saved to the profile. After simulated time
 * passes, that sensor's Rflkt capability must hold the saved configuration with its heart rate and
 * workout distance elements filled in. The helpers send a broadcast and then idle, or advance the
 * looper clock in 100 ms steps.
 */
package com.ralrevio.support.stdprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.support.StdAppStartTest;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.rflkt.DisplayCfgDataStore;
import com.ralrevio.support.rflkt.DisplayCfgType;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A simulated RFLKT paired during a workout is sent the profile's display configuration and the
 * live values of its page's widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class StdRflktProcessorTest {

    /**
     * Broadcast actions are this package prefix plus the receiving class's path and the action
     * name.
     */
    private static final String PREFIX = "com.ralrevio.support.";

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSimRflktPairedDuringAWorkoutIsSentThePagesValues() {
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        idle();
        // the profile's configuration: the default one, its first widget showing the heart rate
        DisplayCfgDataStore store = new DisplayCfgDataStore(DisplayCfgType.RFLKT, context);
        DisplayConfiguration cfg = store.buildDefaultEmptyConfiguration("Ride", false);
        // Keying the first group of the first visible page to HR_CURRENT is what later gives an
        // element with the update key HR_CURRENT.value.
        cfg.getVisiblePages().get(0).getGroups().get(0).setKey("HR_CURRENT");
        store.saveConfiguration(cfg);
        // The selection is stored under the app profile id as a string, the same profile the RFLKT
        // is paired to below.
        store.setSelectedConfigurationId("" + StdCfgManager.get().getAppProfileId(null), cfg.getId());

        send(PREFIX + "stdsensors.StdSensorManager.PAIR_SIM", "HRM");
        send(PREFIX + "stdworkout.StdSessionManager.START", null);
        // Three seconds of workout with the heart rate monitor let heart rate and distance values
        // exist before the display joins.
        runFor(3);
        // Copying the sensor list before pairing lets the loop below pick the RFLKT as the one
        // sensor not already present; if none is new, rflkt stays null and the pair call below
        // throws.
        List<StdSensor> before = new ArrayList<>(StdSensorManager.get().getSensors());
        send(PREFIX + "stdsensors.StdSensorManager.PAIR_SIM", "RFLKT");
        StdSensor rflkt = null;
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (!before.contains(sensor)) rflkt = sensor;
        }
        // saved to the app's profile, as its device details' "save to profile" does
        int profileId = StdCfgManager.get().getAppProfileId(null);
        // The test requires pair to report success for the app's profile before waiting for the
        // display traffic.
        assertTrue(StdSensorProfileManager.get().pair(rflkt.getConnectionParamsSet(), profileId));
        // Five seconds of looper time give the processor room to send the configuration and then
        // the page's values.
        runFor(5);

        Rflkt display = (Rflkt) rflkt.getSensorConnection().getCurrentCapability(Capability.CapabilityType.Rflkt);
        DisplayConfiguration loaded = display.getDisplayConfiguration();
        assertEquals("Ride", loaded.getName());
        DisplayPage page = loaded.getVisiblePages().get(0);
        String heartRate = value(page, "HR_CURRENT.value");
        // The heart rate must be all digits, and the value is shown in the failure message if not;
        // the distance only needs some text.
        assertTrue(heartRate, heartRate.matches("\\d+"));
        String distance = value(page, "DISTANCE_WORKOUT.value");
        assertTrue(distance, !distance.isEmpty());
    }

    private static String value(DisplayPage page, String updateKey) {
        // Takes the first element with the update key and casts it to a string element, so a
        // missing key throws rather than failing an assertion.
        return ((DisplayElementString) page.findElementsWithUpdateKey(updateKey).get(0)).getValue();
    }

    /**
     * cp, when given, names the simulated device type such as HRM or RFLKT; idling right after
     * sending runs the receivers before the caller goes on.
     */
    private static void send(String action, String cp) {
        Intent intent = new Intent(action);
        if (cp != null) intent.putExtra("cp", cp);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /**
     * Moves the looper clock forward in 100 ms steps so that timed posts run in order rather than
     * in one jump; 3 seconds is 30 steps.
     */
    private static void runFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

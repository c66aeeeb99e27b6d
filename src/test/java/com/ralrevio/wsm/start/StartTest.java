/*
 * Starts the app once through Start.launch and checks the application class, the first screen's
 * type and its button labels, then pairs a simulated heart rate sensor and looks it up by the id
 * pairing returns.
 */
package com.ralrevio.wsm.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.application.WFApplication;
import com.ralrevio.wsm.ui.WSMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start job as the start command runs it: the manifest's application, the launcher, then the
 * main screen with its four buttons; StdApp's managers are started, so StdSensorManager's PAIR_SIM
 * hook (live only while it is started) pairs a SIM sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsOnTheMainScreenWithItsManagersStarted() throws Exception {
        Activity main = Start.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof WFApplication);
        assertTrue(main instanceof WSMTestActivity);
        List<String> texts = Start.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Device list"));
        assertTrue(texts.toString(), texts.contains("Onboarding"));
        // Only the prefix of these two labels is checked; the rest of each label is left open.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("User Profile - ")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Speed Option - ")));

        int sensorId = Start.pairSim(main, "HRM");
        // A non-null lookup shows the pairing reached StdSensorManager under the returned id.
        assertNotNull(StdSensorManager.get().getSensor(sensorId));
    }
}

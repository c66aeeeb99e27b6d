/*
 * Starts the real application the way its first screen would. Through reflection it checks that
 * every manager StdApp.init registered goes from not started to started. Private fields are read
 * directly because the test needs the managers' state both before and after the start. The pairing
 * step then uses the running managers: a broadcast asks StdSensorManager to pair a simulated heart
 * rate sensor, and the profile manager must report it as paired.
 */
package com.ralrevio.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * The app's own start: WFApplication hands every manager to StdApp.init, the first StdActivity
 * starts them all (no native engine, no radio, no network), and a simulated heart rate sensor
 * paired through StdSensorManager's PAIR_SIM broadcast is then among the paired sensors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class StdAppStartTest {

    /**
     * The smallest StdActivity: creating it is what starts StdApp.
     */
    public static class FirstActivity extends StdActivity {
        @Override
        protected String TAG() {
            return "FirstActivity";
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is in place before any view is
            // created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Reads StdApp's private static sManagers, so renaming that field makes this throw
     * NoSuchFieldException. Reflection hands back the field's own collection, not a copy, so one
     * read serves both before and after the start.
     */
    @SuppressWarnings("unchecked")
    private static Collection<StdManager> managers() throws Exception {
        final Field field = StdApp.class.getDeclaredField("sManagers");
        field.setAccessible(true);
        return (Collection<StdManager>) field.get(null);
    }

    private static boolean isStarted(StdManager manager) throws Exception {
        // mStarted is declared on StdManager itself, so looking it up on that class finds it for
        // every subclass instance.
        final Field field = StdManager.class.getDeclaredField("mStarted");
        field.setAccessible(true);
        return field.getBoolean(manager);
    }

    private static void startApp() {
        // setup() runs the activity through create, start and resume, and creating it is what
        // starts StdApp. Idling the main looper then runs any work posted during that start.
        Robolectric.buildActivity(FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyManagerStartsAndASimSensorPairs() throws Exception {
        final Collection<StdManager> managers = managers();
        // An empty collection would let both loops below pass without checking anything.
        assertFalse(managers.isEmpty());
        for (StdManager manager : managers) {
            assertFalse(manager.getClass().getSimpleName(), isStarted(manager));
        }

        startApp();

        for (StdManager manager : managers) {
            assertTrue(manager.getClass().getSimpleName() + " not started", isStarted(manager));
        }
        assertNotNull(StdSensorManager.get());
        assertNotNull(StdSensorProfileManager.get());

        // StdApp keeps its managers for the process, so the pairing runs on the app just started.
        final Intent intent = new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM");
        intent.putExtra("cp", "HRM");
        // Sent through the app context. The idle that follows delivers it on the main looper
        // before the sensor is looked up.
        StdApp.getContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        final StdSensor sensor = StdSensorManager.get().getSensor(SIMDeviceHrm.CP);
        assertNotNull("no sensor for the SIM heart rate params", sensor);
        assertTrue(StdSensorProfileManager.get().isPairedToAny(sensor));

        boolean found = false;
        // Every paired set is checked, so the simulated sensor may sit in any of them.
        for (ConnectionParamsSet cpSet : StdSensorProfileManager.get().getPairedCpSets(false)) {
            found |= cpSet.contains(SIMDeviceHrm.CP);
        }
        assertTrue("SIM heart rate not among the paired sensors", found);
    }
}

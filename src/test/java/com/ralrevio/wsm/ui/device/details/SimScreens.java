/*
 * Provides static steps for tests that do not extend SimDeviceDetails. It pairs a simulated sensor
 * and opens its details, follows started activities by class name, moves the main looper's clock
 * and toggles the connector's licensed features. deviceDetails must come first, since follow and
 * sensorOf rely on activities it started and on sensors held by StdSensorManager. waitFor mixes
 * real sleeps with simulated time, for work done off the main looper.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.ui.SplashActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The user's way to a SIM sensor's device details: the launcher, the PAIR_SIM broadcast, the
 * details screen; then the screens it starts. StdApp keeps the first application of a JVM, and
 * only its PAIR_SIM receiver pairs: one test a class.
 */
final class SimScreens {

    /**
     * No instances; every member is static.
     */
    private SimScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the simulated devices and the app's pollers run for that long. */
    static void run(Duration duration) {
        // Moves the clock by the whole duration in one call, running the tasks that fall due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the app's background work (in real time) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms real sleep plus 100 ms simulated time, about 30 s real and
        // 60 s simulated, before the final assertion fails.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            run(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that the given one asked Android to start. */
    static Activity follow(Activity from) throws Exception {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from + " started nothing", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return started;
    }

    /** Pairs the SIM sensor from the main screen and shows its details once it is connected. */
    static Activity deviceDetails(String cp, ProductType productType) throws Exception {
        // The shadow adapter is enabled before the splash screen is built, so the app starts with
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM").putExtra("cp", cp));
        idle();
        // The first paired sensor of the requested type gets its details, unlike SimDeviceDetails,
        // which keeps the last. Five simulated seconds then let the sensor connect and report.
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (sensor.getProductType() == productType) {
                DeviceDetailsActivity.Companion.launch(main, sensor.getSensorId(), false);
                Activity details = follow(main);
                run(Duration.ofSeconds(5));
                return details;
            }
        }
        throw new AssertionError(cp + " paired no sensor");
    }

    /**
     * Enables (or disables again) a licensed feature of the connector for this test only, in the
     * set of enabled features the licence check reads (no key here unlocks one).
     */
    @SuppressWarnings("unchecked")
    static void feature(int feature, boolean enabled) throws Exception {
        Field field = com.ralrevio.connector.util.Features.class.getDeclaredField("sEnabled");
        field.setAccessible(true);
        Set<Integer> features = (Set<Integer>) field.get(null);
        synchronized (features) {
            // Adding a feature that is already enabled, or removing one that is off, leaves the
            // set unchanged.
            if (enabled) features.add(feature); else features.remove(feature);
        }
    }

    /** The sensor a screen was started for. */
    static StdSensor sensorOf(Activity activity) {
        // An intent without a sensorId extra asks the manager for id -1.
        return StdSensorManager.get().getSensor(activity.getIntent().getIntExtra("sensorId", -1));
    }
}

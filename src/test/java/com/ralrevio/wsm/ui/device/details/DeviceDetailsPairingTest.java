/*
 * Pairs a simulated heart-rate sensor by sending the PAIR_SIM broadcast from a running main
 * screen, then opens that sensor's device details. The cases check three things: that forgetting
 * the sensor unpairs and closes the screen, that the workout-profiles row shows its icons, and
 * that unpairing a params set clears the default profile. pairSimHrm must run before openDetails,
 * because it sets the main field that openDetails launches from.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.ralrevio.connector.conn.devices.sim.SIMDevicePwr;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.SplashActivity;
import com.ralrevio.wsm.ui.WSMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Device details of a simulated heart rate sensor paired through StdSensorManager's PAIR_SIM
 * broadcast (to the default profile), opened with the screen's own launch method from the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsPairingTest {

    /**
     * Set by pairSimHrm and used by openDetails as the activity that starts device details. It is
     * null until pairSimHrm has run.
     */
    private WSMTestActivity main;

    private StdSensor pairSimHrm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The cp extra names the simulated device to pair. Idling the looper lets the receiver
        // handle the broadcast before the sensors are searched.
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM")
                .putExtra("cp", "HRM"));
        ShadowLooper.idleMainLooper();
        // The first sensor paired to any profile is taken to be the one the broadcast paired. If
        // none is found, the test fails.
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (StdSensorProfileManager.get().isPairedToAny(sensor)) return sensor;
        }
        throw new AssertionError("PAIR_SIM HRM paired no sensor");
    }

    private DeviceDetailsActivity openDetails(StdSensor sensor) {
        // Launches through the screen's own method, builds the activity from the intent main
        // started, and idles until its start-up work is done.
        DeviceDetailsActivity.Companion.launch(main, sensor.getSensorId(), true);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return details;
    }

    @Test
    public void forgetThenOkUnpairsFromEveryProfileAndCloses() {
        StdSensor sensor = pairSimHrm();
        DeviceDetailsActivity details = openDetails(sensor);

        details.findViewById(R.id.ddbaf_sensor_forget).performClick();
        // Forget opens a confirmation dialog, and the test confirms it with the dialog's positive
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Both results of the forget are checked after the queued work has run: the sensor is
        // unpaired from every profile and the screen is closing.
        assertFalse(StdSensorProfileManager.get().isPairedToAny(sensor));
        assertTrue(details.isFinishing());
    }

    @Test
    public void workoutProfilesRowShowsTheProfilesTheSensorIsPairedTo() {
        StdSensor sensor = pairSimHrm();
        // profile 0 is the app's Cycling profile (WFProfileManager's defaults)
        StdSensorProfileManager.get().pair(sensor.getConnectionParamsSet(), 0);
        DeviceDetailsActivity details = openDetails(sensor);

        ImageView firstSlot = details.findViewById(R.id.ddpf_sensor_workout_profiles)
                .findViewById(R.id.uiiai_image_4);
        // A drawable in that image view means the row shows an icon for a profile the sensor is
        // paired to.
        assertNotNull(firstSlot.getDrawable());
    }

    @Test
    public void unpairingAParamsSetUnpairsItFromTheDefaultProfileToo() {
        pairSimHrm();
        // A second sensor, paired to the default profile as PAIR_SIM pairs, so that the heart
        // rate sensor the other cases find stays paired
        StdSensor power = StdSensorManager.get().registerCp(SIMDevicePwr.CP);
        StdSensorProfileManager.get().pair(power, StdSensorProfileManager.DEFAULT_PROFILE, null);
        assertTrue(StdSensorProfileManager.get().isPairedToAny(power));

        // unpair must return true, and afterwards the sensor must be paired to no profile, the
        // default one included.
        assertTrue(StdSensorProfileManager.get().unpair(power.getConnectionParamsSet()));
        assertFalse(StdSensorProfileManager.get().isPairedToAny(power));
    }
}

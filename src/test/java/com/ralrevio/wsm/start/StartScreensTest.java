/*
 * Opens two sensor screens and a paired sensor's details through the Start helper, then checks
 * layout sizes, shown texts and which views stay hidden. Later screens are reached from earlier
 * ones: the LED tutorial activity is the context for pairing and launching, and each next screen
 * comes from following or clicking from the one before.
 */
package com.ralrevio.wsm.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A paired SIM sensor's screens, opened as the start command opens them (the screen's own launch
 * method after PAIR_SIM): what the code reveals only for other sensors stays hidden, the rows have
 * their titles, and an included layout has the room of its content.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void sensorScreensShowWhatTheirCodeFillsForTheSensor() throws Exception {
        // the LED tutorial and the spindown screen show their included layouts whole
        Activity leds = Start.open("Tickr2LedTutorialActivity");
        View ok = leds.findViewById(R.id.ttltf_button);
        // getBottom is measured in the button's parent's coordinates, so the layout must be at
        // least as tall as the point where the button ends.
        assertTrue(leds.findViewById(R.id.tickr_2_led_tutorial_layout).getHeight() >= ok.getBottom());
        Activity spindown = Start.open("SpindownActivity");
        // A floor of 100 px rejects a layout that measured to almost nothing.
        assertTrue(spindown.findViewById(R.id.sa_spindown_layout).getHeight() > 100);
        // with no spindown yet, the last one reads "never"
        List<String> texts = Start.texts(spindown.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Last spindown completed: never"));

        // the heart rate strap's details: no TICKR X / POWRLINK guides, LED row, KICKR BIKE profiles
        // or ROLLR power meter
        StdSensor strap = StdSensorManager.get().getSensor(Start.pairSim(leds, "HRM"));
        Start.invokeLaunch(DeviceDetailsActivity.class, leds, strap);
        // The launch is made from the tutorial activity, and Start.follow builds the activity that
        // launch started.
        Activity details = Start.follow(leds);
        for (int id : new int[] {R.id.ddcf_sensor_tickr_tutorials_leds, R.id.ddcf_sensor_tickr_tutorial_leds,
                R.id.ddcf_sensor_powrlink_howto_leds, R.id.ddcf_kickr_bike_create, R.id.ddcf_kickr_bike_single_create,
                R.id.ddrdf_kickr_power_meter_header}) {
            // isShown is false unless the view and all its ancestors are visible, and the message
            // is the resource entry name, so a failure names the view; a view absent from the
            // layout fails with a null pointer instead of passing.
            assertFalse(details.getResources().getResourceEntryName(id), details.findViewById(id).isShown());
        }

        // its info rows are titled; the right pedal's rows are for a left pedal only
        Activity info = Start.click(details, R.id.ddcf_sensor_info);
        assertTrue(Start.texts(info.getWindow().getDecorView()).contains("Serial number"));
        assertFalse(info.findViewById(R.id.dia_remote_sensor_header).isShown());
    }
}

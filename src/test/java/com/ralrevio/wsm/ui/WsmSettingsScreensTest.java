/*
 * Drives three settings through their real screens and checks where each value ends up. The speed
 * option goes through the main screen's bottom sheet into WFCfgManager. The indoor calibration
 * choice leads to the next calibration page. A typed wheel circumference goes into StdCfgManager.
 * The helpers support this walk: openMain supplies the started main screen, pairSim registers and
 * pairs a simulated sensor without the broadcast, and follow turns the intent a screen started
 * into a running activity, so a test moves from screen to screen in the order a user would.
 */
package com.ralrevio.wsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBlueSc;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.manager.WFCfgManager;
import com.ralrevio.wsm.ui.device.details.WheelCircumferenceActivity;
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings the user makes on the app's screens, from the launcher on: the main screen's speed
 * option, the TICKR run calibration choice and the wheel circumference of a simulated sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class WsmSettingsScreensTest {

    /**
     * Uses the same hand-off as the launcher: the splash's started intent is used unchanged to
     * build WSMTestActivity.
     */
    private WSMTestActivity openMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * A simulated sensor, registered and paired as StdSensorManager's PAIR_SIM receiver does it
     * (StdApp starts its managers, and so that receiver, for the process's first test only).
     */
    private static StdSensor pairSim(ConnectionParams cp) {
        // The sensor has to be registered before it can be paired. The returned StdSensor supplies
        // the id and product type that the tests use later.
        StdSensor sensor = StdSensorManager.get().registerCp(cp);
        StdSensorProfileManager.get().pair(sensor, 65535, null);
        return sensor;
    }

    /**
     * Takes the next intent the given activity started and fails unless it targets the expected
     * class. It builds that activity from the intent, so extras such as a sensor id arrive. Idling
     * afterwards lets work posted during start-up finish before the test reads the screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    @Test
    public void metricSpeedChoiceSticks() {
        WSMTestActivity activity = openMain();
        TextView button = activity.findViewById(R.id.wsmta_speed_type_button);
        // The test requires a fresh process to start on Imperial, then switches it to Metric.
        assertEquals("Speed Option - Imperial", button.getText().toString());

        button.performClick();
        ShadowLooper.idleMainLooper();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("BottomSheetOptionsFragment");
        ViewGroup options = sheet.requireView().findViewById(R.id.bsof_options);
        // Rows Metric, Imperial
        options.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Both the label and the stored flag are checked. A relabelled button alone would not
        // prove the setting reached WFCfgManager.
        assertEquals("Speed Option - Metric", button.getText().toString());
        assertTrue(WFCfgManager.Companion.get().isUserMetric_SpeedDistance());
    }

    @Test
    public void indoorCalibrationChoiceStartsTheIndoorCalibration() {
        WSMTestActivity main = openMain();
        StdSensor sensor = pairSim(SIMDeviceHrm.CP);
        // Launches through the screen's own launch method from the main screen; follow then picks
        // up the intent that launch started.
        TickrCalibrationActivity.Companion.launch(main, sensor.getSensorId());
        TickrCalibrationActivity calibration = follow(main, TickrCalibrationActivity.class);

        // Choosing indoor must lead to the start page whose description is checked below. Idling
        // lets that change finish first.
        calibration.findViewById(R.id.tcsf_indoor).performClick();
        ShadowLooper.idleMainLooper();

        TextView desc = calibration.findViewById(R.id.tcf_start_desc);
        assertNotNull(desc);
        assertEquals(calibration.getString(R.string.calib_indoor_desc), desc.getText().toString());
    }

    @Test
    public void typedWheelCircumferenceIsStoredOrRefused() {
        WSMTestActivity main = openMain();
        StdSensor sensor = pairSim(SIMDeviceBlueSc.CP);
        WheelCircumferenceActivity.Companion.launch(main, sensor.getSensorId());
        WheelCircumferenceActivity wheel = follow(main, WheelCircumferenceActivity.class);
        RecyclerView list = wheel.findViewById(R.id.wca_recyclerView);
        // A RecyclerView creates its item views only once it has been measured and laid out.
        // measure(0, 0) passes unspecified specs, and layout gives the list a 1080 by 1920 area,
        // after which the edit field inside a row can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        EditText edit = list.findViewById(R.id.wcahv_edit_text);

        // Not a number: the code's alert, nothing stored
        edit.setText("abc");
        // The keyboard's Done action submits the typed text, just as a user finishing the field
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        // Text that is not a number must raise an alert, and its title must be the
        // invalid-circumference message.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(wheel.getString(R.string.Invalid_wheel_circumference),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // 2.01 m is kept as 2010 mm
        edit = list.findViewById(R.id.wcahv_edit_text);
        // The field was looked up again after the alert rather than reusing the earlier reference,
        // so the text goes into whichever edit view the list holds now.
        edit.setText("2.01");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        // The value is read back in metres with a zero delta. The exact double 2.01 must survive
        // the trip through millimetres, or the test fails.
        assertEquals(2.01, StdCfgManager.get().getSensorWheelCircM(null, sensor.getSensorId(), sensor.getProductType()), 0.0);
    }
}

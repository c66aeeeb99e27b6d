/*
 * Gives subclasses one path from the launcher to a simulated sensor's details, plus helpers that
 * drive Robolectric's paused main looper. openDetails fills the main, sensor and details fields in
 * that order and must be called first. The other helpers are static and work on any activity. The
 * clock only moves when a test calls idle or runFor, so screens and simulated devices act only
 * within those calls.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.ui.SplashActivity;
import com.ralrevio.wsm.ui.WSMTestActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests of a simulated sensor's device details: the app started from its launcher, the
 * sensor paired through the code's PAIR_SIM broadcast and its device details opened by their own
 * launch method. A simulated device polls on the main looper, which Robolectric empties after each
 * test while StdApp keeps the sensor for the process: so each subclass holds one test.
 */
public abstract class SimDeviceDetails {

    /**
     * The main screen the splash screen started; the PAIR_SIM broadcast goes out from it and
     * details are launched from it.
     */
    protected WSMTestActivity main;

    /**
     * The paired sensor of the requested product type, found after the broadcast.
     */
    protected StdSensor sensor;

    protected DeviceDetailsActivity details;

    /**
     * cp is the PAIR_SIM extra naming the simulated device; productType picks which paired sensor
     * is used.
     */
    protected void openDetails(String cp, ProductType productType) {
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = org.robolectric.Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM").putExtra("cp", cp));
        idle();
        // When several paired sensors share the product type, the last one in the manager's list
        // wins.
        for (StdSensor paired : StdSensorManager.get().getSensors()) {
            if (paired.getProductType() == productType) {
                sensor = paired;
            }
        }
        assertNotNull(cp + " paired no sensor", sensor);
        DeviceDetailsActivity.Companion.launch(main, sensor.getSensorId(), false);
        details = next(main, DeviceDetailsActivity.class);
        // the app connects its paired sensors on its 1 Hz poll; the sensor then reports what it has
        runFor(10);
    }

    protected static void idle() {
        // Runs only the tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void runFor(int seconds) {
        // Advances in 100 ms steps so that repeating pollers get each of their turns; runFor(10)
        // is 100 steps, which is ten simulated seconds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the activity {@code from} asked Android to start, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Compares the class name in the intent's component, so an intent with no component fails
        // with a NullPointerException.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lays the list out, so that its rows exist, and returns row {@code position}. */
    protected static View row(RecyclerView list, int position) {
        // An exact size of 1080 by 4000 pixels lays out the rows these tests reach; a row outside
        // that area has no holder and fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views of the activity's window. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, so text inside a hidden
        // container never appears.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button are collected too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

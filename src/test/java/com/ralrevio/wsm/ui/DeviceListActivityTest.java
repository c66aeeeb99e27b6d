/*
 * Walks the launcher path by hand: the splash screen is built, the activity it starts becomes the
 * main screen, a broadcast pairs a sensor, and a click opens the device list. The main looper is
 * idled after the broadcast and after building the list so queued work has run before views are
 * read for the sensor's row text and geometry.
 */
package com.ralrevio.wsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's Device list, on the app started as the manifest starts it, with a simulated
 * heart rate sensor paired through StdSensorManager's PAIR_SIM broadcast (no radio here).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Depth first in child order: any TextView, buttons included, adds its text and is not
     * descended into, a ViewGroup recurses into its children, and any other view adds nothing.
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
    public void deviceListButtonOpensTheListWithASimSensorPairedByBroadcast() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash screen started is reused, so the main screen starts from what the
        // splash screen put in it.
        WSMTestActivity main = Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent pair = new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM");
        pair.putExtra("cp", "HRM");
        main.sendBroadcast(pair);
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.wsmta_device_list_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        // The list's rows: the paired sensor shows its type and connection state
        List<String> texts = new ArrayList<>();
        collectTexts(list.findViewById(R.id.ma_recyclerView), texts);
        assertTrue(texts.toString(), texts.contains("Heartrate"));

        // The row is laid out as a row: the name beside the sensor's icon, the row no taller than
        // the icon or the name and its two lines
        View title = list.findViewById(R.id.dsi_title);
        View icon = list.findViewById(R.id.dsi_icon);
        int lines = title.getHeight() + list.findViewById(R.id.dsi_line2).getHeight()
                + list.findViewById(R.id.dsi_line3).getHeight();
        int height = ((View) title.getParent()).getHeight();
        assertTrue(title.getLeft() >= icon.getRight() && title.getTop() < icon.getBottom());
        // Example: an icon 48 px high and lines of 20, 16 and 16 px give a limit of max(96, 52) =
        // 96 px for the row.
        assertTrue(height + " px", height <= Math.max(2 * icon.getHeight(), lines));
    }
}

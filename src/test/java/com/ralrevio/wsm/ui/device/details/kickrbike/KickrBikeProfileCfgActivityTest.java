/*
 * Drives a KICKR BIKE profile through its whole life against the app's simulated bike. The test
 * pairs a SIM KICKR BIKE by broadcast and launches the profile screen with no profile id, which
 * creates a second profile. It renames that profile through the name field and selects it. It then
 * sets a manual dimension and reads it back on the adjustments list, and finally deletes the
 * profile. Two recursive view walkers pull out visible texts and the first EditText, because the
 * screens are checked by what they show rather than by view ids.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.WSMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A KICKR BIKE's profiles in device details: created with its Create button's screen, renamed
 * there, selected, given fit values and deleted, with a SIM KICKR BIKE paired.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrBikeProfileCfgActivityTest {

    /**
     * Walks the tree depth first and appends the text of each visible TextView, EditText included.
     * Only TextViews are checked for visibility, so the children of a hidden ViewGroup are still
     * collected. The same list is filled and returned, so callers pass in an empty one.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /**
     * Returns the first EditText found depth first, or null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aProfileIsCreatedRenamedSelectedGivenFitValuesAndDeleted() {
        WSMTestActivity main = Robolectric.buildActivity(WSMTestActivity.class).setup().get();
        // The broadcast is delivered on the main looper, so the idle below must run before the
        // sensor list is read.
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM").putExtra("cp", "KICKR_BIKE"));
        ShadowLooper.idleMainLooper();
        StdSensor bike = null;
        // If more than one KICKR BIKE is registered, the last one listed wins. With none, bike
        // stays null and the launch below fails.
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            if (sensor.getProductType() == ProductType.WAHOO_KICKR_BIKE) bike = sensor;
        }
        StdKickrBikeManager manager = StdKickrBikeManager.get();
        // The profile selected before the test, which Delete must restore at the end.
        String first = manager.getSelectedProfileId();

        // device details' Create: the screen with no profile registers one
        KickrBikeProfileCfgActivity.Companion.launch(main, null, bike.getSensorId(), true);
        ActivityController<KickrBikeProfileCfgActivity> screen = Robolectric.buildActivity(
                KickrBikeProfileCfgActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The existing profile plus the new one, which is at index 1.
        assertEquals(2, manager.getProfileCfgs().size());
        String id = manager.getProfileCfgs().get(1).getId();
        assertEquals("Profile", manager.getProfileCfg(id).getName());
        assertTrue(texts(screen.get().findViewById(R.id.kbpca_name), new ArrayList<>()).contains("Profile"));

        editText(screen.get().findViewById(R.id.kbpca_name)).setText("Gravel");
        // The rename is only checked after pause and resume, so the screen is expected to have
        // stored the edited name by then.
        screen.pause().resume();
        assertEquals("Gravel", manager.getProfileCfg(id).getName());

        // device details' profile list: Select
        assertTrue(manager.selectProfile(id));
        assertEquals(id, manager.getSelectedProfileId());

        // what the fit card's edit sends (reach, in tenths), shown on How to adjust
        assertTrue(manager.setDimensionsManual(id, 3, 45f));
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(R.id.kbfl_fit_howto).performClick();
        BikeFitAdjustmentsActivity adjustments = Robolectric.buildActivity(BikeFitAdjustmentsActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        View list = adjustments.findViewById(R.id.bfrf_recycler_view);
        // Without a measure and layout pass the RecyclerView attaches no rows, and the text search
        // would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertTrue(texts(list, new ArrayList<>()).contains("4.5"));

        // Delete: the selected profile goes and the first is selected again
        screen.get().findViewById(R.id.kbpca_delete).performClick();
        assertNull(manager.getProfileCfg(id));
        assertEquals(first, manager.getSelectedProfileId());
    }
}

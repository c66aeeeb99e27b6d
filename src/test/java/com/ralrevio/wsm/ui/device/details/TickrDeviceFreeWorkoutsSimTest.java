/*
 * Opens the strap's device-free workouts list from its details and waits twice with
 * SimScreens.waitFor. First it waits for the sync on connecting to leave exactly one summary
 * without an overlapping workout. Then it waits for the list to show a header and one row per
 * summary. Tapping every clickable row must leave every summary with an overlapping workout.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor;
import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The simulated TICKR ("HR_CRUX"): device details offer its device-free workouts, which are listed
 * and downloaded into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TickrDeviceFreeWorkoutsSimTest {

    @Test
    public void theWorkoutsAreListedAndDownloaded() throws Exception {
        Activity details = SimScreens.deviceDetails("HR_CRUX", ProductType.WAHOO_TICKR);
        View workouts = details.findViewById(R.id.ddcf_sensor_tickr_devicefreeworkouts);
        assertEquals(View.VISIBLE, workouts.getVisibility());
        workouts.performClick();
        Activity list = SimScreens.follow(details);
        List<ActivityDownload.ActivitySummary> summaries =
                SimScreens.sensorOf(list).getProcessor(StdActivityDownloadProcessor.class).getActivitySummaries();

        // the sync on connecting downloads those long enough for it: one is left
        SimScreens.waitFor(() -> summaries.stream().filter(s -> StdActivityDownloadProcessor.getOverlappingWorkout(s) == null).count() == 1);
        RecyclerView rows = list.findViewById(R.id.tdfwa_recyclerView);
        SimScreens.waitFor(() -> {
            // Laying out again on each round makes rows the adapter has added since then appear as
            // children; the header counts as one more child.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            return rows.getChildCount() == summaries.size() + 1;
        });
        // the header, then a row a workout: the one left downloads from its row
        for (int i = 1; i < rows.getChildCount(); i++) {
            // Only rows with click listeners are tapped, starting at index 1 to skip the header.
            if (rows.getChildAt(i).hasOnClickListeners()) rows.getChildAt(i).performClick();
        }
        SimScreens.waitFor(() -> summaries.stream().allMatch(s -> StdActivityDownloadProcessor.getOverlappingWorkout(s) != null));
    }
}

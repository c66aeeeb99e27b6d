/*
 * Checks that StdActivityDownloadProcessor holds the shared transfer slot in
 * StdWorkoutTransferStateManager only while a download runs. The app is started through its first
 * activity so that the manager singleton exists. Processors are then built with a fake Parent and
 * a fake ActivityDownload capability whose requests all return one fixed result. After each case
 * the manager must report no registered active provider type.
 */
package com.ralrevio.support.stdprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityDownloadResult;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.StdAppStartTest;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A sensor's workout download holds the app's one transfer slot only while it runs: a download
 * that cannot start leaves the slot free for the other transfers, and can be started again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class StdActivityDownloadProcessorTest {

    @Test
    public void aDownloadThatCannotStartLeavesTheTransferSlotFree() {
        // Starting the first activity and idling the main looper brings up the app's singletons,
        // including the transfer state manager read next.
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        StdWorkoutTransferStateManager transfers = StdWorkoutTransferStateManager.get();
        assertNull(transfers.getRegisteredActiveProviderType());

        // a sensor connected before it is paired tries its download on connecting
        processor(false, ActivityDownloadResult.SUCCESS);
        assertNull(transfers.getRegisteredActiveProviderType());

        // a paired one whose device turns the summaries request down is ready again
        StdActivityDownloadProcessor paired = processor(true, ActivityDownloadResult.BUSY);
        assertNull(transfers.getRegisteredActiveProviderType());
        // start answering OK shows the processor accepts a new start after the refused attempt,
        // and since the capability still answers BUSY, the slot is free again afterwards.
        assertEquals(StdActivityDownloadProcessor.Result.OK, paired.start());
        // A manual download with a null summary is rejected as UNEXPECTED_EVENT and must not take
        // the slot either.
        assertEquals(StdActivityDownloadProcessor.Result.UNEXPECTED_EVENT, paired.manualDownloadActivity(null));
        assertNull(transfers.getRegisteredActiveProviderType());
    }

    /**
     * Builds a processor whose parent reports the given pairing state and a fixed sensor identity.
     * Its capability answers every summary or activity request with the given result, ignores
     * listeners and always reports not downloading, so no download events ever reach the
     * processor.
     */
    private static StdActivityDownloadProcessor processor(boolean paired, ActivityDownloadResult summaries) {
        Context context = RuntimeEnvironment.getApplication();
        StdActivityDownloadProcessor.Parent parent = new StdActivityDownloadProcessor.Parent() {
            public boolean isSensorPaired() { return paired; }
            public ProductType getProductType() { return ProductType.WAHOO_TICKR; }
            public String getSensorName() { return "TICKR"; }
            public int getSensorId() { return 1; }
            public int getFitDeviceIndex() { return 0; }
            public Context getContext() { return context; }
        };
        ActivityDownload cap = new ActivityDownload() {
            public void addListener(Listener listener) { }
            public void removeListener(Listener listener) { }
            public ActivityDownloadResult downloadSummaries() { return summaries; }
            public ActivityDownloadResult downloadActivities(List<ActivitySummary> list) { return summaries; }
            public boolean isDownloading() { return false; }
        };
        return new StdActivityDownloadProcessor(parent, cap);
    }
}

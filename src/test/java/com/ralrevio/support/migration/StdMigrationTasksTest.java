/*
 * Starts the app through SplashActivity and the host screen it launches, which starts
 * WFMigrationManager's tasks. The test then waits for the manager to finish and checks one task's
 * recorded result by its name.
 */
package com.ralrevio.support.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.migration.StdMigrationManager.StdMigrationTaskResult;
import com.ralrevio.wsm.manager.WFMigrationManager;
import com.ralrevio.wsm.ui.SplashActivity;
import com.ralrevio.wsm.ui.WSMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's migration tasks, which WFMigrationManager runs one after another once the first
 * screen has started the app's managers; the tasks' queries run on the database manager's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StdMigrationTasksTest {

    @Test
    public void everyTaskReportsSoTheMigrationFinishes() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Robolectric.buildActivity(WSMTestActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        WFMigrationManager manager = StdApp.getManager(WFMigrationManager.class);
        // Waits at most 250 × 20 ms = 5 s. Sleeping leaves time for the database thread to run the
        // queries, and idling the main looper runs any work posted to it.
        for (int i = 0; i < 250 && manager.isRunning(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The loop can also end on its cap, so this checks that the manager finished rather than
        // timed out.
        assertFalse(manager.isRunning());
        assertEquals(StdMigrationTaskResult.SUCCESS,
                manager.getStdMigrationTaskResult("StdMigrationTask_RemoveSwimmingProfiles"));
    }
}

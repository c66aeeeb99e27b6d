/*
 * Checks several support pieces under Robolectric. It covers the in-process broadcasts of
 * LocalIntentListener, the zone time StdZoneHelper reports, and the encoding of StdSensorQuery
 * filters. It also covers the cloud workout sync, which runs with the network off. The last two
 * tests start StdAppStartTest.FirstActivity under WFApplication first, and they run the database
 * work through onWorker, which returns the value its lambda builds.
 */
package com.ralrevio.support;

import static com.ralrevio.support.webserver.StdWebServerPagesTest.onWorker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdZoneHelper;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * In-process broadcasts reach a started listener with their values and stop reaching it once
 * stopped; zone time is credited to the zone of the earlier value and not across a pause; a
 * sensor query keeps its filters through encode and decode; a workout sync links a participant
 * that has no workout to the one it creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportCoreBasicsTest {

    private static final String ACTION = "com.ralrevio.support.test.ACTION";

    @Test
    public void localBroadcastDeliversValuesUntilStopped() {
        // Received values are collected in a list, so the test can count deliveries and compare
        // what each one carried.
        final Application app = RuntimeEnvironment.getApplication();
        final List<int[]> received = new ArrayList<>();
        final LocalIntentListener listener = new LocalIntentListener() {
            @Override
            protected void populateFilter(IntentFilter filter) {
                filter.addAction(ACTION);
            }

            @Override
            protected void onReceive(String action, Intent intent) {
                received.add(extractIntegers(intent));
            }
        };

        // The listener receives nothing until start, and only the actions populateFilter adds.
        listener.start(app);
        LocalIntentListener.notifyInteger(app, ACTION, 3, 7);
        // Delivery goes through the main looper, so it has to run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertArrayEquals(new int[]{3, 7}, received.get(0));

        listener.stop();
        LocalIntentListener.notifyInteger(app, ACTION, 9);
        shadowOf(Looper.getMainLooper()).idle();
        // After stop, the second broadcast must leave the count at 1.
        assertEquals(1, received.size());
    }

    @Test
    public void intentValuesRoundTrip() {
        assertArrayEquals(new boolean[]{true, false},
                LocalIntentListener.extractBooleans(LocalIntentListener.createBooleanIntent(ACTION, true, false)));
        // An intent with no values gives an empty array, not null.
        assertArrayEquals(new int[0], LocalIntentListener.extractIntegers(new Intent(ACTION)));
    }

    @Test
    public void zoneTimeGoesToTheEarlierValuesZone() {
        final long[] zoneTimeMs = new long[2];
        // Zone 0 covers 0 to 100 and zone 1 covers 100 to 1000, so 50 falls in zone 0 and 150 in
        // zone 1.
        final StdZoneHelper helper = new StdZoneHelper(new ZoneTracker.ZoneDef[]{
                new ZoneTracker.ZoneDef(0, 100), new ZoneTracker.ZoneDef(100, 1000)}) {
            @Override
            protected void onDeltaZoneTimeMs(int spin, int zone, long timeMs, long periodMs, long zoneMs) {
                // Each report adds its milliseconds to the slot of the zone it names.
                zoneTimeMs[zone] += zoneMs;
            }
        };

        helper.addValue(0, 1000, 50);   // zone 0
        helper.addValue(0, 3000, 150);  // 2 s of zone 0
        helper.addValue(0, 4000, 150);  // 1 s of zone 1
        helper.pause();
        helper.addValue(0, 9000, 50);   // nothing across the pause
        helper.addValue(0, 9500, 50);   // 0.5 s of zone 0

        // Zone 0 gets 2000 ms before the pause and 500 ms after it, 2500 in all; zone 1 gets only
        // the 1000 ms from 3000 to 4000.
        assertEquals(2500, zoneTimeMs[0]);
        assertEquals(1000, zoneTimeMs[1]);
    }

    @Test
    @Config(application = WFApplication.class)
    public void decodedPairedToAnyQueryRejectsAnUnpairedSensor() {
        // The first screen is set up before StdSensorManager.get is used.
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        final StdSensor sensor = StdSensorManager.get().registerCp(SIMDeviceHrm.CP);
        // A query with no filters passes any sensor.
        assertTrue(new StdSensorQuery().passes(sensor));

        final Encoder encoder = new Encoder();
        new StdSensorQuery().isPairedToAny().encode(encoder);
        // Only the paired-to-any filter travels through the Encoder and Decoder, and the sensor
        // was registered but never paired, so the decoded query must reject it.
        assertFalse(StdSensorQuery.decode(new Decoder(encoder.toByteArray())).passes(sensor));
    }

    @Test
    @Config(application = WFApplication.class)
    public void syncLinksAParticipantWithNoWorkoutToTheWorkoutItCreates() throws Exception {
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        // Offline: the sync resolves its local rows and stops before the cloud
        shadowOf((ConnectivityManager) StdApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        final CloudId cloudId = new CloudId(4242, "token", 0);
        new ShareSiteDataStore(StdApp.getContext()).setCloudId(cloudId);
        // Lets the main looper handle any work queued by storing the cloud id.
        shadowOf(Looper.getMainLooper()).idle();
        final CloudParticipantDao participant = onWorker(() -> {
            // The participant is created from a new CloudWorkoutDao and committed with -1L as the
            // first argument of commit.
            final CloudParticipantDao p = CloudParticipantDao.create(CloudWorkoutDao.create(cloudId));
            p.commit(-1L, "test");
            final StdPeriodDao summary = StdPeriodDao.createWorkout(cloudId, "test", 1, 1000L);
            // The workout summary row points at the participant by its database id.
            summary.setParticipantDbId(p.getDbId());
            summary.commit("test");
            return p;
        });

        // Two syncs, whatever asked for them
        final int[] syncs = new int[1];
        new StdCloudWorkoutSyncManager.Listener() {
            @Override
            protected void onCloudWorkoutSyncFinished(boolean success) {
                syncs[0]++;
            }
        }.start(StdApp.getContext());
        final StdCloudWorkoutSyncManager manager = StdCloudWorkoutSyncManager.get();
        // Each round asks for a sync only when none is scheduled or running, then sleeps 10 ms and
        // runs the main looper for 100 ms. It stops after two finished syncs or 500 rounds,
        // whichever comes first.
        for (int i = 0; syncs[0] < 2 && i < 500; i++) {
            if (!manager.isSyncScheduled() && !manager.isSyncing()) manager.syncSoon("test", 0);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, syncs[0]);

        final List<CloudWorkoutDao> workouts = onWorker(() -> CloudWorkoutDao.queryAll(cloudId, 0));
        // Exactly one workout must exist for the cloud id after both syncs.
        assertEquals(1, workouts.size());
        // The participant read back from the database must point at that workout's database id.
        assertEquals(workouts.get(0).getDbId(),
                (int) onWorker(() -> CloudParticipantDao.query(participant.getDbId()).getWorkoutDbId()));
    }
}

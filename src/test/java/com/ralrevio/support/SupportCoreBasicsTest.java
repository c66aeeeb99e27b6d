package com.ralrevio.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdZoneHelper;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts reach a started listener with their values and stop reaching it once
 * stopped; zone time is credited to the zone of the earlier value and not across a pause; a
 * sensor query keeps its filters through encode and decode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportCoreBasicsTest {

    private static final String ACTION = "com.ralrevio.support.test.ACTION";

    @Test
    public void localBroadcastDeliversValuesUntilStopped() {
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

        listener.start(app);
        LocalIntentListener.notifyInteger(app, ACTION, 3, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertArrayEquals(new int[]{3, 7}, received.get(0));

        listener.stop();
        LocalIntentListener.notifyInteger(app, ACTION, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void intentValuesRoundTrip() {
        assertArrayEquals(new boolean[]{true, false},
                LocalIntentListener.extractBooleans(LocalIntentListener.createBooleanIntent(ACTION, true, false)));
        assertArrayEquals(new int[0], LocalIntentListener.extractIntegers(new Intent(ACTION)));
    }

    @Test
    public void zoneTimeGoesToTheEarlierValuesZone() {
        final long[] zoneTimeMs = new long[2];
        final StdZoneHelper helper = new StdZoneHelper(new ZoneTracker.ZoneDef[]{
                new ZoneTracker.ZoneDef(0, 100), new ZoneTracker.ZoneDef(100, 1000)}) {
            @Override
            protected void onDeltaZoneTimeMs(int spin, int zone, long timeMs, long periodMs, long zoneMs) {
                zoneTimeMs[zone] += zoneMs;
            }
        };

        helper.addValue(0, 1000, 50);   // zone 0
        helper.addValue(0, 3000, 150);  // 2 s of zone 0
        helper.addValue(0, 4000, 150);  // 1 s of zone 1
        helper.pause();
        helper.addValue(0, 9000, 50);   // nothing across the pause
        helper.addValue(0, 9500, 50);   // 0.5 s of zone 0

        assertEquals(2500, zoneTimeMs[0]);
        assertEquals(1000, zoneTimeMs[1]);
    }

    @Test
    @Config(application = WFApplication.class)
    public void decodedPairedToAnyQueryRejectsAnUnpairedSensor() {
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        final StdSensor sensor = StdSensorManager.get().registerCp(SIMDeviceHrm.CP);
        assertTrue(new StdSensorQuery().passes(sensor));

        final Encoder encoder = new Encoder();
        new StdSensorQuery().isPairedToAny().encode(encoder);
        assertFalse(StdSensorQuery.decode(new Decoder(encoder.toByteArray())).passes(sensor));
    }
}

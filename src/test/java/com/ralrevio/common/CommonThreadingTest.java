/*
 * Checks a RunPoller on Robolectric's main looper. The looper clock is advanced by hand, so each
 * tick runs at an exact multiple of the period. After stop, no more ticks happen. The poll count
 * can be read as a number of polls or as polls × period, and can be reset.
 */
package com.ralrevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralrevio.common.threading.RunPoller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Pollers tick on the main looper at their period, count their polls, and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonThreadingTest {

    @Test
    public void pollerTicksAtItsPeriodUntilStopped() {
        final AtomicInteger runs = new AtomicInteger();
        final RunPoller[] poller = new RunPoller[1];
        // Ticks every 100 ms on the main looper.
        poller[0] = RunPoller.main(100, "test", new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        poller[0].start();
        // 1000 ms of looper time at a 100 ms period gives 10 runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(10, runs.get());
        // getPollCountMs is the poll count times the period: 10 × 100 = 1000.
        assertEquals(1000, poller[0].getPollCountMs());

        poller[0].resetPollCount();
        poller[0].stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After stop, 500 ms more adds no runs.
        assertEquals(10, runs.get());
        assertEquals(0, poller[0].getPollCount());
        assertFalse(poller[0].isPolling());
    }
}

/*
 * Checks that moving averages over time windows turn per-interval work into watts and keep only
 * the samples inside their window. A MovAvgSet holds several windows that are fed together and
 * read back by window length in milliseconds. A single MovAvg is filled, read, and then reset.
 */
package com.ralrevio.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.crux.track.CruxAvgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Moving averages over time windows: work deltas read back as watts, and windows that fill and
 * slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonAvgTest {

    @Test
    public void workDeltasAverageToPowerPerWindow() {
        // Two windows, 3000 ms and 5000 ms, fed by the same calls and read back by their length in
        // milliseconds.
        MovAvgSet set = MovAvgSet.fromSeconds(3, 5);
        // 200 J per second for 2 s, then 260 J per second.
        set.add_Dt_Dy(1000, 200);
        set.add_Dt_Dy(1000, 200);
        // After 2000 ms the 3 s window is not yet full, so getIfFull returns the fallback -1,
        // while get averages the two 200 J samples it has.
        assertEquals(-1, set.getIfFull(CruxAvgType.ACCUM_OVER_TIME, 3000, -1), 0);
        assertEquals(200, set.get(CruxAvgType.ACCUM_OVER_TIME, 3000, -1), 1e-9);
        set.add_Dt_Dy(1000, 260);
        set.add_Dt_Dy(1000, 260);
        // The 3 s window now holds 200, 260, 260; the 5 s one is not full yet.
        assertEquals(240, set.getIfFull(CruxAvgType.ACCUM_OVER_TIME, 3000, -1), 1e-9);
        assertEquals(-1, set.getIfFull(CruxAvgType.ACCUM_OVER_TIME, 5000, -1), 0);
        // A window length that the set was not built with gives the fallback.
        assertEquals(-1, set.get(CruxAvgType.ACCUM_OVER_TIME, 20000, -1), 0);
    }

    @Test
    public void movingAverageKeepsOnlyItsWindow() {
        MovAvg avg = new MovAvg(5000);
        assertEquals(-1, avg.avg(-1), 0);
        for (int s = 0; s <= 10; s++) {
            // Samples run from 0 to 10 s, one per second, each valued at its second.
            avg.add(s * 1000L, s);
        }
        // Samples 6..10 remain.
        assertEquals(8, avg.avg(-1), 1e-9);
        assertEquals(6, avg.min(-1), 0);
        // The span from the oldest kept sample to the newest is 10000 - 6000 = 4000. Reset empties
        // the window, so the span drops to 0.
        assertEquals(4000, avg.timeRangeMs());
        avg.reset();
        assertEquals(0, avg.timeRangeMs());
    }
}

/*
 * Feeds time-stamped samples into CruxDerivedDataProcessorAscent,
 * CruxDerivedDataProcessorMotionDetector and CruxProcessorRelativeEffort and checks what each
 * derives. The ascent processor takes time in ms, elevation and speed, and needs a previous sample
 * before it returns a result. The motion detector changes state from the rate samples it is given.
 * The relative effort processor reports scores through onRelativeEffort, which the tests override
 * to capture them.
 */
package com.ralrevio.crux.derived_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorAscent;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorMotionDetector;
import com.ralrevio.crux.processors.CruxProcessorRelativeEffort;
import com.ralrevio.crux.track.CruxDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Values derived from sensor data: ascent and grade from elevation, motion for auto pause, and the
 * relative effort score from heart beats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxDerivedDataTest {

    @Test
    public void steadyClimbGivesItsGradeAndAscentButNoiseDoesNot() {
        CruxDerivedDataProcessorAscent ascent = new CruxDerivedDataProcessorAscent();
        // The first sample has nothing to compare with, so there is no result.
        assertNull(ascent.calculate(0, 100, 5));

        // 5 m/s up a 5% grade: 0.25 m per second, for 120 s
        double total = 0;
        CruxDerivedDataProcessorAscent.CruxDerivedDataProcessorAscentResult r = null;
        for (int s = 1; s <= 120; s++) {
            // Elevation rises 0.25 m each second, so descent stays 0 throughout.
            r = ascent.calculate(s * 1000L, 100 + 0.25 * s, 5);
            total += r.getDeltaAscentM();
            assertEquals(0, r.getDeltaDescentM(), 0);
        }
        // After 120 s the smoothed grade and vertical speed have settled on the climb's values;
        // the elevation actually gained is 120 × 0.25 = 30 m.
        assertEquals(5.0, r.getGradeDeg(), 0.2);
        assertEquals(0.25, r.getVertSpeedMps(), 0.02);
        // counted in 2 m steps, and the smoothing lags about a metre behind the 30 m climb
        assertEquals(28, total, 2.5);

        // +-1 m of noise on flat ground adds nothing
        CruxDerivedDataProcessorAscent flat = new CruxDerivedDataProcessorAscent();
        flat.calculate(0, 50, 5);
        double noise = 0;
        for (int s = 1; s <= 60; s++) {
            // Elevation alternates between 49 and 51, a 2 m swing that reverses every second.
            noise += flat.calculate(s * 1000L, 50 + (s % 2 == 0 ? 1 : -1), 5).getDeltaAscentM();
        }
        assertEquals(0, noise, 0);
    }

    @Test
    public void motionFollowsSpeedAndFallsBackToCadence() {
        CruxDerivedDataProcessorMotionDetector detector = new CruxDerivedDataProcessorMotionDetector();
        // Before any sample the state is UNKNOWN.
        assertEquals(CruxDerivedDataProcessorMotionDetector.UNKNOWN, detector.getMotionState());

        detector.addRateAccum(CruxDataType.CADENCE_BIKE, 1000, 1000, 1.5f, 1.5f);
        // Cadence alone counts as moving, but marked as lacking speed.
        assertEquals(CruxDerivedDataProcessorMotionDetector.MOVING_NO_SPEED, detector.getMotionState());

        detector.addRateAccum(CruxDataType.SPEED_BIKE, 2000, 1000, 8f, 8f);
        // A speed sample takes over from cadence.
        assertEquals(CruxDerivedDataProcessorMotionDetector.MOVING, detector.getMotionState());
        detector.addRateAccum(CruxDataType.SPEED_BIKE, 4000, 1000, 0f, 0f);
        // A single zero-speed sample does not stop the rider; the next one, a second later, does.
        assertEquals(CruxDerivedDataProcessorMotionDetector.MOVING, detector.getMotionState());
        detector.addRateAccum(CruxDataType.SPEED_BIKE, 5000, 1000, 0f, 0f);
        assertEquals(CruxDerivedDataProcessorMotionDetector.STOPPED, detector.getMotionState());
    }

    @Test
    public void relativeEffortWeighsMinutesByHeartRateZone() {
        final List<Integer> scores = new ArrayList<>();
        CruxProcessorRelativeEffort run = new CruxProcessorRelativeEffort(200, false) {
            @Override
            protected void onRelativeEffort(int spin, long epoch, int relEffort) {
                scores.add(relEffort);
            }
        };
        // 10 minutes at 170 bpm (85% of max): zone weight 4
        run.addHeartrateData(0, 1, 0, 0);
        for (int m = 1; m <= 10; m++) {
            run.addHeartrateData(0, 1, m * 60000L, 170);
        }
        // 10 minutes × weight 4 = 40.
        assertEquals(Integer.valueOf(40), scores.get(scores.size() - 1));

        // 171 bpm is 85.5% of 200 (zone 4) but, on the bike, 90% of 190 (zone 5)
        final int[] bike = {0};
        // The true flag selects the bike case, where 171 bpm falls in zone 5.
        CruxProcessorRelativeEffort ride = new CruxProcessorRelativeEffort(200, true) {
            @Override
            protected void onRelativeEffort(int spin, long epoch, int relEffort) {
                bike[0] = relEffort;
            }
        };
        ride.addHeartrateData(0, 1, 0, 0);
        ride.addHeartrateData(0, 1, 60000L, 171);
        // One minute × weight 5 = 5.
        assertEquals(5, bike[0]);
    }
}

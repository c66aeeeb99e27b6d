/*
 * Checks the fuel calculator and its interval merging against worked numbers. The rate tests call
 * nikeFuelRate with one sample. The nikeFuel test passes overlapping timed samples, whose total
 * counts each stretch of time once. The merge tests feed IntervalMerger directly and check each
 * resulting piece's bounds and heart rate through assertPiece. All rate tests share one body, so
 * their expected values rest on its measurements.
 */
package com.jalsalix.plus.nikefuelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsalix.plus.nikefuelengine.formula.IntervalMerger;

import org.junit.Test;

public class NikeFuelCalculatorTest {

    /**
     * Age 35, 1.80 m, 75 kg and male feed the heart rate formula below; the running and cycling
     * expectations contain no body term.
     */
    private static final BodyMetrics BODY = new BodyMetrics.Builder()
            .age(35).gender(Gender.M).height(1.80).weight(75).restingHeartRate(60).build();

    @Test
    public void runSpeedAndCyclePowerGiveFuel() throws NikeFuelException {
        // 10 km/h (166.67 m/min) on the flat is in the running band: 2.8314 + 0.2433 * speed.
        SampleMetrics run = new SampleMetrics.Builder().speed(10000.0 / 60).grade(0).build();
        assertEquals(43.3814, NikeFuelCalculator.nikeFuelRate(ActivityType.RUN, BODY, run), 1e-4);

        // Cycling power goes through the fuel rate formula: 10.0786 + 0.219 * watts.
        SampleMetrics ride = new SampleMetrics.Builder().watts(200).speed(500).build();
        // Speed 500 is also set, but the expected value holds only the power term.
        assertEquals(53.8786, NikeFuelCalculator.nikeFuelRate(ActivityType.CYCLE, BODY, ride), 1e-4);

        // Two overlapping minutes of riding: the overlap counts once, at the higher power.
        SampleMetricsForInterval[] samples = {
                SampleMetricsForInterval.builder().startTime(0).endTime(60000).watts(200).build(),
                SampleMetricsForInterval.builder().startTime(30000).endTime(90000).watts(100).build(),
        };
        // The pieces from 0 to 30 s and 30 to 60 s both count at 200 W, a full minute at 53.8786.
        // From 60 to 90 s is half a minute at 100 W, 31.9786 / 2, so the rate is per minute.
        assertEquals(53.8786 + 31.9786 / 2, NikeFuelCalculator.nikeFuel(ActivityType.CYCLE, BODY, samples), 1e-4);
    }

    @Test
    public void heartRateBelowTheWeightInKgStillGivesFuel() throws NikeFuelException {
        // 70 bpm for a 75 kg body: 70 / 132.691 * 57.0571 - 22.575, where 132.691 is
        // 58 - 0.3425 * age + 0.2592 * height in inches + 0.9983 * weight - 6.5625 for a man.
        SampleMetrics sample = new SampleMetrics.Builder().heartRate(70).build();
        // Worked through: 70 / 132.691 = 0.52754, times 57.0571 is 30.1000, minus 22.575 gives
        // 7.5250.
        assertEquals(7.5250, NikeFuelCalculator.nikeFuelRate(ActivityType.RUN, BODY, sample), 1e-4);
    }

    @Test
    public void negativeSpeedIsInvalid() {
        SampleMetrics sample = new SampleMetrics.Builder().speed(-5).build();
        try {
            NikeFuelCalculator.nikeFuelRate(ActivityType.RUN, BODY, sample);
            // fail throws AssertionError, which the catch below does not take, so the test fails
            // unless the exception comes first.
            fail("a negative speed must raise NikeFuelException");
        } catch (NikeFuelException expected) {
        }
    }

    @Test
    public void overlappingIntervalsSplitAtEachBoundaryWithTheHighestValues() {
        SampleMetricsForInterval[] intervals = {
                SampleMetricsForInterval.builder().startTime(0).endTime(100).heartRate(120).build(),
                SampleMetricsForInterval.builder().startTime(70).endTime(120).heartRate(150).build(),
                // ends before it starts: a bad data point, left out
                SampleMetricsForInterval.builder().startTime(50).endTime(40).heartRate(200).build(),
        };

        SampleMetricsForInterval[] merged = new IntervalMerger(intervals, 0, Long.MAX_VALUE).getMergedIntervals();

        // Boundaries 0, 70, 100 and 120 cut three pieces; the middle one takes 150 over 120 as the
        // higher value.
        assertEquals(3, merged.length);
        assertPiece(merged[0], 0, 70, 120);
        assertPiece(merged[1], 70, 100, 150);
        assertPiece(merged[2], 100, 120, 150);
        // Watts was set on no input, and the piece carries NaN for it rather than zero.
        assertTrue(Double.isNaN(merged[1].watts));
    }

    @Test
    public void aSampleAfterAGapKeepsEveryPiece() {
        SampleMetricsForInterval[] intervals = {
                SampleMetricsForInterval.builder().startTime(20).endTime(50).heartRate(120).build(),
                SampleMetricsForInterval.builder().startTime(70).endTime(90).heartRate(130).build(),
                SampleMetricsForInterval.builder().startTime(80).endTime(90).heartRate(140).build(),
        };

        SampleMetricsForInterval[] merged = new IntervalMerger(intervals, 0, Long.MAX_VALUE).getMergedIntervals();

        // The gap from 50 to 70 is no piece; 70 to 80 is covered by the second sample alone.
        assertEquals(3, merged.length);
        assertPiece(merged[0], 20, 50, 120);
        assertPiece(merged[1], 70, 80, 130);
        // The span from 80 to 90 is covered by both later samples and keeps 140 over 130.
        assertPiece(merged[2], 80, 90, 140);
    }

    private static void assertPiece(SampleMetricsForInterval piece, long start, long end, int heartRate) {
        assertEquals(start, piece.startTime);
        assertEquals(end, piece.endTime);
        assertEquals(heartRate, piece.heartRate);
    }
}

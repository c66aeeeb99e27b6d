/*
 * Checks unit conversions that go through SI values, the templates for formatting durations, and
 * the sine value generator behind the SIM sensors. Each conversion has a worked value that can be
 * checked by hand.
 */
package com.ralrevio.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.Circle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.ElevationHelper;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Unit conversions (SI inside, named units outside), the duration templates, and the SIM
 * sensors' value generator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUnitsTest {

    @Test
    public void unitsConvertThroughSi() {
        // 36 km/h ÷ 3.6 = 10 m/s.
        assertEquals(10.0, Speed.fromKilometersPerHour(36).asMps(), 1e-9);
        // 10 m/s is about 22.369 mph, checked to three decimals.
        assertEquals(22.369, Speed.fromMps(10).asMph(), 1e-3);
        // One mile is 1609.344 m exactly.
        assertEquals(1.0, Distance.m_to_mi(1609.344), 1e-12);
        assertEquals(140.0, Distance.fromMm(140f).asMm(), 1e-9);
        // A 2.096 m wheel at 1 rev/s rolls at 2.096 m/s.
        assertEquals(2.096, Speed.fromAngularSpeed(AngularSpeed.fromRps(1), Circle.fromCircumference(Distance.fromMeters(2.096))).asMps(), 1e-9);
        assertEquals(100.0, Angle.fromPercent(100.0).asPercent(), 1e-9);
        // 190° is outside ±180, so 360 is taken away, giving -170°.
        assertEquals(-170.0, Angle.fix180(190), 1e-9);
        // Calibrating at 500 m and reading the same pressure back gives 500 m.
        double seaLevel = ElevationHelper.calcStandardPressure(95000, 500);
        assertEquals(500.0, ElevationHelper.calcElevationFromPressure(95000, seaLevel), 1e-6);
        // Pace below the guard is capped.
        assertEquals(99.0, Speed.convertMetersPerSecondToMinutesPerKilometer(0.001, 99.0), 0);
    }

    @Test
    public void durationsUseTheTemplateOfTheirLargestUnit() {
        String hhmmss = "[H]:[mm]:[ss]";
        String mmss = "[mm]:[ss]";
        // 61 s has no hours, so the minutes template applies: "01:01".
        assertEquals("01:01", TimePeriod.fromSeconds(61).format(null, null, hhmmss, mmss, mmss));
        // 26 h 5 s uses the hours template. [H] does not wrap at 24, so it prints "26".
        assertEquals("26:00:05", TimePeriod.fromSeconds(26 * 3600 + 5).format(null, null, hhmmss, mmss, mmss));
        // 90000 ms is written in the short form without a template.
        assertEquals("1m30s", TimePeriod.formatMs(90000));
    }

    @Test
    public void sineGeneratorSweepsItsRangeOverItsPeriod() {
        // A range of 80 to 170 over a 60 s period. It starts at the midpoint of 125, peaks at a
        // quarter period (15000 ms) and is lowest at three quarters (45000 ms).
        SineWaveGenerator hr = new SineWaveGenerator(80, 170, 60000);
        assertEquals(125.0, hr.get(0), 1e-9);
        assertEquals(170.0, hr.get(15000), 1e-9);
        assertEquals(80.0, hr.get(45000), 1e-9);
        // Values repeat one period later: 5000 and 65000 ms give the same value.
        assertEquals(hr.get(5000), hr.get(65000), 1e-9);
    }
}

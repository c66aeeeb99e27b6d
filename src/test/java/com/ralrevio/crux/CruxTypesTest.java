/*
 * Checks the crux type tables and encodings without a device. The tests cover the native codes of
 * the data types, their rate and accumulated pairs and allowed averages, the display fields'
 * definitions, the FIT value checks and the day summary encoding. The last test answers a workout
 * data request decoded from bytes. It swaps three native calls of the request for Robolectric
 * shadows and one of CruxBoltWorkoutData, so fromData and the constructor that reads the
 * definitions run on the Java side.
 */
package com.ralrevio.crux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247DataType;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutData;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;
import com.ralrevio.crux.fit.CruxFitValid;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnType;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The crux data types: native codes, rate/accumulated pairs, which averages each type has, the
 * definitions of the display fields, and the value checks and encodings built on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxTypesTest {

    @Test
    public void dataTypesFollowTheNativeCodesAndPairs() {
        // fromCode and getCode go both ways between a type and its native number; a number with no
        // type, as 31 here, gives null rather than an exception.
        assertEquals(CruxDataType.HEARTRATE, CruxDataType.fromCode(17));
        assertEquals(26, CruxDataType.RUN_STRIDES.getCode());
        assertNull(CruxDataType.fromCode(31));

        // Rate and accumulated types are paired in both directions, while an accumulated type such
        // as ASCENT may have no rate type at all.
        assertEquals(CruxDataType.WORK_BIKE, CruxDataType.POWER_BIKE.getAccumType());
        assertEquals(CruxDataType.POWER_BIKE, CruxDataType.WORK_BIKE.getRateType());
        assertEquals(CruxDataType.CALORIES_HR, CruxDataType.CALORIE_RATE_HR.getAccumType());
        assertNull(CruxDataType.ASCENT.getRateType());
        assertEquals(3000, CruxDataType.POWER_03S.getMaPeriodMs());
        // Zone lookups take an index from 0, so index 0 gives the first power zone; index 5 gives
        // no heart rate zone.
        assertEquals(CruxDataType.TIZ_PWR1, CruxDataType.getPwrZone(0));
        assertNull(CruxDataType.getHrZone(5));

        // The allowed averages depend on the type: heart rate can be averaged but not accumulated,
        // and DISTANCE has no instant value.
        assertTrue(CruxDataType.HEARTRATE.supportsAvgType(CruxAvgType.AVG));
        assertFalse(CruxDataType.HEARTRATE.supportsAvgType(CruxAvgType.ACCUM));
        assertTrue(CruxDataType.WORK_BIKE.supportsAvgType(CruxAvgType.ACCUM_OVER_TIME));
        assertFalse(CruxDataType.ASCENT.supportsAvgType(CruxAvgType.ACCUM_OVER_TIME));
        assertTrue(CruxDataType.TIME.supportsAvgType(CruxAvgType.FIRST));
        assertFalse(CruxDataType.DISTANCE.supportsInstant());

        assertEquals(CruxDataType.ROUTE_TARGET_POWER, CruxDataType.fromCode(154));
        assertTrue(CruxDataType.SPEED_BIKE.isRate());
        assertFalse(CruxDataType.SPEED_BIKE.isAccum());
        assertTrue(CruxDataType.ASCENT.isAccum());
        assertFalse(CruxDataType.ELEVATION.isRate());
    }

    @Test
    public void displayFieldsMapToTheirDefinitions() {
        // Each display field's definition must equal the one the CruxDefn factories build, because
        // equals compares every part: data type, moving average, avg type, period and units.
        assertEquals(CruxDefn.overLap(CruxDataType.SPEED, CruxAvgType.AVG), CruxDefnType.SPEED_LAP_AVG.getCruxDefn());
        assertEquals(CruxDefn.overPeriod(CruxDataType.HEARTRATE, CruxAvgType.MAX, CruxPeriodDefn.LAST_LAP),
                CruxDefnType.HEARTRATE_LAST_LAP_MAX.getCruxDefn());
        assertEquals(CruxDefn.instant(CruxDataType.HEARTRATE), CruxDefnType.HEARTRATE.getCruxDefn());
        assertEquals(CruxDataType.WORK_BIKE, CruxDefnType.MECHANICAL_WORK_BIKE.getCruxDefn().getCruxDataType());
        assertEquals(CruxDefnType.SPEED_AVG, CruxDefnType.fromCode(2));

        CruxDefn lapAvg = CruxDefnType.POWER_LAP_AVG.getCruxDefn();
        assertEquals(CruxPeriodType.LAP, lapAvg.getStdPeriodDefn().getStdPeriodType());
        // The current lap and last lap averages must not share a 32-bit code, or decode32 would
        // turn both back into one definition.
        assertNotEquals(lapAvg.encode32(), CruxDefnType.POWER_LAST_LAP_AVG.getCruxDefn().encode32());
        // The data type code sits in the low 9 bits of encode32, so masking with 0x1FF gives it
        // back.
        assertEquals(CruxDataType.POWER.getCode(), lapAvg.encode32() & 0x1FF);
    }

    @Test
    public void fitValuesAreCheckedAgainstTheInvalidValueOfTheirType() {
        // FIT marks a missing value with the largest number of the type, or with zero for the z
        // types, and each check returns null for that value.
        assertNull(CruxFitValid.uint8(0xFF));
        assertEquals(Short.valueOf((short) 150), CruxFitValid.uint8(150));
        assertNull(CruxFitValid.uint8z(0));
        assertNull(CruxFitValid.uint16(0xFFFF));
        // altitude: scale 5, offset 500
        assertEquals(100f, CruxFitValid.uint16(3000, 5, 500), 0.0001f);
        assertEquals(-3.5f, CruxFitValid.sint16(-350, 100f), 0.0001f);
        // A Java int of -1 has all 32 bits set, the invalid uint32.
        assertNull(CruxFitValid.uint32(-1));
        // FIT epoch is 1989-12-31T00:00:00Z
        assertEquals(Long.valueOf(631065600000L), CruxFitValid.validTimestampToTimeMs(0));
    }

    @Test
    public void daySummaryKeepsItsValuesThroughItsEncoding() {
        // Strides are set for two activity types, so the total over the day is 1200 + 300 = 1500.
        Crux247DaySummary summary = new Crux247DaySummary(19000);
        summary.setDaySeconds(3600);
        summary.setValue(Crux247ActivityType.RUN, Crux247DataType.STRIDES, 1200);
        summary.setValue(Crux247ActivityType.NO_WORKOUT, Crux247DataType.STRIDES, 300);

        Crux247DaySummary decoded = Crux247DaySummary.decode(summary.encode());
        assertEquals(19000, decoded.getDayCode());
        assertEquals(3600, decoded.getDaySeconds());
        assertEquals(1200f, decoded.getValue(Crux247ActivityType.RUN, Crux247DataType.STRIDES), 0f);
        assertEquals(1500f, decoded.getTotalValue(Crux247DataType.STRIDES), 0f);
        // Three arbitrary bytes must decode to null, not throw.
        assertNull(Crux247DaySummary.decode(new byte[]{1, 2, 3}));
    }

    /** The engine's answer for a request decoded from device bytes: two definitions. */
    @Implements(CruxBoltWorkoutDataReq.class)
    public static class ShadowDecodedReq {
        /**
         * Both definitions have no moving average and no units, the parts encode32 leaves out, so
         * they survive the trip through decode32 unchanged.
         */
        static final List<CruxDefn> DEFNS = Arrays.asList(CruxDefn.HEARTRATE,
                CruxDefnType.HEARTRATE_LAST_LAP_MAX.getCruxDefn());

        @Implementation
        protected static long create_from_data(byte[] data, int len) {
            // fromData treats 0 as a failed decode, so any nonzero handle makes it build the
            // request.
            return 1;
        }

        @Implementation
        protected static int get_defn_count(long cObj) {
            return DEFNS.size();
        }

        @Implementation
        protected static int get_defn32(long cObj, int index) {
            // The constructor calls this for each index below get_defn_count and decodes each
            // result with CruxDefn.decode32.
            return DEFNS.get(index).encode32();
        }
    }

    @Implements(CruxBoltWorkoutData.class)
    public static class ShadowWorkoutDataCreate {
        @Implementation
        protected static long create(long reqCObj, int seqnum) {
            // Returns a fixed nonzero handle for any request and sequence number.
            return 2;
        }
    }

    @Test
    @Config(shadows = {ShadowDecodedReq.class, ShadowWorkoutDataCreate.class})
    public void aDecodedWorkoutDataRequestIsAnsweredForItsDefinitions() {
        List<CruxDefn> asked = new ArrayList<>();
        // The callback records each definition it is asked for and answers with a CruxDefnValue;
        // list equality then checks that it was asked for exactly the request's definitions, in
        // order.
        CruxBoltWorkoutData.encode(CruxBoltWorkoutDataReq.fromData(new byte[]{1}), 0, (seqnum, defn) -> {
            asked.add(defn);
            return new CruxDefnValue(defn, 0L, 0L, 60);
        });
        assertEquals(ShadowDecodedReq.DEFNS, asked);
    }
}

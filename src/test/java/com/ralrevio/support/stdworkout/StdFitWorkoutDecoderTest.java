/*
 * Writes a two-lap ride with the FIT SDK and decodes it with an anonymous StdFitWorkoutDecoder.
 * The decoder collects each sample as it arrives and keeps the workout, sessions, laps, name and
 * pool length type passed to onDecodeComplete. The app token and workout number set before
 * decoding become the workout's id. The checks follow the encoded values: five records give five
 * samples, with heart rate per second, the second lap's samples at lap index 1, a trimmed name,
 * the lap durations, the session's threshold power and the accumulated distance.
 */
package com.ralrevio.support.stdworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DisplayMeasure;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.WorkoutMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A FIT activity written with the SDK decodes into the workout, its session and laps, and one
 * sample per record: the SDK's messages reach the decoder as the app's FIT interfaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StdFitWorkoutDecoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Base time in milliseconds since 1970; every timestamp is whole seconds after it, converted
     * to FIT time by StdFitUtils.toFitDateTime.
     */
    private static final long T0 = 1_600_000_000_000L;

    /**
     * One record sec seconds after T0; distance is in metres, and writeRide raises it by 5 m a
     * second, from 0 to 20.
     */
    private static RecordMesg record(int sec, int hr, int watts, float distanceM) {
        RecordMesg mesg = new RecordMesg();
        mesg.setTimestamp(StdFitUtils.toFitDateTime(T0 + sec * 1000L));
        mesg.setHeartRate((short) hr);
        mesg.setPower(watts);
        mesg.setDistance(distanceM);
        return mesg;
    }

    /**
     * A lap ending endSec seconds after T0 with equal elapsed and timer time, so it contains no
     * pause.
     */
    private static LapMesg lap(int endSec, float elapsedSec) {
        LapMesg mesg = new LapMesg();
        mesg.setTimestamp(StdFitUtils.toFitDateTime(T0 + endSec * 1000L));
        mesg.setTotalElapsedTime(elapsedSec);
        mesg.setTotalTimerTime(elapsedSec);
        return mesg;
    }

    private java.io.File writeRide() throws Exception {
        java.io.File file = tmp.newFile("ride.fit");
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V1_0);

        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(File.ACTIVITY);
        encoder.write(fileId);

        WorkoutMesg workout = new WorkoutMesg();
        // The padded name lets the test check that the decoded workout name is trimmed.
        workout.setWktName(" Tempo ");
        encoder.write(workout);

        EventMesg start = new EventMesg();
        start.setTimestamp(StdFitUtils.toFitDateTime(T0));
        start.setEvent(Event.TIMER);
        start.setEventType(EventType.START);
        encoder.write(start);

        // Three records, then the first lap ending at second 2, then two more records and the
        // second lap ending at second 4; the records after the first lap message belong to lap
        // index 1.
        encoder.write(record(0, 120, 200, 0f));
        encoder.write(record(1, 126, 210, 5f));
        encoder.write(record(2, 132, 220, 10f));
        encoder.write(lap(2, 2f));
        encoder.write(record(3, 138, 230, 15f));
        encoder.write(record(4, 144, 240, 20f));
        encoder.write(lap(4, 2f));

        SessionMesg session = new SessionMesg();
        session.setTimestamp(StdFitUtils.toFitDateTime(T0 + 4000));
        session.setSport(Sport.CYCLING);
        session.setTotalElapsedTime(4f);
        session.setTotalTimerTime(4f);
        session.setTotalDistance(20f);
        session.setThresholdPower(250);
        // A metric 25 m pool length is written even on a cycling session, and the decoder still
        // reports it as the 25 m pool length type.
        session.setPoolLength(25f);
        session.setPoolLengthUnit(DisplayMeasure.METRIC);
        encoder.write(session);

        ActivityMesg activity = new ActivityMesg();
        activity.setTimestamp(StdFitUtils.toFitDateTime(T0 + 4000));
        activity.setTotalTimerTime(4f);
        encoder.write(activity);

        encoder.close();
        return file;
    }

    @Test
    public void rideDecodesIntoPeriodsAndSamples() throws Exception {
        final List<StdSample> samples = new ArrayList<>();
        final List<StdPeriod> sessions = new ArrayList<>();
        final List<StdPeriod> laps = new ArrayList<>();
        // One-element arrays let the anonymous subclass store results, since it can only capture
        // effectively final locals.
        final StdPeriod[] workoutRef = new StdPeriod[1];
        final String[] nameRef = new String[1];
        final int[] poolTypeRef = new int[1];

        StdFitWorkoutDecoder decoder = new StdFitWorkoutDecoder(writeRide()) {
            @Override
            protected void onStdSample(int sampleNum, StdSample stdSample) {
                // sampleNum must count from 0 with no gaps, matching the number of samples
                // collected so far.
                assertEquals(samples.size(), sampleNum);
                samples.add(stdSample);
            }

            @Override
            protected void onDecodeComplete(StdPeriod workout, List<StdPeriod> s, List<StdPeriod> l,
                                            List<StdPeriod> lengths, String name, int[] hr, int[] pwr,
                                            int[] speed, int swimLapCount, int poolLengthType,
                                            Float poolLengthM, DisplayMeasure unit) {
                workoutRef[0] = workout;
                sessions.addAll(s);
                laps.addAll(l);
                nameRef[0] = name;
                poolTypeRef[0] = poolLengthType;
            }
        };
        decoder.setAppToken("app");
        decoder.setWorkoutNum(7);
        assertTrue(decoder.decodeNoThreadCheck());

        assertEquals(5, samples.size());
        // 132 beats a minute is 2.2 a second
        assertEquals(2.2, samples.get(2).getValue(CruxDataType.HEARTRATE), 1e-9);
        // samples.get(3) is the first record after the first lap message, so it falls in the
        // second lap, index 1.
        assertEquals(1, samples.get(3).getLapIndex());

        StdPeriod workout = workoutRef[0];
        assertNotNull(workout);
        assertEquals(new StdWorkoutId("app", 7), workout.getStdWorkoutId());
        assertEquals("Tempo", nameRef[0]);
        assertEquals(1, sessions.size());
        assertEquals(2, laps.size());
        // Each lap's 2 s elapsed time becomes 2000 ms.
        assertEquals(2000, laps.get(0).getTotalDurationMs());
        // The session's FTP is the 250 W threshold power written to the session message.
        assertEquals(250, sessions.get(0).getFtp());
        // The accumulated distance equals the session's total of 20 m, which is also the last
        // record's distance.
        assertEquals(20.0, workout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM), 1e-3);
        // The metric 25 m pool length maps to the _25M pool length type.
        assertEquals(com.ralrevio.cruxjni.crux.data_types.CruxPoolLengthType._25M, poolTypeRef[0]);
    }
}

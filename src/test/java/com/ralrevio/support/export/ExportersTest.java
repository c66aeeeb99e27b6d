/*
 * Builds a fixed three-sample workout from the nested Sample, Period and Workout classes and
 * writes it with the GPX and TCX exporters to files in a temporary folder. Each file is then read
 * back and checked for the values the samples and the period put there. A third test exports a
 * short route with course points to FIT and decodes it with the FIT SDK. The workout classes
 * answer every StdWorkout query from constant data, so each expected number can be traced to a
 * sample or to the period.
 */
package com.ralrevio.support.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgNum;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.gpx.Gpx;
import com.ralrevio.support.routes.model.gpx.GpxParser;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Workouts exported to the files share sites take: a GPX track that reads back as the workout's
 * positions, and a TCX activity whose trackpoints carry the samples in per-minute units; a route
 * exported to FIT whose course points carry their distance along the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExportersTest {

    /**
     * Gives each test fresh files that are deleted when it ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Start time shared by the period, the workout and the first sample. Each later sample adds
     * 1000 ms.
     */
    private static final long START_MS = 1_600_000_000_000L;

    @Test
    public void gpxTrackIsWrittenAndReadBack() throws Exception {
        File file = tmp.newFile("w.gpx");
        // The file is read back as soon as the call returns, so exportSync must have finished
        // writing it by then.
        assertTrue(ExporterGpx.exportSync(new Workout(), file, Exporter.ExporterDateFmt.UTC_AS_Z, null));

        Gpx gpx = GpxParser.parse(new FileInputStream(file));
        // The workout and its period are both named "Morning ride", so either could supply this
        // name.
        assertEquals("Morning ride", gpx.getName());
        List<Gpx.TrackPoint> points = gpx.getTracks().get(0).getSegments().get(0).getTrackPoints();
        assertEquals(3, points.size());
        // Sample 1 sits at 45.5000 + 0.001 and −73.5600 − 0.001.
        assertEquals(45.5010, points.get(1).getLatitude(), 1e-5);
        assertEquals(-73.5610, points.get(1).getLongitude(), 1e-5);
        // Sample 2's elevation is 30 + 2 m.
        assertEquals(32.0, points.get(2).getElevation(), 1e-3);
    }

    @Test
    public void tcxTrackpointsCarryTheSamplesPerMinute() throws Exception {
        File file = tmp.newFile("w.tcx");
        assertTrue(ExporterTcx.exportSync(new Workout(), file, Exporter.ExporterDateFmt.UTC_AS_Z,
                ShareSiteType.STRAVA, null));

        String tcx = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // One trackpoint per sample, counted as exact opening tags.
        assertEquals(3, count(tcx, "<Trackpoint>"));
        // 2.5 beats a second is 150 a minute
        assertTrue(tcx.contains("<Value>150</Value>"));
        // Sample 1's latitude appears as 45.501 with no trailing zero, so this check depends on
        // how the exporter formats numbers.
        assertTrue(tcx.contains("<LatitudeDegrees>45.501</LatitudeDegrees>"));
        // Every sample carries 210 W of power, written under the ns3 prefix.
        assertTrue(tcx.contains("<ns3:Watts>210</ns3:Watts>"));
        // the lap summary: 3 s, 20 m
        assertTrue(tcx.contains("<TotalTimeSeconds>3</TotalTimeSeconds>"));
        // The 3 s come from the period's 3000 ms durations. The 20 m come from its accumulated
        // DISTANCE, which also equals the last sample's 10 × 2 m.
        assertTrue(tcx.contains("<DistanceMeters>20</DistanceMeters>"));
    }

    @Test
    public void routeCoursePointsCarryTheirDistanceAlongTheRoute() throws Exception {
        // 1 km east, then 1 km north: the arrival is 2 km along the route, 1.4 km in a straight line
        List<StdCrumb> crumbs = Arrays.asList(new StdCrumb(0.0, 0.0, null, 0.0),
                new StdCrumb(0.0, 0.009, null, 1000.0), new StdCrumb(0.009, 0.009, null, 2000.0));
        // The DEPART and ARRIVE points are given distances of 0 and 2000 m, matching the first and
        // last crumbs' distances.
        List<CoursePoint> coursePoints = Arrays.asList(
                new CoursePoint(CoursePoint.Type.DEPART, new GeoLocation(0.0, 0.0), 0.0, null, null, null),
                new CoursePoint(CoursePoint.Type.ARRIVE, new GeoLocation(0.009, 0.009), 2000.0, null, null, null));
        File file = tmp.newFile("route.fit");
        // The 2000.0 total length matches the last crumb's distance.
        assertTrue(ExporterFit.exportRouteSync("Corner", 2000.0, new ReadOnlyArray<>(crumbs), coursePoints, file));

        final List<Float> distances = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            // Decode.read passes every message to the listener. Only course point messages are
            // kept, in decode order, so index 0 is the departure and index 1 the arrival.
            assertTrue(new Decode().read(in, mesg -> {
                if (mesg.getNum() == MesgNum.COURSE_POINT) distances.add(new CoursePointMesg(mesg).getDistance());
            }));
        }
        assertEquals(2, distances.size());
        // The 0.5 m tolerance absorbs rounding in the stored distance.
        assertEquals(0f, distances.get(0), 0.5f);
        assertEquals(2000f, distances.get(1), 0.5f);
    }

    /**
     * Counts occurrences of part by restarting the search one character past each hit, so
     * overlapping matches are counted too.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    // A three-second ride with positions, elevation, heart rate, power and distance.

    private static final class Sample implements StdSample {
        /**
         * An EnumMap iterates its keys in the enum's declaration order, and getCruxDataTypes
         * returns them in that order.
         */
        final Map<CruxDataType, Double> values = new EnumMap<>(CruxDataType.class);
        final long timeMs;

        Sample(int i) {
            // Sample i is i seconds after START_MS, so the three samples span 0–2 s.
            timeMs = START_MS + i * 1000L;
            // Each sample moves 0.001° north and 0.001° west of the last. LAT/LON and their GPS
            // variants hold the same values.
            values.put(CruxDataType.LAT, 45.5000 + i * 0.001);
            values.put(CruxDataType.LON, -73.5600 - i * 0.001);
            values.put(CruxDataType.LAT_GPS, 45.5000 + i * 0.001);
            values.put(CruxDataType.LON_GPS, -73.5600 - i * 0.001);
            values.put(CruxDataType.ELEVATION, 30.0 + i);
            // Stored per second; an exporter writing per minute turns it into 150.
            values.put(CruxDataType.HEARTRATE, 2.5);
            values.put(CruxDataType.POWER, 210.0);
            // Distance grows by 10 m a second, reaching 20 m at sample 2.
            values.put(CruxDataType.DISTANCE, 10.0 * i);
        }

        @Override public long getTimeMs() { return timeMs; }
        @Override public boolean isActive() { return true; }
        @Override public int getSessionIndex() { return 0; }
        @Override public int getLapIndex() { return 0; }
        @NonNull @Override public Collection<CruxDataType> getCruxDataTypes() { return values.keySet(); }
        @Nullable @Override public Double getValue(@NonNull CruxDataType dataType) { return values.get(dataType); }
        /**
         * Falls back to defaultValue for any type the sample does not hold.
         */
        @Override public double getValue(@NonNull CruxDataType dataType, double defaultValue) {
            Double value = values.get(dataType);
            return value != null ? value : defaultValue;
        }
    }

    /**
     * The same Period is returned as the workout and as its only session. Its −1 indices and −1
     * FTP are returned as given.
     */
    private static final class Period implements StdPeriod {
        @Override public CruxPeriodType getCruxPeriodType() { return CruxPeriodType.WORKOUT; }
        @Override public StdWorkoutId getStdWorkoutId() { return new StdWorkoutId("app", 1); }
        @Override public int getCruxWorkoutType() { return CruxWorkoutType.BIKING; }
        @Override public int getFtp() { return -1; }
        @Nullable @Override public String getName() { return "Morning ride"; }
        @Nullable @Override public CruxAutoLapCfg getCruxAutoLapCfg() { return null; }
        @Override public long getStartTimeMs() { return START_MS; }
        @Override public int getSessionIndex() { return -1; }
        @Override public int getLapIndex() { return -1; }
        @Override public int getLengthIndex() { return -1; }
        @Override public long getActiveDurationMs() { return 3000; }
        @Override public long getPausedDurationMs() { return 0; }
        @Override public long getTotalDurationMs() { return 3000; }
        /**
         * Both lookups without an average type read the LAST average.
         */
        @Nullable @Override public Double getValue(@NonNull CruxDataType dataType) { return getValue(dataType, CruxAvgType.LAST); }
        @Override public double getValue(@NonNull CruxDataType dataType, double defaultValue) {
            return getValue(dataType, CruxAvgType.LAST, defaultValue);
        }
        @Nullable @Override public Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType) {
            // Only two values exist: accumulated distance is 20 m, and heart rate is 2.5 whatever
            // average is asked. Everything else is null, so the overload that takes a default
            // returns that default.
            if (dataType == CruxDataType.DISTANCE && cruxAvgType == CruxAvgType.ACCUM) return 20.0;
            if (dataType == CruxDataType.HEARTRATE) return 2.5;
            return null;
        }
        @Override public double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType, double defaultValue) {
            Double value = getValue(dataType, cruxAvgType);
            return value != null ? value : defaultValue;
        }
    }

    private static final class Workout implements StdWorkout {
        /**
         * Samples 0, 1 and 2, one second apart.
         */
        final List<Sample> samples = Arrays.asList(new Sample(0), new Sample(1), new Sample(2));
        final Period period = new Period();

        @Override public StdWorkoutId getStdWorkoutId() { return period.getStdWorkoutId(); }
        @Override public String getName() { return "Morning ride"; }
        @Override public int getCruxWorkoutType() { return CruxWorkoutType.BIKING; }
        @Override public TimeInstant getStartTime() { return TimeInstant.fromMs(START_MS); }
        @Override public long getStartTimeMs() { return START_MS; }
        @Override public StdPeriod getWorkout() { return period; }
        @Override public int getSessionCount() { return 1; }
        /**
         * Every session index returns the same period.
         */
        @Override public StdPeriod getSession(int index) { return period; }
        /**
         * No laps are reported, and asking for one throws.
         */
        @Override public int getWorkoutLapCount() { return 0; }
        @Override public StdPeriod getLap(int index) { throw new IndexOutOfBoundsException(); }
        @Override public int getSampleCount() { return samples.size(); }
        /**
         * Answers from the first sample's keys alone; every sample holds the same keys, so that
         * covers them all.
         */
        @Override public boolean contains(CruxDataType type) { return samples.get(0).values.containsKey(type); }
        @Override public boolean loop(StdSample.Looper looper) {
            // Stops early when the looper returns false, yet loop itself returns true either way.
            for (int i = 0; i < samples.size(); i++) {
                if (!looper.onStdSample(i, samples.get(i))) break;
            }
            return true;
        }
    }
}

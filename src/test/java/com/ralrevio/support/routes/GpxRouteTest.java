/*
 * Parses a fixed GPX document and checks how tracks, routes and waypoints come out, including the
 * entries with missing or unreadable values. It then feeds the parsed points into a map path
 * builder.
 */
package com.ralrevio.support.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.gpx.Gpx;
import com.ralrevio.support.routes.model.gpx.GpxParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A GPX route file read into its tracks, points and waypoints, and drawn as a map path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GpxRouteTest {

    /**
     * The edge cases are deliberate. One waypoint has no latitude, and one track point has an
     * empty elevation. Another point has an unreadable latitude, the track has two segments, and a
     * route follows the track.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\">\n"
            + "  <metadata><name>Metadata name</name></metadata>\n"
            + "  <wpt lat=\"45.5010\" lon=\"-73.5670\"><name>Water</name><desc>Fountain</desc></wpt>\n"
            + "  <wpt lon=\"-73.5\"><name>No latitude</name></wpt>\n"
            + "  <trk><name>Loop</name>\n"
            + "    <trkseg>\n"
            + "      <trkpt lat=\"45.5000\" lon=\"-73.5600\"><ele>30.5</ele></trkpt>\n"
            + "      <trkpt lat=\"45.5005\" lon=\"-73.5610\"><ele></ele></trkpt>\n"
            + "      <trkpt lat=\"bad\" lon=\"-73.5620\"/>\n"
            + "    </trkseg>\n"
            + "    <trkseg><trkpt lat=\"45.5020\" lon=\"-73.5640\"><ele>41</ele></trkpt></trkseg>\n"
            + "  </trk>\n"
            + "  <rte><name>Way back</name>\n"
            + "    <rtept lat=\"45.5020\" lon=\"-73.5640\"/><rtept lat=\"45.5000\" lon=\"-73.5600\"/>\n"
            + "  </rte>\n"
            + "</gpx>\n";

    @Test
    public void gpxFileIsReadIntoTracksPointsAndWaypoints() throws Exception {
        // The bytes are encoded as UTF-8, matching the encoding the document declares.
        Gpx gpx = GpxParser.parse(new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));

        // the first track's name is preferred to the metadata name
        assertEquals("Loop", gpx.getName());
        // Two tracks: the trk and the rte.
        assertEquals(2, gpx.getTracks().size());

        Gpx.Track track = gpx.getTracks().get(0);
        assertEquals(2, track.getSegments().size());
        List<Gpx.TrackPoint> points = track.getSegments().get(0).getTrackPoints();
        // the point with an unreadable latitude is left out
        assertEquals(2, points.size());
        assertEquals(45.5, points.get(0).getLatitude(), 1e-9);
        assertEquals(-73.56, points.get(0).getLongitude(), 1e-9);
        assertEquals(30.5, points.get(0).getElevation(), 1e-9);
        // An empty ele element reads as null, not as 0.
        assertNull(points.get(1).getElevation());

        // a route is read as a track of one segment
        Gpx.Track route = gpx.getTracks().get(1);
        assertEquals("Way back", route.getName());
        assertEquals(1, route.getSegments().size());
        assertEquals(2, route.getSegments().get(0).getTrackPoints().size());

        // only the waypoint with a position becomes a course point
        assertEquals(1, gpx.getCoursePoints().size());
        CoursePoint water = gpx.getCoursePoints().get(0);
        assertEquals(45.501, water.getLocation().getLatDeg(), 1e-9);
        // The waypoint's desc, not its name, becomes the instruction.
        assertEquals("Fountain", water.getInstruction());
    }

    @Test
    public void routePointsAreDrawnAsOneMapPath() throws Exception {
        // A builder given no points builds null rather than an empty path.
        assertNull(new StdMapPath.Builder().build());

        Gpx gpx = GpxParser.parse(new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));
        StdMapPath.Builder builder = new StdMapPath.Builder();
        // The first track's segments hold 2 and 1 points, so 3 points are added in all.
        for (Gpx.TrackSegment segment : gpx.getTracks().get(0).getSegments()) {
            for (Gpx.TrackPoint point : segment.getTrackPoints()) {
                builder.add(point.getLatitude(), point.getLongitude());
            }
        }
        LatLng last = builder.getLastLocation();
        assertNotNull(last);
        // The last point added is the second segment's only point, at latitude 45.502.
        assertEquals(45.502, last.getLatitude(), 1e-9);

        StdMapPath path = builder.build();
        assertNotNull(path);
        List<LatLng> polyline = path.getPolyline().getPoints();
        // All three points end up in one polyline, so the two segments are joined and not kept
        // apart.
        assertEquals(3, polyline.size());
        assertEquals(-73.56, polyline.get(0).getLongitude(), 1e-9);
    }
}

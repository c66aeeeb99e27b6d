/*
 * Reads a GPX XML stream with an XmlPullParser into a Gpx made of a name, a list of tracks and a
 * list of waypoint course points. parse prepares the parser with namespaces off, positions it on
 * the root element and closes the stream whatever happens; readGpx then hands each child element
 * to a reader for its kind. Each reader starts with require on its own start tag and loops until
 * its matching end tag, so every reader must leave the parser on its own end tag for the caller's
 * loop to stay in step, and skip consumes whole unknown subtrees for the same reason. Points whose
 * lat or lon attribute is missing or does not parse are dropped instead of failing the parse.
 */
package com.ralrevio.support.routes.model.gpx;

import android.util.Xml;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.gpx.Gpx.Track;
import com.ralrevio.support.routes.model.gpx.Gpx.TrackPoint;
import com.ralrevio.support.routes.model.gpx.Gpx.TrackSegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses GPX files (either Track or Route).
 */
public class GpxParser {

    private static final Logger L = new Logger("GpxParser");

    // no namespaces
    private static final String ns = null;

    /**
     * The stream is closed in the finally block even when parsing throws; the null encoding lets
     * the parser detect it, and nextTag moves to the root element, which require in readGpx
     * insists is gpx.
     */
    public static Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGpx(parser);
        } finally {
            in.close();
        }
    }

    private static Gpx readGpx(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Gpx.Track> tracks = new ArrayList<Gpx.Track>();
        parser.require(XmlPullParser.START_TAG, ns, "gpx");
        String gpxTrackOrRteName = null;
        List<CoursePoint> wayPoints = new ArrayList<>();
        // The loop ends at the first END_TAG seen at this level, which is gpx's own, because every
        // child reader consumes its element up to and including its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            L.v("readGpx", tag);
            switch (tag) {
                case "trk":
                    Track track = readTrack(parser);
                    tracks.add(track);
                    break;
                case "rte":
                    // A route is read as a track with a single segment
                    Track rte = readRoute(parser);
                    tracks.add(rte);
                    break;
                case "metadata":
                    // If several metadata elements appear, the last one read sets the name, even
                    // to null when it has no name child.
                    gpxTrackOrRteName = readNameFromMetaData(parser);
                    break;
                case "wpt":
                    CoursePoint coursePoint = readWaypointPoint(parser);
                    if (coursePoint != null) {
                        wayPoints.add(coursePoint);
                    }
                    break;
                default:
                    // Ignore other elements
                    skip(parser);
                    break;
            }
        }

        // Prefer the first non-empty Track name over the meta data name
        for (Track t : tracks) {
            String trackName = t.getName();
            if (!trackName.isEmpty()) {
                gpxTrackOrRteName = trackName;
                break;
            }
        }
        L.v("readGpx", gpxTrackOrRteName, tracks.size(), "tracks", wayPoints.size(), "coursePoints");
        return new Gpx(gpxTrackOrRteName, tracks, wayPoints);
    }

    private static CoursePoint readWaypointPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "wpt");
        return readCoursePoint(parser);
    }

    private static String readNameFromMetaData(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = null;

        parser.require(XmlPullParser.START_TAG, ns, "metadata");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("name")) {
                name = readText(parser, tag);
            } else {
                skip(parser);
            }
        }
        return name;
    }

    private static Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = "";
        List<TrackSegment> trackSegments = new ArrayList<TrackSegment>();

        parser.require(XmlPullParser.START_TAG, ns, "trk");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            switch (tag) {
                case "name":
                    String trackName = readText(parser, tag);
                    if (trackName != null) {
                        name = trackName;
                    }
                    break;
                case "trkseg":
                    TrackSegment segment = readTrackSegment(parser);
                    trackSegments.add(segment);
                    break;
                default:
                    // Ignore other elements
                    L.v("trk - " + tag);
                    skip(parser);
                    break;
            }
        }
        return new Track(name, trackSegments);
    }

    /**
     * A route becomes a Track with exactly one segment holding all its rtept points in file order;
     * unparsable points are dropped.
     */
    private static Track readRoute(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
        String routeName = "";

        parser.require(XmlPullParser.START_TAG, ns, "rte");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            switch (tag) {
                case "name":
                    String name = readText(parser, tag);
                    if (name != null) {
                        routeName = name;
                    }
                    break;
                case "rtept":
                    //routePoint
                    TrackPoint routePoint = readRoutePoint(parser);
                    if (routePoint != null) {
                        points.add(routePoint);
                    }
                    break;
                // The number element is read and its value discarded, so it is consumed without
                // reaching the default branch.
                case "number":
                    readText(parser, tag);
                    break;
                default:
                    L.v("readRoute ignoring rte", tag);
                    skip(parser);
                    break;
            }
        }
        TrackSegment[] trackSegments = new TrackSegment[1];
        trackSegments[0] = new TrackSegment(points);
        return new Track(routeName, new ArrayList<TrackSegment>(Arrays.asList(trackSegments)));
    }

    private static TrackSegment readTrackSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();

        parser.require(XmlPullParser.START_TAG, ns, "trkseg");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("trkpt")) {
                TrackPoint trackPoint = readTrackPoint(parser);
                if (trackPoint != null) {
                    points.add(trackPoint);
                }
            } else {
                L.v("trkseg - " + tag);
                skip(parser);
            }
        }
        return new TrackSegment(points);
    }

    /**
     * <trkpt lat='12.345678' lon='-98.765432'> <ele>0</ele> </trkpt>
     */
    private static TrackPoint readTrackPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "trkpt");
        return readPoint(parser);
    }

    private static TrackPoint readRoutePoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "rtept");
        return readPoint(parser);
    }

    private static CoursePoint readCoursePoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The type starts as the one for "other" and is replaced by the type derived from the name
        // text when a name element is present.
        CoursePoint.Type type = CoursePoint.getTypeFromGpxString("other");
        String description = "";
        String nameStr = null;

        // Attributes can only be read while the parser sits on the start tag, so lat and lon are
        // taken before the loop moves past it.
        String latStr = parser.getAttributeValue(null, "lat");
        String lonStr = parser.getAttributeValue(null, "lon");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            switch (tag) {
                case "name":
                    nameStr = readText(parser, tag);
                    if (nameStr != null) {
                        type = CoursePoint.getTypeFromGpxString(nameStr);
                    }
                    break;
                case "desc":
                    // HTML in the description is converted to plain text before it is stored.
                    description = readText(parser, tag);
                    if (description != null) {
                        description = Convert.htmlToPlainText(description);
                    }
                    break;
                default:
                    L.v("readRoute ignoring rte", tag);
                    skip(parser);
                    break;
            }
        }

        Double latDeg = null;
        Double lonDeg = null;

        // A missing attribute and an unparsable one are both logged and give null, so readGpx
        // leaves the waypoint out.
        if (latStr != null && lonStr != null) {
            latDeg = Convert.toDouble(latStr);
            lonDeg = Convert.toDouble(lonStr);

            if (latDeg == null || lonDeg == null) {
                L.e("readWptPoint invalid lat/lon", "latStr=" + latStr, "lonStr=" + lonStr);
                return null;
            }
        } else {
            L.e("readWptPoint no lat/lon", "latStr=" + latStr, "lonStr=" + lonStr);
            return null;
        }

        GeoLocation location = new GeoLocation(latDeg, lonDeg);

        // The distance is 0 here; StdRouteBuilder.setCoursePoints with calculateDistances true can
        // later replace it with the distance of a crumb within 20 m.
        return new CoursePoint(type, location, 0, description, null, null);
    }

    /**
     * <rtept lat="12.345678" lon="-98.765432"><ele>675.000000</ele></rtept>
     * <rpt lat="12.345678" lon="-98.765432"><ele>675.000000</ele></rpt>
     */
    private static TrackPoint readPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        String rawLatitude = parser.getAttributeValue(null, "lat");
        String rawLongitude = parser.getAttributeValue(null, "lon");
        Double elevation = null;
        Double latitude, longitude;

        // Only ele children are read; any other child such as time is skipped whole. With several
        // ele elements the last one wins.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("ele")) {
                String rawElevation = readText(parser, tag);

                // A missing or empty elevation leaves the point without one; continue is fine here
                // because readText has already moved onto the ele end tag.
                if (rawElevation == null || rawElevation.length() == 0) {
                    elevation = null;
                    continue;
                }

                elevation = Convert.toDouble(rawElevation);
            } else {
                L.v("trkpt - " + tag);
                skip(parser);
            }
        }
        if (rawLatitude != null && rawLongitude != null) {
            latitude = Convert.toDouble(rawLatitude);
            longitude = Convert.toDouble(rawLongitude);

            if (latitude == null || longitude == null)
                return null;

            return new TrackPoint(latitude, longitude, elevation);
        } else {
            L.e("readTrackPoint Invalid lat/lon value", "lat", rawLatitude, "lon", rawLongitude);
            return null;
        }
    }

    /**
     * Returns an empty string for an empty element. When text is present, nextTag moves to the end
     * tag; text followed by a child element instead makes the final require throw an
     * XmlPullParserException.
     */
    private static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    /**
     * Counts nesting depth to consume the whole current element: for
     * <extensions><a><b/></a></extensions> depth goes 1, 2, 3, 2, 1, 0 and stops on the extensions
     * end tag, as the callers' loops expect. Calling it off a start tag is rejected with
     * IllegalStateException.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}

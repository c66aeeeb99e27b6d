/*
 * Loads a GPX route into an existing StdRouteBuilder. It parses the stream with GpxParser, always
 * closes the stream, then reads only the first track. The start location comes from the first
 * point of the first segment. Every point of every segment in that track becomes a crumb, and
 * total ascent is summed from elevation rises between consecutive points. Course points and, when
 * present, the GPX name are passed on too. The method returns false when the file cannot be
 * opened, parsing fails or there is no track.
 */
package com.ralrevio.support.routes.factory;

import android.support.annotation.NonNull;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.routes.model.gpx.Gpx;
import com.ralrevio.support.routes.model.gpx.GpxParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GPXFactory {

    /**
     * fromStream takes over the opened stream and closes it.
     */
    public static boolean fromFile(@NonNull File file, @NonNull StdRouteBuilder builder) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            L.e("fromFile FileNotFoundException", e);
            e.printStackTrace();
        }
        if (fis == null) {
            return false;
        }

        return fromStream(fis, builder);
    }

    /**
     * Closes the stream in every case, including on a parse error. The builder is only changed
     * once a track has been found.
     */
    public static boolean fromStream(@NonNull InputStream is, @NonNull StdRouteBuilder builder) {
        Gpx gpx = null;
        try {
            try {
                L.v("fromStream parsing GPX file");
                gpx = GpxParser.parse(is);
            } catch (IOException e) {
                L.e("fromStream IOException", e);
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                L.e("fromStream XmlPullParserException", e);
                e.printStackTrace();
            }
        } finally {
            // Runs whether or not parsing succeeded, so the caller must not reuse the stream.
            try {
                is.close();
            } catch (IOException e) {
                L.e("fromStream IOException (close)", e);
                e.printStackTrace();
            }
        }

        // gpx stays null after an IOException or XmlPullParserException, which are only logged.
        if (gpx == null) {
            return false;
        }

        List<Gpx.Track> tracks = gpx.getTracks();
        if (tracks.isEmpty()) {
            L.e("load FAILED no tracks");
            return false;
        }

        // Any tracks after the first are ignored.
        Gpx.Track track = tracks.get(0);
        List<Gpx.TrackSegment> trackSegments = track.getSegments();
        // The start location is only set when the first segment has at least one point. An empty
        // first segment leaves it unset even when later segments have points.
        if (!trackSegments.isEmpty()) {
            List<Gpx.TrackPoint> trackPoints = trackSegments.get(0).getTrackPoints();
            if (!trackPoints.isEmpty()) {
                Gpx.TrackPoint startPoint = trackPoints.get(0);
                builder.setStartLocation(geoLocationFromPoint(startPoint));
            }
        }

        // Crumbs from all segments are joined in order into one list.
        List<StdCrumb> stdCrumbs = new ArrayList<>();

        double ascentMAccum = 0;
        // Elevation of the previous point, or null when that point had none.
        Double lastEle = null;
        for (Gpx.TrackSegment segment : track.getSegments()) {
            for (Gpx.TrackPoint point : segment.getTrackPoints()) {

                GeoLocation geoLocation = geoLocationFromPoint(point);
                // The validity flag given to the crumb is whether the point carries an elevation.
                boolean validLocation = (point.getElevation() != null);
                StdCrumb stdCrumb = new StdCrumb(geoLocation, validLocation);
                stdCrumbs.add(stdCrumb);

                Double ele = point.getElevation();
                // Only rises count toward ascent. For elevations 100, 105, 103 and 110 the ascent
                // is 5 + 7 = 12 m. A point without elevation resets lastEle to null, so for 100,
                // missing, 110 no rise across the gap is counted.
                if (ele != null && lastEle != null) {
                    double gain = ele - lastEle;
                    if (ele - lastEle > 0) {
                        ascentMAccum += gain;
                    }
                }
                lastEle = ele;
            }
        }

        builder.setAscentM(ascentMAccum);
        builder.setStdCrumbs(stdCrumbs, true);

        // Course points come straight from the parsed GPX.
        builder.setCoursePoints(gpx.getCoursePoints(), true);

        String name = gpx.getName();
        // A GPX without a name keeps whatever name the builder already had.
        if (name != null) {
            builder.setName(name);
        }

        return true;
    }

    private static final Logger L = new Logger("GPXFactory");

    private static GeoLocation geoLocationFromPoint(@NonNull Gpx.TrackPoint startPoint) {
        // Points without elevation get 0 as their elevation.
        double ele = (startPoint.getElevation() == null) ? 0 : startPoint.getElevation();
        return new GeoLocation(startPoint.getLatitude(), startPoint.getLongitude(), ele);
    }

}

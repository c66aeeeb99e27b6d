/*
 * Reads a TCX XML document from a file or stream into a StdRouteBuilder, collecting track points
 * as StdCrumb objects and course points as CoursePoint objects. fromFile opens the file and hands
 * the stream to fromStream, which builds a one-shot TCXParse holding a pull parser and the two
 * result lists. The parse walks down through TrainingCenterDatabase, Courses, Course, then
 * Track/Trackpoint and CoursePoint. Each level reads its own element up to its matching end tag
 * and skips unknown children whole. Crumbs and course points reach the builder only after the
 * whole document has been read; an XML or I/O error makes the call return false, and the stream is
 * closed once parsing has started.
 */
package com.ralrevio.support.routes.factory;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TCXFactory {
    @NonNull
    private static final Logger L = new Logger("TCXFactory");

    /**
     * Returns false without touching the builder when the file cannot be opened. Otherwise it
     * returns the result of fromStream, which also closes the stream this method opened.
     */
    public static boolean fromFile(@NonNull File aFile, @NonNull StdRouteBuilder aRouteBuilder) {
        FileInputStream mInputStream = null;
        try {
            mInputStream = new FileInputStream(aFile);
        } catch (FileNotFoundException e) {
            L.e("fromFile FileNotFoundException", e);
            e.printStackTrace();
        }
        if (mInputStream == null) {
            return false;
        }
        return fromStream(mInputStream, aRouteBuilder);

    }

    /**
     * The stream belongs to the parse from here on: TCXParse.parse closes it in its finally block
     * whether or not parsing succeeds, so callers must not reuse it.
     */
    public static boolean fromStream(@NonNull InputStream aInputStream, @NonNull StdRouteBuilder aStdRouteBuilder) {
        return new TCXParse(aInputStream, aStdRouteBuilder).parse();
    }

    /**
     * Holds the state for a single parse. The lists fill as elements are read and are handed to
     * the builder at the end, so an instance is meant to be used for one parse() call only.
     */
    private static class TCXParse {

        /**
         * Cleared at the start of each Track element, so if a document has several tracks only the
         * last one's points remain.
         */
        private final List<StdCrumb> mCrumbs = new ArrayList<>();
        /**
         * Cleared at the start of each Course element, so only the last course's points are kept.
         */
        private final List<CoursePoint> mCoursePoints = new ArrayList<>();
        @NonNull
        final InputStream mInputStream;
        @NonNull
        final StdRouteBuilder mStdRouteBuilder;

        /**
         * Becomes true as soon as any accepted Trackpoint lacks a DistanceMeters value, and then
         * stays true. It is passed to setStdCrumbs along with the crumbs.
         */
        @SuppressWarnings("FieldCanBeLocal")
        boolean mCalculateDistances;

        private TCXParse(@NonNull InputStream aInputStream, @NonNull StdRouteBuilder aStdRouteBuilder) {
            mInputStream = aInputStream;
            mStdRouteBuilder = aStdRouteBuilder;
        }

        /**
         * Field initializers run before the constructor body, so the parser already exists when
         * parse() runs. The static helpers below take the parser as an argument instead of reading
         * this field.
         */
        final XmlPullParser mParser = Xml.newPullParser();

        /**
         * Returns true when the document was read without an XML or I/O error, even if it held no
         * usable track or course points. A NumberFormatException from Double.parseDouble is not
         * caught here and propagates to the caller.
         */
        private boolean parse() {
            try {
                // Namespaces are turned off, so elements are matched by their plain local names,
                // such as "Course", whatever namespace declarations the file carries.
                mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // Passing a null encoding lets the parser work out the encoding from the document
                // itself.
                mParser.setInput(mInputStream, null);
                // Moves onto the root start tag, which parseTcx then requires to be
                // TrainingCenterDatabase.
                mParser.nextTag();
                parseTcx();

                // The builder is filled only on this success path. setName, however, may already
                // have been called during parsing before an error aborted it.
                mStdRouteBuilder.setStdCrumbs(mCrumbs, mCalculateDistances);
                mStdRouteBuilder.setCoursePoints(mCoursePoints, true);
            } catch (XmlPullParserException e) {
                L.e("parse", e);
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                L.e("parse", e);
                e.printStackTrace();
                return false;
            } finally {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    L.e("parse (close)", e);
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Each loop at this and deeper levels stops at the first END_TAG it sees. Child elements
         * are consumed entirely by the sub-parsers or by skip, which leave the parser on the
         * child's own end tag, so the END_TAG that ends the loop belongs to this element. Text and
         * other non-start events are passed over by the continue.
         */
        private void parseTcx() throws XmlPullParserException, IOException {
            L.v("parseTcx");
            mParser.require(XmlPullParser.START_TAG, null, "TrainingCenterDatabase");
            while (mParser.next() != XmlPullParser.END_TAG) {
                if (mParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = mParser.getName();
                if (lName.equals("Courses")) {
                    parseCourses();
                } else {
                    L.v("parseTcx skip", lName);
                    skip(mParser);
                }
            }
        }

        private void parseCourses() throws XmlPullParserException, IOException {
            L.v("parseCourses");
            mParser.require(XmlPullParser.START_TAG, null, "Courses");
            while (mParser.next() != XmlPullParser.END_TAG) {
                if (mParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = mParser.getName();
                // Starts by looking for the course tag
                if (lName.equals("Course")) {
                    parseCourse();
                } else {
                    L.v("parseCourses skip", lName);
                    skip(mParser);
                }
            }
        }

        /**
         * A course may hold several Name elements; setName is called for each one, in document
         * order.
         */
        private void parseCourse() throws XmlPullParserException, IOException {
            L.v("parseCourse");
            mCoursePoints.clear();

            mParser.require(XmlPullParser.START_TAG, null, "Course");
            while (mParser.next() != XmlPullParser.END_TAG) {
                if (mParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = mParser.getName();
                // Looks for the Name, Track and CoursePoint tags

                if (lName.equals("Name")) {
                    L.v("parseCourse read Name");
                    mStdRouteBuilder.setName(readText(mParser, lName));
                } else if (lName.equals("Track")) {
                    parseTrack();
                } else if (lName.equals("CoursePoint")) {
                    // A CoursePoint that lacks a position or a PointType yields null and is
                    // dropped rather than stopping the parse.
                    CoursePoint lCoursePoint = readCoursePoint(mParser);
                    if (lCoursePoint != null) {
                        mCoursePoints.add(lCoursePoint);
                    }
                } else {
                    L.v("parseCourse skip", lName);
                    skip(mParser);
                }
            }
        }

        private void parseTrack() throws XmlPullParserException, IOException {
            L.v("parseTrack");
            mCrumbs.clear();

            mParser.require(XmlPullParser.START_TAG, null, "Track");
            while (mParser.next() != XmlPullParser.END_TAG) {
                if (mParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = mParser.getName();
                // Starts by looking for the Trackpoint tag
                if (lName.equals("Trackpoint")) {

                    parseTrackPoint();
                } else {
                    L.v("parseTrack skip", lName);
                    skip(mParser);
                }
            }
        }

        /**
         * Collects optional fields in any order inside the Trackpoint and builds a crumb only once
         * the closing tag has been reached.
         */
        private void parseTrackPoint() throws XmlPullParserException, IOException {
            mParser.require(XmlPullParser.START_TAG, null, "Trackpoint");
            Double lLatitudeDegress = null;
            Double lLongitudeDegrees = null;
            Double lAltitude = null;
            Double lDistanceMeters = null;
            while (mParser.next() != XmlPullParser.END_TAG) {
                if (mParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = mParser.getName();
                L.v("readTrackPoint - " + lName);
                if (lName.equals("Position")) {
                    L.v("parseTrackPoint readPosition");
                    Pair<Double, Double> lPair = readPosition(mParser);
                    if (lPair != null) {
                        lLatitudeDegress = lPair.first;
                        lLongitudeDegrees = lPair.second;
                    }
                } else if (lName.equals("AltitudeMeters")) {
                    L.v("parseTrackPoint AltitudeMeters");
                    String lAltitudeString = readText(mParser, lName);
                    // An empty element such as <AltitudeMeters/> gives "" from readText and leaves
                    // the altitude unset. Non-numeric text makes parseDouble throw.
                    if (lAltitudeString.length() != 0) {
                        lAltitude = Double.parseDouble(lAltitudeString);
                    }
                } else if (lName.equals("DistanceMeters")) {
                    L.v("parseTrackPoint DistanceMeters");
                    String lDistanceMetersString = readText(mParser, lName);
                    if (lDistanceMetersString.length() != 0) {
                        lDistanceMeters = Double.parseDouble(lDistanceMetersString);
                    }
                } else {
                    L.v("parseTrackPoint skip", lName);
                    skip(mParser);
                }

            }

            // A point is kept only with both coordinates. For example, a Trackpoint with Position
            // 47.1/8.5 and no altitude or distance becomes a crumb (47.1, 8.5, 0.0, 0.0) and sets
            // mCalculateDistances. A Trackpoint with no Position, such as one holding only a
            // heart-rate value, is logged and dropped.
            if (lLatitudeDegress != null && lLongitudeDegrees != null) {
                L.d("parseTrackPoint", lLatitudeDegress, lLongitudeDegrees, lAltitude, lDistanceMeters);
                if (lAltitude == null) {
                    lAltitude = 0.0;
                }
                if (lDistanceMeters == null) {
                    lDistanceMeters = 0.0;
                    mCalculateDistances = true;
                }
                StdCrumb lCrumb = new StdCrumb(lLatitudeDegress, lLongitudeDegrees, lAltitude, lDistanceMeters);
                mCrumbs.add(lCrumb);
            } else {
                L.e("parseTrackPoint Invalid lat/lon value", "lat", lLatitudeDegress, "lon", lLongitudeDegrees);
            }


        }

        @Nullable
        private static CoursePoint readCoursePoint(@NonNull XmlPullParser aXmlPullParser) throws XmlPullParserException, IOException {
            aXmlPullParser.require(XmlPullParser.START_TAG, null, "CoursePoint");
            Double lLatitudeDegress = null;
            Double lLongitudeDegrees = null;
            String lPointTypeString = null;
            String lNotes = null;
            while (aXmlPullParser.next() != XmlPullParser.END_TAG) {
                if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = aXmlPullParser.getName();
                if (lName.equals("Position")) {
                    L.v("readCoursePoint readPosition");
                    Pair<Double, Double> lPair = readPosition(aXmlPullParser);
                    if (lPair != null) {
                        lLatitudeDegress = lPair.first;
                        lLongitudeDegrees = lPair.second;
                    }
                } else if (lName.equals("PointType")) {
                    L.v("readCoursePoint PointType");
                    lPointTypeString = readText(aXmlPullParser, lName);
                } else if (lName.equals("Notes")) {
                    L.v("readCoursePoint Notes");
                    lNotes = readText(aXmlPullParser, lName);
                } else {
                    L.v("readCoursePoint skip", lName);
                    skip(aXmlPullParser);
                }

            }

            // Notes may still be null here and are passed on as is. The distance is always 0.0
            // because course points in this format carry no distance field that is read.
            if (lLatitudeDegress != null && lLongitudeDegrees != null && lPointTypeString != null) {
                L.d("readCoursePoint", lLatitudeDegress, lLongitudeDegrees);
                CoursePoint.Type lType = typeFromTcxType(lPointTypeString);
                GeoLocation lGeoLocation = new GeoLocation(lLatitudeDegress, lLongitudeDegrees);
                return new CoursePoint(lType, lGeoLocation, 0.0, lNotes, null, null);
            } else {
                L.e("readCoursePoint Invalid lat/lon value", "lat", lLatitudeDegress, "lon", lLongitudeDegrees);
                return null;
            }
        }

        /**
         * @param aXmlPullParser XmlPullParser
         * @return Pair of latitude, longitude
         */
        @Nullable
        private static Pair<Double, Double> readPosition(@NonNull XmlPullParser aXmlPullParser) throws XmlPullParserException, IOException {
            aXmlPullParser.require(XmlPullParser.START_TAG, null, "Position");
            Double lLat = null;
            Double lLon = null;
            // Reads LatitudeDegrees and LongitudeDegrees in any order. An empty element leaves
            // that coordinate null, which makes the whole position null.
            while (aXmlPullParser.next() != XmlPullParser.END_TAG) {
                if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String lName = aXmlPullParser.getName();
                if (lName.equals("LatitudeDegrees")) {
                    String lLatString = TCXFactory.TCXParse.readText(aXmlPullParser, lName);
                    lLat = lLatString.isEmpty() ? null : Convert.toDouble(lLatString);
                } else if (lName.equals("LongitudeDegrees")) {
                    String lLongString = readText(aXmlPullParser, lName);
                    lLon = lLongString.isEmpty() ? null : Convert.toDouble(lLongString);
                } else {
                    L.v("readPosition skip", lName);
                    skip(aXmlPullParser);
                }
            }
            if (lLat != null && lLon != null) {
                return new Pair<>(lLat, lLon);
            } else {
                L.e("readPosition Invalid lat/lon value lat", lLat, "lon", lLon);
                return null;
            }

        }

        /**
         * Expects the parser on the start tag of aName and leaves it on that element's end tag.
         * For <Name>Loop</Name> it returns "Loop"; for <Name/> or <Name></Name> the next event is
         * END_TAG, so it returns "". The final require throws if the element holds anything other
         * than one text run, such as a child element.
         */
        private static String readText(@NonNull XmlPullParser aXmlPullParser, @NonNull String aName) throws IOException, XmlPullParserException {
            aXmlPullParser.require(XmlPullParser.START_TAG, null, aName);
            String result = "";
            if (aXmlPullParser.next() == XmlPullParser.TEXT) {
                result = aXmlPullParser.getText();
                // After the text, nextTag must land on the end tag; whitespace text in between is
                // skipped, but any other content throws.
                aXmlPullParser.nextTag();
            }
            aXmlPullParser.require(XmlPullParser.END_TAG, null, aName);
            return result;
        }

        /**
         * Consumes the current element and everything nested inside it by counting depth. For
         * <Extensions><A><B/></A></Extensions>, depth goes 1, then 2 at A, 3 at B, then 2, 1 and 0
         * at the closing tags. The parser is left on the element's own end tag, which the caller's
         * next() then moves past.
         */
        private static void skip(@NonNull XmlPullParser aXmlPullParser) throws XmlPullParserException, IOException {
            // Must be called on a start tag; otherwise the depth count would not match any
            // element.
            if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (aXmlPullParser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        }

        /**
         * Matching ignores case, so "summit" and "SUMMIT" both give SUMMIT. "Generic" and any
         * unrecognised text both map to OTHER; only the unrecognised case logs a warning.
         */
        private static CoursePoint.Type typeFromTcxType(String aType) {
            if (aType.equalsIgnoreCase("Generic")) {
                return CoursePoint.Type.OTHER;
            } else if (aType.equalsIgnoreCase("Summit")) {
                return CoursePoint.Type.SUMMIT;
            } else if (aType.equalsIgnoreCase("Valley")) {
                return CoursePoint.Type.VALLY;
            } else if (aType.equalsIgnoreCase("Water")) {
                return CoursePoint.Type.WATER;
            } else if (aType.equalsIgnoreCase("Food")) {
                return CoursePoint.Type.FOOD;
            } else if (aType.equalsIgnoreCase("Danger")) {
                return CoursePoint.Type.WARNING;
            } else if (aType.equalsIgnoreCase("Left")) {
                return CoursePoint.Type.LEFT;
            } else if (aType.equalsIgnoreCase("Right")) {
                return CoursePoint.Type.RIGHT;
            } else if (aType.equalsIgnoreCase("Straight")) {
                return CoursePoint.Type.CONTINUE;
            } else if (aType.equalsIgnoreCase("First Aid")) {
                return CoursePoint.Type.FIRST_AID;
            } else if (aType.equalsIgnoreCase("4th Category")) {
                return CoursePoint.Type.CLIMB_4TH_CAT;
            } else if (aType.equalsIgnoreCase("3rd Category")) {
                return CoursePoint.Type.CLIMB_3RD_CAT;
            } else if (aType.equalsIgnoreCase("2nd Category")) {
                return CoursePoint.Type.CLIMB_2ND_CAT;
            } else if (aType.equalsIgnoreCase("1st Category")) {
                return CoursePoint.Type.CLIMB_1ST_CAT;
            } else if (aType.equalsIgnoreCase("Hors Category")) {
                return CoursePoint.Type.CLIMB_HORS_CAT;
            } else if (aType.equalsIgnoreCase("Sprint")) {
                return CoursePoint.Type.SPINT;
            } else {
                L.w("typeFromTcxType unknown type", aType);
                return CoursePoint.Type.OTHER;
            }
        }

    }
}

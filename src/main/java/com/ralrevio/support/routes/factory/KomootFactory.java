/*
 * Turns tour JSON files into route builders using a streaming JsonReader. decodeToursFile walks a
 * list file's _embedded.tours array and hands each tour with a supported sport to a callback as
 * metadata only, without track points. decodeTourFile reads a single tour file in two passes:
 * first the _embedded.coordinates items become crumbs, then the tour fields and
 * _embedded.directions items are decoded against those crumbs. Cumulative crumb distances are
 * computed just before the first directions are read, so each course point takes the position and
 * distance of the crumb its index names. Both paths end in decodeTour, which requires id, name and
 * sport, filters by SUPPORTED_SPORTS and fills a CloudRouteDao for the provider and tour id.
 */
package com.ralrevio.support.routes.factory;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;

public class KomootFactory {


    /**
     * Parses timestamps only after dateFromString has rewritten their trailing Z. SimpleDateFormat
     * keeps parse state between calls, so every use is wrapped in synchronized on this shared
     * instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    // Regex to see if DATE has format XX:XXZ
    private static final Pattern ALT_DATE_PATTERN = Pattern.compile(":[0-9][0-9]Z");

    private static final Logger L = new Logger("KomootFactory");

    // Sports whose tours are imported
    private static final List<String> SUPPORTED_SPORTS = Arrays.asList(
            "mtb",                  // Mountain bike
            "racebike",             // Road bike
            "touringbicycle",       // Touring
            "mtb_advanced",         // Mountain bike advanced
            "mtb_easy",             // Mountain bike easy
            "unicycle",             // Unicycle
            "citybike",             // City bike
            "downhillbike",         // Downhill bike

            "e_touringbicycle",     // Electric bike touring
            "e_mtb",                // Electric mountain bike
            "e_racebike",           // Electric road bike
            "e_mtb_easy",           // Electric mountain bike easy
            "e_mtb_advanced"        // Electric mountain bike advanced
    );

    /**
     * Called once per supported tour, in file order, from decodeToursFile. The builder it receives
     * carries route metadata but no crumbs or course points.
     */
    public interface DecodeToursFileCallback {
        void onRouteSummary(StdRouteBuilder input);
    }

    /**
     * Decodes a single-tour file into a builder with crumbs and course points. Returns null when
     * the file has no usable coordinates, cannot be read or is malformed, or when the sport is
     * unsupported. The file is read twice because direction items refer to crumbs by index and
     * need cumulative distances, so the full coordinate list must exist before any direction is
     * decoded, whatever the key order in the file.
     */
    public static StdRouteBuilder decodeTourFile(File file, int cruxProvider) {
        L.d("decodeTourFile providerType", cruxProvider);

        JsonReader reader = null;
        try {
            reader = new JsonReader(new FileReader(file));

            List<StdCrumb> crumbs = new ArrayList<>();
            reader.beginObject();
            // First pass: only _embedded.coordinates.items are read from the root object, and
            // every other key is skipped whole.
            decodeEmbeddedCoordinates(reader, crumbs);
            reader.endObject();
            // Closed here because the variable is reassigned for the second pass; the finally
            // block closes only whichever reader is current.
            reader.close();

            // A tour without a single complete lat/lng/alt item yields no route, so the second
            // pass never starts.
            if (crumbs.size() == 0) {
                L.e("decodeTourFile no crumbs");
                return null;
            }

            // Second pass over the same file. decodeTour reads the tour fields and, with
            // decodeCoursePoints true, the directions, using the crumbs gathered above.
            reader = new JsonReader(new FileReader(file));
            reader.beginObject();
            StdRouteBuilder routeInput = decodeTour(reader, cruxProvider, crumbs, true);
            reader.endObject();

            return routeInput;
        } catch (FileNotFoundException e) {
            L.e("decodeTourFile FileNotFoundException", e);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            L.e("decodeTourFile IOException", e);
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            L.e("decodeTourFile JSONException", e);
            e.printStackTrace();
            StdCloudLogSyncManagerApp.get().registerLogUpload(file, "Komoot_decodeTourFile_JSONException", true);

            String data = "= Route Json =\n\n" + FileHelper.readString(file) + "\n";
            StdAnalyticsManager.trackError(e, data, false);

            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return number of tours in the file
     */
    public static int decodeToursFile(File file, int cruxProvider, DecodeToursFileCallback decodeToursFileCallback) {
        JsonReader reader = null;
        // Counts every tour object entered, including those with an unsupported sport that never
        // reach the callback. On an exception the count reached so far is returned, because the
        // catch blocks only log.
        int numRoutes = 0;

        try {
            reader = new JsonReader(new FileReader(file));

            reader.beginObject();

            // Only the root _embedded object is entered; other root keys are skipped whole.
            while (reader.hasNext()) {
                String rootObjName = reader.nextName();

                if (rootObjName == null) {
                    throw new JSONException("Missing rootObjName");
                }

                switch (rootObjName) {
                    case "_embedded":

                        reader.beginObject();

                        while (reader.hasNext()) {
                            String embeddedObjName = reader.nextName();

                            if (embeddedObjName == null) {
                                throw new JSONException("Missing embeddedObjName");
                            }

                            switch (embeddedObjName) {
                                // Each array element is a full tour object. In this mode
                                // decodeTour skips the tour's nested _embedded value, so the
                                // reader stays aligned for endObject.
                                case "tours":
                                    reader.beginArray();

                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        numRoutes++;

                                        // Null crumbs with false means no course points are
                                        // decoded. A null result means the sport is unsupported. A
                                        // JSONException from a tour missing id, name or sport ends
                                        // the whole scan.
                                        StdRouteBuilder routeInput = decodeTour(reader, cruxProvider, null, false);
                                        reader.endObject();

                                        if (routeInput != null) {
                                            decodeToursFileCallback.onRouteSummary(routeInput);
                                        }
                                    }

                                    reader.endArray();

                                    break;

                                default:
                                    reader.skipValue();
                            }
                        }

                        reader.endObject();

                        break;

                    default:
                        reader.skipValue();
                }
            }

            reader.endObject();
        } catch (FileNotFoundException e) {
            L.e("decodeToursFile FileNotFoundException", e);
            e.printStackTrace();
        } catch (IOException e) {
            L.e("decodeToursFile IOException", e);
            e.printStackTrace();
        } catch (JSONException e) {
            L.e("decodeToursFile JSONException", e);
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return numRoutes;
    }

    /**
     * Stores on each crumb its running path length from the first crumb by summing
     * GeoLocation.distanceBetweenM between consecutive non-null crumbs. Null entries are skipped
     * without breaking the chain, so the next crumb measures from the last non-null one. Example:
     * three crumbs 100 m apart get 0, 100 and 200.
     */
    private static void calcDistances(List<StdCrumb> stdCrumbs) {
        final int numCrumbs = stdCrumbs.size();

        double distanceM = 0;

        StdCrumb prevCrumb = null;

        for (int i = 0; i < numCrumbs; i++) {
            StdCrumb thisCrumb = stdCrumbs.get(i);

            if (thisCrumb != null) {
                if (prevCrumb == null) {
                    thisCrumb.setDistanceM(0);
                } else {
                    GeoLocation prevLoc = prevCrumb.getGeoLocation();
                    GeoLocation thisLoc = thisCrumb.getGeoLocation();

                    distanceM += GeoLocation.distanceBetweenM(prevLoc, thisLoc);
                    thisCrumb.setDistanceM(distanceM);
                }

                prevCrumb = thisCrumb;
            }
        }
    }

    /**
     * Returns null for a null string or for one DATE_FORMAT cannot parse; decodeTour then keeps
     * changedAt at 0. Before parsing, the trailing Z is replaced by an explicit zero offset so the
     * string fits the pattern's zone part.
     */
    private static Date dateFromString(String dateStr) {
        if (dateStr == null) {
            return null;
        }

        // When whole seconds sit right before Z there is no fraction, so .000 is added to supply
        // the pattern's mandatory .SSS part. Example: a value ending ":30Z" becomes
        // ":30.000+00:00", while ":30.500Z" becomes ":30.500+00:00".
        dateStr = ALT_DATE_PATTERN.matcher(dateStr).find() ? dateStr.replace("Z", ".000+00:00") : dateStr.replace("Z", "+00:00");

        try {
            synchronized (DATE_FORMAT) {
                Date date = DATE_FORMAT.parse(dateStr);
                return date;
            }
        } catch (ParseException e) {
            Log.assert_("dateFromString failed to parse date", e);
            return null;
        }
    }

    /**
     * Reads the fields of one coordinates item whose object the caller has already opened and will
     * close. lat, lng and alt are all required; if any is missing the item yields null, and
     * decodeEmbeddedCoordinates drops it with an error log.
     */
    private static StdCrumb decodeCoordinatesItem(JsonReader reader) throws IOException, JSONException {
        Double lat = null;
        Double lng = null;
        Double alt = null;

        while (reader.hasNext()) {
            String itemObjName = reader.nextName();

            if (itemObjName == null) {
                throw new JSONException("Missing itemObjName");
            }

            switch (itemObjName) {
                case "lat":
                    lat = reader.nextDouble();
                    break;
                case "lng":
                    lng = reader.nextDouble();
                    break;
                case "alt":
                    alt = reader.nextDouble();
                    break;
                default:
                    reader.skipValue();
            }
        }

        if (lat == null || lng == null || alt == null) {
            return null; // error
        }

        GeoLocation geoLocation = new GeoLocation(lat, lng, alt);
        StdCrumb stdCrumb = new StdCrumb(geoLocation, true);

        return stdCrumb;
    }

    /**
     * Turns one directions item into a course point at the crumb its index names, using that
     * crumb's location and the distance calcDistances stored on it. Throws when index or type is
     * missing, when the index is not below the crumb count, or when the type code is unknown, and
     * any such throw aborts the whole tour. Returns null only for type P.
     */
    private static CoursePoint decodeDirectionsItem(JsonReader reader,
                                                    List<StdCrumb> stdCrumbs) throws IOException, JSONException {
        String coursePointStr = null;
        Integer roundaboutComplete = null;
        String streetName = null;

        Integer index = null;

        while (reader.hasNext()) {
            String itemObjName = reader.nextName();

            if (itemObjName == null) {
                throw new JSONException("Missing itemObjName");
            }

            switch (itemObjName) {

                case "roundabout":

                    reader.beginObject();

                    while (reader.hasNext()) {
                        String roundaboutObjName = reader.nextName();

                        if (roundaboutObjName == null) {
                            throw new JSONException("Missing roundaboutObjName");
                        }

                        switch (roundaboutObjName) {
                            // The exit count is the length of the exits array, whose elements are
                            // skipped. Example: an exits array of three entries gives 3, stored on
                            // the course point as the string "3".
                            case "exits":
                                roundaboutComplete = 0;
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.skipValue();
                                    roundaboutComplete++;
                                }
                                reader.endArray();
                                break;

                            default:
                                reader.skipValue();
                                break;
                        }
                    }

                    reader.endObject();

                    break;

                case "type":
                    coursePointStr = reader.nextString();
                    break;
                case "index":
                    index = reader.nextInt();
                    break;

                case "street_name":
                    streetName = reader.nextString();
                    break;

                default:
                    reader.skipValue();
            }
        }

        if (index == null) {
            throw new JSONException("decodeDirectionsItem no index");
        }

        int numCrumbs = stdCrumbs.size();

        // Keeps stdCrumbs.get below within range; with 10 crumbs, index 10 or higher throws.
        if (index >= numCrumbs) {
            throw new JSONException("decodeDirectionsItem invalid index " + index + " " + numCrumbs);
        }

        CoursePoint.Type type;
        // Type codes are compared ignoring case. TLL and TFL both become SLIGHT_LEFT, and TLR and
        // TFR both become SLIGHT_RIGHT.
        if (coursePointStr == null) {
            throw new JSONException("decodeDirectionsItem no type");
        } else if (coursePointStr.equalsIgnoreCase("S")) {
            type = CoursePoint.Type.DEPART;
        } else if (coursePointStr.equalsIgnoreCase("TL")) {
            type = CoursePoint.Type.LEFT;
        } else if (coursePointStr.equalsIgnoreCase("TSL")) {
            type = CoursePoint.Type.SHARP_LEFT;
        } else if (coursePointStr.equalsIgnoreCase("TLL")) {
            type = CoursePoint.Type.SLIGHT_LEFT;
        } else if (coursePointStr.equalsIgnoreCase("TFL")) {
            type = CoursePoint.Type.SLIGHT_LEFT;
        } else if (coursePointStr.equalsIgnoreCase("TR")) {
            type = CoursePoint.Type.RIGHT;
        } else if (coursePointStr.equalsIgnoreCase("TSR")) {
            type = CoursePoint.Type.SHARP_RIGHT;
        } else if (coursePointStr.equalsIgnoreCase("TLR")) {
            type = CoursePoint.Type.SLIGHT_RIGHT;
        } else if (coursePointStr.equalsIgnoreCase("TFR")) {
            type = CoursePoint.Type.SLIGHT_RIGHT;
        } else if (coursePointStr.equalsIgnoreCase("TS")) {
            type = CoursePoint.Type.CONTINUE;
        } else if (coursePointStr.equalsIgnoreCase("TU")) {
            type = CoursePoint.Type.U_TURN;
        } else if (coursePointStr.equalsIgnoreCase("ROUNDABOUT")) {
            type = CoursePoint.Type.ROUNDABOUT;
        } else if (coursePointStr.equalsIgnoreCase("P")) {
            // 'P' course points are ignored
            L.v("decodeDirectionsItem ignoring course point", coursePointStr);
            // The null return makes decodeEmbeddedDirections log a failure and continue without
            // adding a point.
            return null;
        } else {
            throw new JSONException("decodeDirectionsItem invalid type " + coursePointStr);
        }

        String roundaboutExits = null;
        // Set only when the item had a roundabout object with an exits array; every other item
        // passes null.
        if (roundaboutComplete != null) {
            roundaboutExits = "" + roundaboutComplete;
        }

        StdCrumb stdCrumb = stdCrumbs.get(index);

        GeoLocation geoLocation = stdCrumb.getGeoLocation();
        double distanceM = stdCrumb.getDistanceM(0);

        CoursePoint coursePoint = new CoursePoint(type, geoLocation, distanceM, null, streetName, roundaboutExits);


        return coursePoint;
    }

    /**
     * Scans the keys of an already-opened tour object for _embedded.coordinates.items and appends
     * one crumb per complete item to stdCrumbsOut, in array order. A coordinates value that is not
     * an object adds nothing, and an empty list makes decodeTourFile give up.
     */
    private static void decodeEmbeddedCoordinates(JsonReader reader,
                                                  List<StdCrumb> stdCrumbsOut) throws IOException, JSONException {
        while (reader.hasNext()) {
            String tourObjName = reader.nextName();

            if (tourObjName == null) {
                throw new JSONException("Missing tourObjName");
            }

            switch (tourObjName) {
                case "_embedded":

                    reader.beginObject();

                    while (reader.hasNext()) {

                        String _embeddedObjName = reader.nextName();

                        if (_embeddedObjName == null) {
                            throw new JSONException("Missing _embeddedObjName");
                        }

                        switch (_embeddedObjName) {
                            case "coordinates":

                                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                                    reader.skipValue();
                                    // continue returns to the _embedded key loop, so beginObject
                                    // below is never attempted on a non-object value.
                                    continue;
                                }

                                reader.beginObject();

                                while (reader.hasNext()) {
                                    String coordinatesObjName = reader.nextName();

                                    if (coordinatesObjName == null) {
                                        throw new JSONException("Missing coordinatesObjName");
                                    }

                                    switch (coordinatesObjName) {
                                        case "items":
                                            reader.beginArray();

                                            while (reader.hasNext()) {
                                                // Each item object is opened and closed here, so
                                                // decodeCoordinatesItem only reads its fields.
                                                reader.beginObject();

                                                StdCrumb stdCrumb = decodeCoordinatesItem(reader);

                                                reader.endObject();

                                                if (stdCrumb != null) {
                                                    stdCrumbsOut.add(stdCrumb);
                                                } else {
                                                    L.e("decodeTour decodeCoordinatesItem FAILED");
                                                }
                                            }

                                            reader.endArray();
                                            break;
                                        default:
                                            reader.skipValue();
                                    }
                                }

                                reader.endObject();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }

                    reader.endObject();
                    break;

                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Reads the keys of a tour's _embedded object, which decodeTour has opened. For each usable
     * item under directions.items it appends a course point to crumbCoursePointsOut. stdCrumbs
     * must already hold every crumb of the tour, as decodeTourFile's first pass provides, since
     * items are matched to crumbs by index.
     */
    private static void decodeEmbeddedDirections(JsonReader reader,
                                                 List<StdCrumb> stdCrumbs,
                                                 List<CoursePoint> crumbCoursePointsOut) throws IOException, JSONException {
        boolean calculatedDistances = false;

        while (reader.hasNext()) {
            String _embeddedObjName = reader.nextName();

            if (_embeddedObjName == null) {
                throw new JSONException("Missing _embeddedObjName");
            }

            switch (_embeddedObjName) {
                case "directions":

                    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                        reader.skipValue();
                        continue;
                    }

                    reader.beginObject();

                    while (reader.hasNext()) {
                        String directionsObjName = reader.nextName();

                        if (directionsObjName == null) {
                            throw new JSONException("Missing directionsObjName");
                        }

                        switch (directionsObjName) {
                            case "items":

                                // Distances are computed lazily, just before the first items
                                // array, so course points read cumulative values; the flag keeps a
                                // second items key from repeating the work.
                                if (!calculatedDistances) {
                                    calcDistances(stdCrumbs);
                                    calculatedDistances = true;
                                }

                                reader.beginArray();

                                while (reader.hasNext()) {
                                    reader.beginObject();

                                    CoursePoint coursePoint = decodeDirectionsItem(reader, stdCrumbs);

                                    if (coursePoint != null) {
                                        crumbCoursePointsOut.add(coursePoint);
                                    } else {
                                        L.e("decodeTour decodeDirectionsItem FAILED");
                                    }

                                    reader.endObject();
                                }

                                reader.endArray();
                                break;

                            default:
                                reader.skipValue();
                        }
                    }

                    reader.endObject();
                    break;

                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Reads the fields of an already-opened tour object and builds a route from them. In list mode
     * (no crumbs, decodeCoursePoints false) the _embedded value is skipped and the builder carries
     * metadata only. In full mode directions are decoded against stdCrumbsIn. Throws when id, name
     * or sport is missing, and returns null for a sport outside SUPPORTED_SPORTS, with the whole
     * object consumed either way.
     */
    private static StdRouteBuilder decodeTour(JsonReader reader,
                                              int cruxProvider,
                                              List<StdCrumb> stdCrumbsIn,
                                              boolean decodeCoursePoints) throws IOException, JSONException {
        Long id = null;
        String name = null;
        String sport = null;
        Double elevationUp = null;
        Double distance = null;

        List<CoursePoint> crumbCoursePointsOut = null;

        // Stays 0 when changed_at is absent or cannot be parsed.
        long changedAt = 0L;

        if (decodeCoursePoints) {
            crumbCoursePointsOut = new ArrayList<>();
        }

        while (reader.hasNext()) {
            String tourObjName = reader.nextName();

            if (tourObjName == null) {
                throw new JSONException("Missing tourObjName");
            }

            switch (tourObjName) {
                case "name":
                    name = reader.nextString();
                    break;

                case "sport":
                    sport = reader.nextString();
                    break;

                case "changed_at":
                    Date changedAtDate = dateFromString(reader.nextString());
                    if (changedAtDate != null) {
                        changedAt = changedAtDate.getTime();
                    }
                    break;

                case "id":
                    id = reader.nextLong();
                    break;

                case "elevation_up":
                    elevationUp = reader.nextDouble();
                    break;

                case "distance":
                    distance = reader.nextDouble();
                    break;

                case "_embedded":
                    // Full mode depends on the caller's crumbs; these checks throw instead of
                    // passing null lists on to decodeEmbeddedDirections.
                    if (decodeCoursePoints) {
                        if (stdCrumbsIn == null) {
                            throw new JSONException("decodeTour crumbs is null");
                        }
                        if (crumbCoursePointsOut == null) {
                            throw new JSONException("decodeTour coursePoints is null");
                        }

                        reader.beginObject();

                        decodeEmbeddedDirections(reader, stdCrumbsIn, crumbCoursePointsOut);

                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                    break;

                default:
                    reader.skipValue();
            }
        }

        if (id == null) {
            throw new JSONException("no id");
        }
        if (name == null) {
            throw new JSONException("no name");
        }
        if (sport == null) {
            throw new JSONException("no sport");
        }

        // Sport names must match exactly, case included, since List.contains uses equals.
        if (!SUPPORTED_SPORTS.contains(sport)) {
            L.i("decodeTour tour name", name, "sport type not supported", sport);
            return null;
        }

        // The numeric tour id becomes a string inside a provider-scoped route id, which goes to
        // CloudRouteDao.queryOrCreate together with the name and the file type.
        CruxRouteId cruxRouteId = new CruxRouteId(cruxProvider, "" + id);

        CloudRouteDao routeDao = CloudRouteDao.queryOrCreate(
                cruxRouteId,
                name,
                StdRouteFileType.KOMOOT_JSON);

        // The update time is always written, so a missing changed_at stores 0. Distance and ascent
        // setters are called only when those fields were present.
        routeDao.setProviderUpdateTimeMs(changedAt);

        if (distance != null) {
            routeDao.setDistanceM(distance);
        }

        if (elevationUp != null) {
            routeDao.setAscentM(elevationUp);
        }

        StdRouteBuilder routeInput = new StdRouteBuilder(routeDao);

        // In list mode both lists are null, and the builder gets neither crumbs nor course points.
        // In full mode a tour without directions still gets an empty course point list.
        if (stdCrumbsIn != null) {
            routeInput.setStdCrumbs(stdCrumbsIn, false);
        }

        if (crumbCoursePointsOut != null) {
            routeInput.setCoursePoints(crumbCoursePointsOut, false);
        }

        int numCrumbs = stdCrumbsIn != null ? stdCrumbsIn.size() : 0;
        int numCoursePoints = crumbCoursePointsOut != null ? crumbCoursePointsOut.size() : 0;

        L.v("decodeTour", name, numCrumbs + " crumbs", numCoursePoints + " coursePoints");

        return routeInput;
    }
}

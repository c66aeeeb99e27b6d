/*
 * Fetches one Strava activity's or route's streams over the network, caches them as a JSON file
 * under an internal folder per source, and later reads that file back value by value. A
 * StravaStream instance only holds the file path: fetch downloads into it, load reuses an existing
 * file, and loadOrFetch tries load first and falls back to fetch. The synchronous methods must run
 * on a worker thread, and the callback overloads run them through AsyncTask. loop then parses the
 * cached array and hands each sample to a StravaStreamLoopCallback, which can stop the walk.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.JsonReader;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class StravaStream {

    private static final String TAG = "StravaStream";

    /**
     * Selects the API collection and the cache subfolder, because getKey is used both in the
     * request path and in getStravaStreamsFolder.
     */
    public static enum StravaStreamSource {
        ACTIVITY,
        ROUTE,
        ;

        public String getKey() {
            switch (this) {
                case ACTIVITY:
                    return "activities";
                case ROUTE:
                    return "routes";
                default:
                    // Unreachable with the two current constants; it only matters if a constant is
                    // added without a case here.
                    Log.assert_(this);
                    return "unrecognized";
            }
        }
    }

    /**
     * Each constant's key is the name used in the request path and in each stream object's "type"
     * field, and fromKey maps a parsed "type" back to a constant.
     */
    public static enum StravaStreamType {
        TIME("time"),
        LOCATIONS("latlng"),
        DISTANCE("distance"),
        ALTITUDE("altitude"),
        VELOCITY_SMOOTH("velocity_smooth"),
        HEARTRATE("heartrate"),
        CADENCE("cadence"),
        WATTS("watts"),
        TEMP("temp"),
        MOVING("moving"),
        GRADE_SMOOTH("grade_smooth"),
        ;

        /**
         * Cached once so that fromKey and fetch do not create a new array from values() on every
         * call.
         */
        public static final StravaStreamType[] VALUES = StravaStreamType.values();

        private final String key;

        StravaStreamType(String s) {
            key = s;
        }

        public String getKey() {
            return key;
        }

        public boolean isAltitude() {
            return this == StravaStreamType.ALTITUDE;
        }

        public boolean isLocation() {
            return this == StravaStreamType.LOCATIONS;
        }

        public static StravaStreamType fromKey(String key, StravaStreamType def) {
            StravaStreamType fromKey = fromKey(key);
            return fromKey != null ? fromKey : def;
        }

        /**
         * The lookup is linear and exact, and any unknown key, including null, returns null
         * because key.equals(null) is false.
         */
        public static StravaStreamType fromKey(String key) {
            for (StravaStreamType type : VALUES) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Joins the keys with commas and then strips the final comma; LOCATIONS, ALTITUDE,
         * DISTANCE gives "latlng,altitude,distance", and no arguments give "".
         */
        private static String getStreamTypesStr(StravaStreamType... streamTypes) {
            StringBuilder sb = new StringBuilder();
            for (StravaStreamType streamType : streamTypes) {
                sb.append(streamType.getKey());
                sb.append(",");
            }
            String keys = sb.toString();
            keys = keys.replaceAll(",$", "");
            return new StringBuilder(keys).toString();
        }
    }

    private final File file;

    private StravaStream(File file) {
        this.file = file;
    }

    /**
     * Walks the cached file as an array of stream objects and calls the callback once for each
     * sample. The index passed to the callback restarts at 0 for each stream. Any parse error or
     * cancel is caught and logged, and the reader is closed by try-with-resources.
     */
    public boolean loop(StravaStreamLoopCallback callback) {
        try (JsonReader reader = new JsonReader(new FileReader(file))) {
            reader.beginArray();
            while (reader.hasNext()) {
                Log.v(TAG, "loop new stream");

                // Reset for each stream object so that a previous stream's type never applies to
                // the next object's data.
                StravaStreamType type = null;

                reader.beginObject();
                {
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        Log.v(TAG, "loop json elemnt found", name);
                        if (name == null) {
                            Log.e(TAG, "loop no name");
                        } else if (name.equals("type")) {
                            String key = JsonHelper.readNextString(reader);
                            if (key != null) {
                                type = StravaStreamType.fromKey(key);
                            }
                            Log.v(TAG, "loop type", key, type);
                            if (type == null) {
                                // Thrown rather than skipped, because a sample of unknown type
                                // could not be decoded.
                                throw new JSONException("unrecognized type " + key);
                            }
                        } else if (name.equals("data")) {
                            if (type == null) {
                                throw new JSONException("data with no type");
                            }

                            reader.beginArray();
                            {
                                int i = 0;
                                while (reader.hasNext()) {
                                    // Each sample's JSON shape depends on the stream type. Integer
                                    // types pass an int, numeric types pass a double, LOCATIONS
                                    // passes a two-element double array, and MOVING passes a
                                    // boolean. A missing number reads as 0, and a missing boolean
                                    // reads as false.
                                    boolean cancel = false;
                                    switch (type) {
                                        case TIME:
                                        case HEARTRATE:
                                        case CADENCE:
                                        case WATTS:
                                        case TEMP:
                                            cancel = callback.onValue(type, i++, JsonHelper.readNextInt(reader, 0));
                                            break;
                                        case LOCATIONS:
                                            // Each location is itself a [lat, lng] array, so it is
                                            // opened and closed around the two reads. For example,
                                            // [47.1, 8.5] is passed on as new double[]{47.1, 8.5}.
                                            reader.beginArray();
                                            {
                                                double lat = JsonHelper.readNextDouble(reader, 0);
                                                double lng = JsonHelper.readNextDouble(reader, 0);
                                                cancel = callback.onValue(type, i++, new double[]{lat, lng});
                                            }
                                            reader.endArray();
                                            break;
                                        case DISTANCE:
                                        case ALTITUDE:
                                        case VELOCITY_SMOOTH:
                                        case GRADE_SMOOTH:
                                            cancel = callback.onValue(type, i++, JsonHelper.readNextDouble(reader, 0));
                                            break;
                                        case MOVING:
                                            cancel = callback.onValue(type, i++, JsonHelper.readNextBoolean(reader, false));
                                            break;
                                    }
                                    // A cancel is turned into an exception so that control leaves
                                    // all the nested reader levels at once and ends in the catch
                                    // below.
                                    if (cancel) throw new JSONException("loop canceled");
                                }
                            }
                            reader.endArray();
                        } else {
                            Log.v(TAG, "loop", name, JsonHelper.readNextString(reader));
                        }
                    }
                }
                reader.endObject();
            }
            reader.endArray();
            return false;
        } catch (Exception e) {
            Log.e(TAG, "loop Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A file that is already absent counts as success, and false is returned only when the folder
     * is unavailable or the delete itself fails.
     */
    public static boolean delete(StravaStreamSource source, String id) {
        final File file = createFile(source, id);
        if (file == null) {
            Log.e(TAG, "delete FS error", source, id);
            return false;
        }

        if (file.isFile()) {
            final boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "delete delete FAILED", file);
                return false;
            }
        }

        Log.i(TAG, "delete OK", source, id);
        return true;
    }

    /**
     * Must be called on a worker thread, and returns null if there is no network, no Strava access
     * token, no cache folder, or the download fails. Any cached file is deleted before
     * downloading, so a failed download leaves no earlier copy behind.
     */
    public static StravaStream fetch(final Context context, final StravaStreamSource source, final String id) {
        ThreadChecker.assertWorker();

        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.e(TAG, "fetchSync no network", source, id);
            return null;
        }

        final String accessToken = new ShareSiteDataStore(context).getAccessToken(ShareSiteType.STRAVA);

        if (accessToken == null) {
            Log.e(TAG, "fetchSync not authorized", source, id);
            return null;
        }

        final File file = createFile(source, id);
        if (file == null) {
            Log.e(TAG, "fetchSync FS error", source, id);
            return null;
        }

        if (file.isFile()) {
            final boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "fetchSync delete FAILED", file);
                return null;
            }
        }

        // Activities request every stream type, but routes request only locations, altitude and
        // distance. ROUTE with id "42" ends the request path in
        // routes/42/streams/latlng,altitude,distance.
        final String streamTypes;
        switch (source) {
            case ACTIVITY:
                streamTypes = StravaStreamType.getStreamTypesStr(StravaStreamType.VALUES);
                break;
            case ROUTE:
                streamTypes = StravaStreamType.getStreamTypesStr(StravaStreamType.LOCATIONS,
                        StravaStreamType.ALTITUDE,
                        StravaStreamType.DISTANCE);
                break;
            default:
                streamTypes = "";
                break;
        }

        final String url = "https://www.strava.com/api/v3/" + source.getKey() + "/" + id + "/streams/" + streamTypes;

        Log.i(TAG, "fetchSync downloading", url);

        Downloader.DownloadResult result = Downloader.downloadSync(url, file, null, new Downloader.DownloadCallback() {
            @Override
            protected void onPreConnect(HttpURLConnection connection) {
                // The access token is added as a header on every connection the downloader opens,
                // before it connects.
                connection.setRequestProperty("Authorization", "access_token " + accessToken);
            }
        });

        if (!result.success()) {
            Log.e(TAG, "fetchSync downloadSync", result);
            return null;
        }

        Log.i(TAG, "fetchSync downloadSync OK");
        return new StravaStream(file);
    }

    /**
     * Runs the blocking fetch through AsyncTask and passes its result, which may be null, to the
     * callback.
     */
    public static void fetch(final Context context, final StravaStreamSource source, final String id, final StravaStreamCallback callback) {
        new AsyncTask<Void, Void, StravaStream>(TAG, "fetch") {
            @Override
            protected StravaStream onBackground(Void[] params) {
                return StravaStream.fetch(context, source, id);
            }

            @Override
            protected void onComplete(StravaStream stravaStream, boolean wasCancelled) {
                callback.onComplete(stravaStream);
            }
        }.start();
    }

    public interface StravaStreamLoopCallback {
        /**
         * @return true to cancel.
         */
        public boolean onValue(StravaStreamType type, int pos, Object value);
    }

    public static File getStravaStreamsFolder(StravaStreamSource source) {
        // Each source gets its own subfolder, so an activity and a route with the same id do not
        // overwrite each other's cache files.
        return StdFileManager.get().getInternalFolder("/strava/streams/" + source.getKey());
    }

    /**
     * Only checks that the cache file exists and does not parse it, so a corrupt file shows up
     * later as a loop failure.
     */
    public static StravaStream load(Context context, StravaStreamSource source, String id) {
        ThreadChecker.assertWorker();

        final File file = createFile(source, id);
        if (file == null) {
            Log.e(TAG, "load FS error", source, id);
            return null;
        }

        if (file.isFile()) {
            Log.i(TAG, "load file found", file);
            return new StravaStream(file);
        } else {
            return null;
        }
    }

    public static void loadOrFetch(final Context context, final StravaStreamSource source, final String id, final StravaStreamCallback callback) {
        new AsyncTask<Void, Void, StravaStream>(TAG, "loadOrFetch") {
            @Override
            protected StravaStream onBackground(Void[] params) {
                return StravaStream.loadOrFetch(context, source, id);
            }

            @Override
            protected void onComplete(StravaStream stravaStream, boolean wasCancelled) {
                callback.onComplete(stravaStream);
            }
        }.start();
    }

    /**
     * Must run on a worker thread, because both load and fetch assert this; a cached file is used
     * without any network request.
     */
    public static StravaStream loadOrFetch(Context context, StravaStreamSource source, String id) {
        ThreadChecker.assertWorker();

        StravaStream load = load(context, source, id);
        if (load != null) {
            Log.i(TAG, "loadOrFetch load complete", source, id);
            return load;
        } else {
            Log.i(TAG, "loadOrFetchSync file not found, fetching", source, id);
            return fetch(context, source, id);
        }
    }

    public interface StravaStreamCallback {

        public void onComplete(StravaStream stravaStream);
    }

    /**
     * Returns null when the folder for the source is unavailable. For example, ACTIVITY with id
     * "123" maps to "123.json" inside the activities streams folder.
     */
    private static File createFile(StravaStreamSource source, String id) {
        File folder = getStravaStreamsFolder(source);
        if (folder == null) {
            Log.e(TAG, "createFile FS error");
            return null;
        }

        return new File(folder, id + ".json");
    }

}

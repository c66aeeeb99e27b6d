/*
 * Turns a route file on disk into a StdRouteBuilder by settling on a file type and then handing
 * the file to the parser for that format. The type comes from the caller, else from the file name,
 * else from the provider type. If all three give UNKNOWN, fromFile calls itself with GPX, TCX and
 * FIT in turn and keeps the first builder that parses. The GPX, TCX and FIT branches share one
 * shape: strip the extension to get an id, query or create the CloudRouteDao, wrap it in a builder
 * and pass the builder to the parser. The JSON formats are passed whole to their provider
 * factories.
 */
package com.ralrevio.support.routes.factory;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;

import org.json.JSONObject;

public class RouteFactory {
    private static final Logger L = new Logger("RouteFactory");

    /**
     * Returns a filled builder, or null when no parser accepts the file. Each recursive call below
     * passes a known type, so the recursion is at most one level deep.
     */
    public static StdRouteBuilder fromFile(File file, int providerType, StdRouteFileType fileTypeIn) {
        L.d("fromFile", file, providerType, fileTypeIn);

        StdRouteFileType fileType;

        // An explicit caller type skips the name check, so a GPX file can be forced through
        // another parser.
        if (fileTypeIn == StdRouteFileType.UNKNOWN) {
            fileType = StdRouteFileType.fromFilename(file.getAbsolutePath());
            L.i("fromFile getting fileType from filename", fileType);
        } else {
            fileType = fileTypeIn;
        }

        if (fileType == StdRouteFileType.UNKNOWN) {
            fileType = StdRouteFileType.fromCruxRouteProviderType(providerType);
            L.i("fromFile getting fileType from provider", fileType);
        }

        // Only reached when neither the file name nor the provider gives a type. Parsers are tried
        // in the fixed order GPX, TCX, FIT, and the first to succeed decides the type.
        if (fileType == StdRouteFileType.UNKNOWN) {
            L.w("fromFile fileType still unknown, checking GPX");
            StdRouteBuilder builder = fromFile(file, providerType, StdRouteFileType.GPX);

            if (builder != null) {
                L.w("fromFile fileType is GPX");
                return builder;
            }

            L.w("fromFile fileType still unknown, checking TCX");

            builder = fromFile(file, providerType, StdRouteFileType.TCX);

            if (builder != null) {
                L.w("fromFile fileType is TCX");
                return builder;
            }

            L.w("fromFile fileType still unknown, checking FIT");

            builder = fromFile(file, providerType, StdRouteFileType.FIT);

            if (builder != null) {
                L.v("fromFile fileType is FIT");
                return builder;
            }

            L.e("fromFile fileType is neither GPX nor TCX nor FIT");
            return null;
        }

        switch (fileType) {
            // Listed so the default branch's assertion only fires for types this switch does not
            // handle at all.
            case NO_FILE:
            case UNKNOWN:
                break;

            case GPX: {
                String filename = file.getName();
                // String.replace strips every occurrence and is case-sensitive, so "morning.gpx"
                // becomes the id "morning" while "morning.GPX" keeps its suffix.
                filename = filename.replace(".gpx", "");

                CruxRouteId cruxRouteId = new CruxRouteId(providerType, filename);
                CloudRouteDao cloudRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, filename, fileType);

                StdRouteBuilder builder = new StdRouteBuilder(cloudRouteDao);
                // A failed parse falls through to the final return null; the builder and DAO made
                // above are not returned.
                if (GPXFactory.fromFile(file, builder)) {
                    return builder;
                }
                break;
            }

            case TCX: {
                String filename = file.getName();
                filename = filename.replace(".tcx", "");

                CruxRouteId cruxRouteId = new CruxRouteId(providerType, filename);
                CloudRouteDao cloudRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, filename, fileType);

                StdRouteBuilder builder = new StdRouteBuilder(cloudRouteDao);
                if (TCXFactory.fromFile(file, builder)) {
                    return builder;
                }
                break;
            }

            case FIT: {
                String filename = file.getName();
                filename = filename.replace(".fit", "");

                CruxRouteId cruxRouteId = new CruxRouteId(providerType, filename);
                CloudRouteDao cloudRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, filename, fileType);

                StdRouteBuilder builder = new StdRouteBuilder(cloudRouteDao);

                String path = file.getPath();

                // The FIT decoder reads from a path rather than a File and fills the builder only
                // when parseSync succeeds.
                StdFitRouteDecoder decoder = new StdFitRouteDecoder(path, builder);
                if (decoder.parseSync()) {
                    return builder;
                }
                break;
            }

            case STRAVA_JSON: {
                JSONObject json = JsonHelper.fromFile(file);
                if (json != null) {
                    // Passes true so the Strava parser also builds crumbs, not just the summary
                    // fields.
                    return StravaFactory.fromJson(json, true);
                }
                L.e("fromFile JsonHelper.fromJson returned null");
                break;
            }

            case RWGPS_JSON: {
                // Returned directly, so a null from the RWGPS or Komoot decoder reaches the caller
                // unchanged, and the unknown-type probing above never retries it.
                return RWGPSFactory.decodeRouteFile(file, true);
            }

            case BBS_RACE_JSON: {
                JSONObject json = JsonHelper.fromFile(file);
                if (json != null) {
                    return BBSFactory.fromJson(json, providerType, true);
                }
                L.e("fromFile JsonHelper.fromJson returned null");
                break;
            }

            case KOMOOT_JSON: {
                return KomootFactory.decodeTourFile(file, providerType);
            }

            default:
                // Asserts on a type no case handles, then falls out of the switch to return null.
                Log.assert_(fileType);
        }

        return null;
    }
}

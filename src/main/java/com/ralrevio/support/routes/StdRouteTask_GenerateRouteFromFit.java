/*
 * Builds a route from a recorded FIT workout file on a worker thread. An anonymous CruxFitParser
 * callback collects each record that has both a position and an altitude into a shared crumb list
 * while parseSync runs. The crumbs then feed a StdRouteBuilder backed by a CloudRouteDao that is
 * looked up or created from the workout number. The built route is optionally reversed and given
 * turn-by-turn.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteType;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.util.ArrayList;
import java.util.List;

public abstract class StdRouteTask_GenerateRouteFromFit extends StdRouteTask {

    private static final String TAG = "StdRouteTask_GenerateRouteFromFit";

    private final StdFitFile mStdFitFile;

    private final String mName;

    /**
     * Route type that is passed to the builder and also logged through CruxBoltRouteType.toString.
     */
    private final int mCruxRouteType;

    private final boolean mReverse;

    private final StdRouteTurnByTurnGenerator mTurnByTurnGenerator;

    protected StdRouteTask_GenerateRouteFromFit(String tag,
                                                StdFitFile stdFitFile,
                                                String name,
                                                int cruxRouteType,
                                                boolean reverse,
                                                StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        super(tag, TAG);
        mCruxRouteType = cruxRouteType;
        mStdFitFile = stdFitFile;
        mReverse = reverse;
        mName = name;
        mTurnByTurnGenerator = turnByTurnGenerator;
    }

    @Override
    protected StdRouteTaskResult onBackground(Void[] params) {
        return generateRouteFromFit(mStdFitFile, mName, mCruxRouteType, mReverse, mTurnByTurnGenerator);
    }

    /**
     * Returns code 5 when no usable records are found, code 2 when building or reversing fails,
     * and code 0 with the route otherwise.
     */
    private static StdRouteTaskResult generateRouteFromFit(StdFitFile stdFitFile,
                                                           String name,
                                                           int cruxRouteType,
                                                           boolean reverse,
                                                           StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        final long startMs = TimePeriod.upTimeMs();

        Log.v(TAG, "generateRouteFromFit", stdFitFile, name, CruxBoltRouteType.toString(cruxRouteType), "reverse=" + reverse);

        ThreadChecker.assertWorker();

        // Filled only by the parser callback below; because parseSync runs synchronously, the list
        // is complete once that call returns.
        final List<StdCrumb> stdCrumbs = new ArrayList<>();

        final String fileName = stdFitFile.getFile().getPath();

        CruxFitParser cruxFitParser = new CruxFitParser(fileName) {
            @Override
            protected void onRecordMesg(ICruxFitRecordMesg recordMesg) {
                Double lat = null;
                Double lng = null;
                Double alt = null;

                Integer posLat = recordMesg.getPositionLat();
                Integer posLng = recordMesg.getPositionLong();

                // FIT positions are stored in semicircles and are converted to degrees only when
                // both coordinates are present.
                if (posLat != null && posLng != null) {
                    lat = Angle.semi_to_deg(posLat);
                    lng = Angle.semi_to_deg(posLng);
                }

                Float enhancedAltitude = recordMesg.getAltitude();

                // A record is dropped if its latitude, longitude or altitude is missing, so a
                // record with a position but no altitude adds nothing.
                if (lat != null && lng != null && enhancedAltitude != null) {
                    alt = (double) enhancedAltitude;
                    stdCrumbs.add(new StdCrumb(lat, lng, alt));
                }
            }
        };

        // Must run before the emptiness check, because this call drives onRecordMesg and so fills
        // stdCrumbs.
        cruxFitParser.parseSync();

        if (stdCrumbs.isEmpty()) {
            Log.e(TAG, "generateRouteFromFit no crumbs");
            return new StdRouteTaskResult(5, null);
        }

        Log.v(TAG, "generateRouteFromFit", stdCrumbs.size(), "crumbs");

        // Safe to read index 0 because an empty list returned above.
        GeoLocation startLocation = stdCrumbs.get(0).getGeoLocation();

        // The route id uses the workout number as a decimal string, so workout 42 gives the id
        // value "42".
        CruxRouteId cruxRouteId = new CruxRouteId(13, stdFitFile.getWorkoutNum() + "");

        // Reuses an existing record for the same workout or creates one with NO_FILE. The start
        // location is set on the record before the builder is created from it.
        CloudRouteDao routeDao = CloudRouteDao.queryOrCreate(cruxRouteId, name, StdRouteFileType.NO_FILE);
        routeDao.setStartLocation(startLocation);

        StdRouteBuilder builder = new StdRouteBuilder(routeDao);
        builder.setCruxRouteType(cruxRouteType);
        builder.setStdCrumbs(stdCrumbs, true);

        RouteImplem stdRouteImplem = builder.build();

        // A null result from build is reported with the same code as a reversing failure.
        if (stdRouteImplem == null) {
            Log.e(TAG, "generateRouteFromFit build FAILED");
            return new StdRouteTaskResult(2, null);
        }

        // Holds the unreversed route when reverse is false, despite its name.
        final RouteImplem reverseRouteImmplem;

        if (reverse) {
            Log.v(TAG, "generateRouteFromFit reversing...");
            reverseRouteImmplem = StdRouteReverser.reverseRoute(stdRouteImplem);

            if (reverseRouteImmplem == null) {
                Log.e(TAG, "generateRouteFromFit reverseRoute FAILED");
                return new StdRouteTaskResult(2, null);
            }
        } else {
            reverseRouteImmplem = stdRouteImplem;
        }

        final RouteImplem turnByTurnRouteImplem;

        if (turnByTurnGenerator != null) {
            Log.v(TAG, "generateRouteFromFit generating turn-by-turn...");

            RouteImplem generatedRouteImplem = turnByTurnGenerator.checkGenerateRouteWithTurnByTurn(reverseRouteImmplem);

            if (generatedRouteImplem != null) {
                Log.v(TAG, "generateRouteFromFit checkGenerateRouteWithTurnByTurn OK");
                turnByTurnRouteImplem = generatedRouteImplem;
            } else {
                // A failed turn-by-turn generation keeps the route, returning it without
                // turn-by-turn instead of failing the task.
                Log.w(TAG, "generateRouteFromFit checkGenerateRouteWithTurnByTurn FAILED");
                turnByTurnRouteImplem = reverseRouteImmplem;
            }
        } else {
            turnByTurnRouteImplem = reverseRouteImmplem;
        }

        Log.v(TAG, "generateRouteFromFit took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return new StdRouteTaskResult(0, turnByTurnRouteImplem);
    }
}

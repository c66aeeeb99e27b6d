/*
 * Ensures a route exists for a route id and returns it, working on a worker thread. The route
 * comes first from a stored CloudRouteDao for that id and otherwise from importing a route file
 * found for that id. A file route is then optionally reversed and given turn-by-turn by the
 * supplied generator. The constructor stores the inputs that onBackground passes to the static
 * build method, and onCancelled uses the same generator so that any turn-by-turn work in progress
 * can be cancelled.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.RouteImplem;

import java.io.File;

/**
 * A background task that ensures a route exists (importing it from a file if necessary), and generates turn-by-turn if a generator is given.
 * <p/>
 * This task performs the following steps:<br>
 * - sees if CloudRouteDao exists for the specified id (route library db)<br>
 * - if so, build and return the route from the CloudRouteDao if it is up-to-date<br>
 * - if not, look for an internal route file for the specified id (snuck-in route)<br>
 * - if so, import the route file and return the route if it is up-to-date<br>
 * - if not, return failure
 */

public abstract class StdRouteTask_BuildRouteWithImportCheck extends StdRouteTask {

    private static final String TAG = "StdRouteTask_BuildRouteWithImportCheck";

    private final CruxRouteId mCruxRouteId;

    private final boolean mReverse;

    /**
     * Minimum provider update time a route must have; zero or a negative value accepts a route of
     * any age.
     */
    private final long mUpdateTimeMs;

    /**
     * May be null, in which case no turn-by-turn is generated and cancelling has nothing to stop.
     */
    private final StdRouteTurnByTurnGenerator mTurnByTurnGenerator;

    public StdRouteTask_BuildRouteWithImportCheck(String tag, CruxRouteId cruxRouteId, long updateTimeMs, boolean reverse, StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        super(tag, TAG);
        mCruxRouteId = cruxRouteId;
        mUpdateTimeMs = updateTimeMs;
        mTurnByTurnGenerator = turnByTurnGenerator;
        mReverse = reverse;
    }

    @Override
    protected void onCancelled() {
        Log.v(TAG, "onCancelled");
        // The generator is optional, so it is only cancelled when one was supplied.
        if (mTurnByTurnGenerator != null) {
            mTurnByTurnGenerator.cancel();
        }
    }

    @Override
    protected StdRouteTaskResult onBackground(Void... params) {
        return buildRouteWithImportCheck(mCruxRouteId, mReverse, mUpdateTimeMs, mTurnByTurnGenerator);
    }

    /**
     * Returns ROUTE_NOT_FOUND when there is no record and no usable file, when the route is out of
     * date, or when the import fails. Returns code 2 with no route if reversing fails, and code 0
     * with the route otherwise.
     */
    private static StdRouteTaskResult buildRouteWithImportCheck(CruxRouteId cruxRouteId,
                                                                boolean reverse, long minUpdateTimeMs,
                                                                StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        // Checked first because every step below does database or file work.
        ThreadChecker.assertWorker();
        final long startMs = TimePeriod.upTimeMs();

        Log.v(TAG, "buildRouteWithImportCheck", cruxRouteId, "reverse=" + reverse, "minUpdateTimeMs=" + minUpdateTimeMs);

        final RouteImplem stdRouteImplem;

        final CloudRouteDao cloudRouteDao = CloudRouteDao.query(cruxRouteId);

        // A stored record takes priority over any file; if it is stale, the method returns
        // ROUTE_NOT_FOUND without looking for a file.
        if (cloudRouteDao != null) {
            Log.v(TAG, "buildRouteWithImportCheck route found", cloudRouteDao);

            if (isRouteUpdatedAtOrAfter(cloudRouteDao.getProviderUpdateTimeMs(), minUpdateTimeMs)) {
                Log.v(TAG, "buildRouteWithImportCheck route up-to-date");

                return StdRouteTask_BuildRouteFromCloudRouteDao.buildRouteFromCloudRouteDao(cloudRouteDao, reverse, turnByTurnGenerator);
            } else {
                Log.v(TAG, "buildRouteWithImportCheck route out-of-date");

                return StdRouteTaskResult.ROUTE_NOT_FOUND;
            }
        }

        Log.v(TAG, "buildRouteWithImportCheck route not found, looking for snuck-in route");
        final File routeFile = StdFileManager.get().getRouteFile(cruxRouteId);

        // A missing path, or a path that is not a regular file such as a directory, is treated as
        // no file.
        if (routeFile == null || !routeFile.isFile()) {
            Log.e(TAG, "buildRouteWithImportCheck no snuck-in route file");
            return StdRouteTaskResult.ROUTE_NOT_FOUND;
        }

        Log.v(TAG, "buildRouteWithImportCheck snuck-in route found");

        // The file is imported with StdRouteFileType.UNKNOWN; a null result means the import
        // failed.
        stdRouteImplem = StdRouteImportUtils.importInternalRouteFile(routeFile, StdRouteFileType.UNKNOWN);

        if (stdRouteImplem == null) {
            Log.e(TAG, "buildRouteWithImportCheck snuck-in route import FAILED", cruxRouteId, routeFile);
            return StdRouteTaskResult.ROUTE_NOT_FOUND;
        }

        Log.v(TAG, "buildRouteWithImportCheck snuck-in route imported OK");

        // An imported route must pass the same freshness rule as a stored record, using the
        // provider update time read from the file.
        if (isRouteUpdatedAtOrAfter(stdRouteImplem.getProviderUpdateTimeMs(), minUpdateTimeMs)) {
            Log.v(TAG, "buildRouteWithImportCheck snuck-in route up-to-date");
        } else {
            Log.w(TAG, "buildRouteWithImportCheck snuck-in route out-of-date");
            return StdRouteTaskResult.ROUTE_NOT_FOUND;
        }

        final RouteImplem processedRouteImplem;

        if (reverse) {
            Log.v(TAG, "buildRouteWithImportCheck reversing snuck-in route...");

            // Only the file route is reversed here, because the stored-record path passes reverse
            // on to its own builder.
            processedRouteImplem = StdRouteReverser.reverseRoute(stdRouteImplem);

            if (processedRouteImplem == null) {
                Log.e(TAG, "buildRouteWithImportCheck reverseRoute FAILED");
                return new StdRouteTaskResult(2, null);
            }
        } else {
            processedRouteImplem = stdRouteImplem;
        }

        final RouteImplem finalRouteImplem;

        if (turnByTurnGenerator != null) {
            Log.v(TAG, "buildRouteWithImportCheck generating turn-by-turn...");

            RouteImplem twByTurnRouteImplem = turnByTurnGenerator.checkGenerateRouteWithTurnByTurn(processedRouteImplem);

            if (twByTurnRouteImplem != null) {
                Log.v(TAG, "buildRouteWithImportCheck checkGenerateRouteWithTurnByTurn OK");

                finalRouteImplem = twByTurnRouteImplem;
            } else {
                // A failed turn-by-turn generation is not fatal; the route is still returned, just
                // without turn-by-turn.
                Log.w(TAG, "buildRouteWithImportCheck checkGenerateRouteWithTurnByTurn FAILED");

                finalRouteImplem = processedRouteImplem;
            }
        } else {
            finalRouteImplem = processedRouteImplem;
        }

        Log.v(TAG, "buildRouteWithImportCheck took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return new StdRouteTaskResult(0, finalRouteImplem);
    }

    /**
     * Example: with a minimum of 0, any route passes; with a minimum of 1000, a provider time of
     * 999 fails and 1000 passes.
     */
    private static boolean isRouteUpdatedAtOrAfter(long providerUpdateTimeMs, long minUpdateTimeMs) {
        if (minUpdateTimeMs <= 0) {
            return true;
        }
        return providerUpdateTimeMs >= minUpdateTimeMs;
    }
}

/*
 * Background task that turns a stored CloudRouteDao into a RouteImplem. The static
 * buildRouteFromCloudRouteDao reads the route's file through StdFileManager and parses it with
 * RouteFactory. It then overrides the name, update time, starred flag and route type from the DAO
 * and builds the route. Finally it optionally reverses the route with StdRouteReverser and
 * optionally adds turn-by-turn data. onBackground just calls it with the constructor's arguments,
 * and cancelling the task cancels the turn-by-turn generator.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.RouteFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;

/**
 * Asynchronously build and (optionally) reverse the {@link RouteImplem} from the given {@link CloudRouteDao}
 */
public abstract class StdRouteTask_BuildRouteFromCloudRouteDao extends StdRouteTask {

    private static final String TAG = "StdRouteTask_BuildRouteFromCloudRouteDao";

    private final CloudRouteDao mRoute;

    private final boolean mReverse;

    /**
     * May be null, in which case no turn-by-turn step runs and cancelling has nothing to stop.
     */
    private final StdRouteTurnByTurnGenerator mTurnByTurnGenerator;

    /**
     * @param taskName Useful as a worker thread name.
     * @param route    {@link CloudRouteDao} to build for.
     * @param reverse  Route should reverse
     */
    public StdRouteTask_BuildRouteFromCloudRouteDao(String taskName, CloudRouteDao route, boolean reverse, StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        super(taskName, TAG);
        mRoute = route;
        mReverse = reverse;
        mTurnByTurnGenerator = turnByTurnGenerator;
    }


    @Override
    protected StdRouteTaskResult onBackground(Void[] params) {
        return buildRouteFromCloudRouteDao(mRoute, mReverse, mTurnByTurnGenerator);
    }

    @Override
    protected void onCancelled() {
        // Only the turn-by-turn stage is told to stop here; file reading, parsing and reversing
        // are not interrupted by this method.
        Log.v(TAG, "onCancelled");
        if (mTurnByTurnGenerator != null) {
            mTurnByTurnGenerator.cancel();
        }
    }

    /**
     * Returns result type 3 when no route file is available, 2 when parsing, building or reversing
     * fails, and 0 with the route otherwise. A failed turn-by-turn step still yields 0, with the
     * route lacking turn-by-turn data.
     */
    public static StdRouteTaskResult buildRouteFromCloudRouteDao(CloudRouteDao route, boolean reverse, StdRouteTurnByTurnGenerator turnByTurnGenerator) {
        // Asserts a worker thread, since the file read and parse below block.
        ThreadChecker.assertWorker();
        final long start = TimePeriod.upTimeMs();
        Log.v(TAG, "buildRouteFromCloudRouteDao", route, "reverse=" + reverse);

        RouteImplem routeImplem;
        final CruxRouteId cruxRouteId = route.getCruxRouteId();

        final File file = StdFileManager.get().getRouteFile(cruxRouteId);
        if (file == null) {
            Log.e(TAG, "buildRouteFromCloudRouteDao FS error");
            return new StdRouteTaskResult(3, null);
        }

        final StdRouteBuilder builder = RouteFactory.fromFile(file, route.getCruxRouteProviderType(), route.getStdRouteFileType());
        if (builder == null) {
            Log.e(TAG, "buildRouteFromCloudRouteDao RouteFactory.fromFile() FAILED");
            return new StdRouteTaskResult(2, null);
        }

        // Route dao is the master source
        {
            builder.setName(route.getName());
            builder.setProviderUpdateTimeMs(route.getProviderUpdateTimeMs());
            builder.setStarred(route.isStarred());
            // The type is set before any reversal; reverseRoute copies getCruxRouteType into its
            // own builder, so a reversed route keeps the value 2.
            builder.setCruxRouteType(reverse ? 2 : 1);
        }

        routeImplem = builder.build();

        if (routeImplem == null) {
            Log.e(TAG, "buildRouteFromCloudRouteDao build FAILED");
            return new StdRouteTaskResult(2, null);
        } else if (reverse) {
            Log.v(TAG, "buildRouteFromCloudRouteDao reversing route....");
            // A null here covers both a route with no crumbs and a failed build of the reversed
            // route.
            routeImplem = StdRouteReverser.reverseRoute(routeImplem);
            if (routeImplem == null) {
                Log.e(TAG, "buildRouteFromCloudRouteDao reverseRoute FAILED");
                return new StdRouteTaskResult(2, null);
            }
        }

        if (turnByTurnGenerator != null) {
            Log.v(TAG, "buildRouteFromCloudRouteDao generating turn-by-turn...");
            // A null return keeps the route built so far instead of failing the task.
            RouteImplem routeWithTurnByTurn = turnByTurnGenerator.checkGenerateRouteWithTurnByTurn(routeImplem);
            if (routeWithTurnByTurn != null) {
                Log.v(TAG, "buildRouteFromCloudRouteDao checkGenerateRouteWithTurnByTurn OK");
                routeImplem = routeWithTurnByTurn;
            } else {
                Log.w(TAG, "buildRouteFromCloudRouteDao checkGenerateRouteWithTurnByTurn FAILED");
            }
        }

        Log.v(TAG, "buildRouteFromCloudRouteDao took", TimePeriod.upTimeElapsedMs(start));
        return new StdRouteTaskResult(0, routeImplem);
    }

}

/*
 * Turns either a list of crumbs and course points or a recorded FIT workout into a route. The data
 * is written as a FIT route file at the path StdFileManager gives for a new route id, and that
 * file is then parsed, built and committed through importInternalRouteFile. The async variants run
 * the same work on an AsyncTask worker and pass the result to the ImportCallback in onComplete.
 * Each step that fails logs an error and yields null, so a callback can receive a null route.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.export.ExporterFit;
import com.ralrevio.support.routes.factory.RouteFactory;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutFit;

import java.io.File;
import java.util.List;

public class StdRouteImportUtils {

    private static final String TAG = "StdRouteImportUtils";

    public interface ImportCallback {

        void onComplete(RouteImplem routeImplem);
        
    }
    
    /**
     * The completion flag is not checked, so importCallback gets whatever result onComplete
     * receives, including null.
     */
    public static void createImportTmpRouteAsync(final double DISTANCE_M, final ReadOnlyArray<StdCrumb> CRUMBS,
            final List<CoursePoint> COURSEPOINTS, final String name, final ImportCallback importCallback) {

        new AsyncTask<Void, Void, RouteImplem>(TAG, "createImportTmpRouteAsync") {

            @Override
            protected RouteImplem onBackground(Void[] data) {
                return createImportTmpRouteSync(DISTANCE_M, CRUMBS, COURSEPOINTS, name);
            }

            @Override
            protected void onComplete(RouteImplem result, boolean completedWithoutCancel) {
                importCallback.onComplete(result);
            }

        }.start();
    }
    
    public static RouteImplem createImportTmpRouteSync(double DISTANCE_M, ReadOnlyArray<StdCrumb> CRUMBS,
            List<CoursePoint> COURSEPOINTS, String name) {
        // Writes and parses files, so it asserts that it runs on a worker thread; call it directly
        // only from one.
        ThreadChecker.assertWorker();

        // The name is timestamped to the second, so two calls in the same second map to the same
        // file, and the delete below means the later call replaces the earlier file.
        String filename = TimeInstant.now().format("yyyyMMdd.HHmmss") + ".tmp.fit";

        // StdRouteFileType maps provider code 13 to FIT, matching the FIT file written here.
        CruxRouteId cruxRouteId = new CruxRouteId(13, filename);

        StdFileManager mgr = StdFileManager.get();

        File routeFile = mgr.getRouteFile(cruxRouteId);

        if (routeFile == null) {
            Log.e(TAG, "createImportTmpRouteSync FS error");
            return null;
        }

        // Clears any file already at this path before the exporter writes to it.
        FileHelper.deleteFile(routeFile);
        Log.v(TAG, "createImportTmpRouteSync encoding FIT route", routeFile);
        if (!ExporterFit.exportRouteSync(name, DISTANCE_M, CRUMBS, COURSEPOINTS, routeFile)) {
            Log.e(TAG, "createImportTmpRouteSync encode FAILED", routeFile);
            return null;
        }

        Log.v(TAG, "createImportTmpRouteSync importing FIT route", routeFile);
        RouteImplem routeImplem = importInternalRouteFile(routeFile, StdRouteFileType.FIT);
        if (routeImplem == null) {
            Log.e(TAG, "createImportTmpRouteSync importInternalRouteFile FAILED", routeFile);
            return null;
        }

        return routeImplem;
    }

    /**
     * Three stages, each returning null on failure: parse the file into a builder, using a
     * provider type derived from the file itself; build the route; then commit it against the same
     * file.
     */
    public static RouteImplem importInternalRouteFile(File internalRouteFile, StdRouteFileType routeFileType) {
        Log.i(TAG, "importInternalRouteFile", internalRouteFile, routeFileType);

        StdRouteBuilder builder = RouteFactory.fromFile(internalRouteFile,
                CruxRouteProviderType.fromRouteFile(internalRouteFile), routeFileType);
        if (builder == null) {
            Log.e(TAG, "importInternalRouteFile RouteFactory.fromFile FAILED", internalRouteFile);
            return null;
        }

        RouteImplem routeImplem = builder.build();
        if (routeImplem == null) {
            Log.e(TAG, "importInternalRouteFile builder.build FAILED", internalRouteFile);
            return null;
        }

        Log.i(TAG, "importInternalRouteFile committing", routeImplem);
        if (!routeImplem.commit(internalRouteFile)) {
            Log.e(TAG, "importInternalRouteFile routeImplem.commit FAILED", internalRouteFile);
            return null;
        }

        Log.i(TAG, "importInternalRouteFile routeImplem.commit OK", routeImplem);

        return routeImplem;
    }

    public static void importRouteFromWorkout(final StdFitFile stdFitFile, final String nameStr, final ImportCallback callback) {
        
        new AsyncTask<Void, Void, RouteImplem>(TAG, "importRouteFromWorkout") {

            @Override
            protected RouteImplem onBackground(Void[] params) {
                return importRouteFromWorkout(stdFitFile, nameStr);
            }

            @Override
            protected void onComplete(RouteImplem bc, boolean completed) {
                callback.onComplete(bc);
            }
        }.start();
    }

    private static RouteImplem importRouteFromWorkout(StdFitFile stdFitFile, String nameStr) {
        Log.v(TAG, "importRouteFromWorkout decode", stdFitFile);

        StdWorkoutFit stdWorkoutFit = StdWorkoutFit.decodeSyncUseDb(stdFitFile);
        if (stdWorkoutFit == null) {
            Log.e(TAG, "importRouteFromWorkout StdWorkoutFit.decodeSync() FAILED", stdFitFile);
            return null;
        }

        // The provider id combines the app token and the workout number, is timestamped by
        // StdFileManager, and has spaces replaced with underscores before it names the route file.
        String providerIdStr = StdFileManager.getTimeStampedFilename(stdFitFile.getAppToken() + ":" + stdFitFile.getWorkoutNum()).replaceAll(" ", "_");

        CruxRouteId cruxRouteId = new CruxRouteId(12, providerIdStr);

        StdFileManager mgr = StdFileManager.get();

        File routeFile = mgr.getRouteFile(cruxRouteId);
        if (routeFile == null) {
            Log.e(TAG, "importRouteFromWorkout FS error");
            return null;
        }

        if (routeFile.isFile()) {
            // A failed delete only logs a warning; the export still goes ahead on the same path.
            if (!routeFile.delete())
                Log.w(TAG, "importRouteFromWorkout delete FAILED", routeFile);
        }

        Log.v(TAG, "importRouteFromWorkout export route FIT", stdWorkoutFit);
        // An empty output file is treated as failure even when the exporter reports success.
        if (!ExporterFit.exportRouteSync(stdWorkoutFit, nameStr, routeFile) || routeFile.length() == 0) {
            Log.e(TAG, "importRouteFromWorkout ExporterFit.exportRouteSync FAILED");
            return null;
        }

        Log.v(TAG, "importRouteFromWorkout importing route", routeFile);
        // Both import paths finish through importInternalRouteFile, so the build and commit steps
        // are the same for workouts and crumb lists.
        RouteImplem routeMgr = importInternalRouteFile(routeFile, StdRouteFileType.FIT);
        if (routeMgr == null) {
            Log.e(TAG, "importRouteFromWorkout importInternalRouteFile FAILED");
            return null;
        }

        Log.i(TAG, "importRouteFromWorkout success", routeMgr);
        return routeMgr;
    }

}

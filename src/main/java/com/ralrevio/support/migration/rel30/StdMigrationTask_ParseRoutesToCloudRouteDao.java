/*
 * Copies each permanent, locally pinned Parse route into a CloudRouteDao.
 * ParseRoute.queryAllLocalRoutesAsync supplies the routes. A null list makes the task give up;
 * otherwise an AsyncTaskV2 walks the routes on a background thread, skipping provider type 1004,
 * and reports success from onComplete. migrateRoute picks the target route id by provider type,
 * then creates or updates the dao with the Parse fields and commits it. For provider types 10,
 * 1001 and 1004 it also rebuilds the old route file and exports it as a FIT file at the dao's file
 * location. Failures for one route are only logged and don't stop the others.
 */
package com.ralrevio.support.migration.rel30;

import android.content.Context;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.export.ExporterFit;
import com.ralrevio.support.migration.StdMigrationManager;
import com.ralrevio.support.migration.StdMigrationTask;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.factory.RouteFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.util.List;

/**
 * Migrates the locally pinned Parse routes to {@link CloudRouteDao}.
 * <p>
 * WAHOO_EXT_FOLDER routes will not be migrated.
 */
public class StdMigrationTask_ParseRoutesToCloudRouteDao extends StdMigrationTask {
    private static final String TAG = "StdMigrationTask_ParseRoutesToCloudRouteDao";

    @Override
    public void migrate(Context context, final StdMigrationManager.StdMigrationCallback callback) {
        // Start time for the total-duration log; final because the background task's onComplete
        // reads it.
        final long funcMs = TimePeriod.upTimeMs();

        Log.v(TAG, ">> ParseRoute queryAllLocalRoutesAsync in migrate");

        ParseRoute.queryAllLocalRoutesAsync(new ParseRoute.QueryAllCallback() {
            @Override
            public void onComplete(final List<ParseRoute> parseRoutes) {
                if (parseRoutes == null) {
                    Log.e(TAG, "<< ParseRoute queryAllLocalRoutesAsync in migrate FAILED");
                    // A null list means the Parse query failed, so the task gives up instead of
                    // reporting success.
                    migrateFailedGiveUp(callback);
                } else {
                    Log.v(TAG, "<< ParseRoute queryAllLocalRoutesAsync in migrate", parseRoutes.size(), "routes");

                    // Run the migration on background thread
                    new AsyncTaskV2<Void, Void, Void>(TAG, "migrate") {

                        @Override
                        public Void onBackground(Void[] params) {
                            // Read once for the whole batch and used only when a route has no
                            // existing dao.
                            CloudId cloudId = CloudId.getCurrent();

                            for (ParseRoute parseRoute : parseRoutes) {
                                // 1004 is WAHOO_EXT_FOLDER
                                if (parseRoute.getCruxRouteProviderType() == 1004) {
                                    Log.d(TAG, "migrate skipping WAHOO_EXT_FOLDER", parseRoute);
                                } else {
                                    migrateRoute(parseRoute, cloudId);
                                }
                            }
                            // The result is unused; onComplete needs only the fact that the loop
                            // finished.
                            return null;
                        }

                        @Override
                        public void onComplete(Void result, boolean cancelled) {
                            Log.v(TAG, "migrate took", TimePeriod.upTimeElapsedMs(funcMs), "ms");
                            // Reported whatever happened to individual routes, and the cancelled
                            // flag isn't consulted.
                            migrateSuccess(callback);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * NB this will be called on the background thread.
     *
     * @param parseRoute to be migrated
     * @param cloudId    of the current account
     */
    private static void migrateRoute(ParseRoute parseRoute, CloudId cloudId) {
        final long funcMs = TimePeriod.upTimeMs();

        Log.v(TAG, "migrate", parseRoute);

        // Stays null for provider types the switch doesn't list, such as 5, so the check after the
        // switch skips those routes without writing anything.
        CruxRouteId cruxRouteId = null;
        int cruxRouteProviderType = parseRoute.getCruxRouteProviderType();
        boolean needFileMigration = false;

        switch (cruxRouteProviderType) {
            case 8:
            case 11:
            case 18:
            case 32:
            case 33:
            case 1002:
            case 1003:
            case 65535:
                // These types keep the id built from the Parse route, so the dao is keyed exactly
                // as before.
                cruxRouteId = parseRoute.getCruxRouteId();
                break;
            case 10:
            case 1001:
            case 1004:
                // Re-identified as provider type 13 (temporary) or 12, and the route file is converted
                String providerId = parseRoute.getProviderId();
                if (parseRoute.isTemporary()) {
                    cruxRouteId = new CruxRouteId(13, providerId);
                } else {
                    cruxRouteId = new CruxRouteId(12, providerId);
                }
                needFileMigration = true;
                break;
            case 12:
            case 13:
                // 12 and 13 are the conversion targets above, so a Parse route that already
                // carries one of them is logged and skipped.
                Log.e(TAG, "migrateRoute unexpected route type", parseRoute);
                return;
        }

        if (cruxRouteId == null) return;

        // An existing dao is updated in place, keeping its own cloud id instead of the batch's.
        CloudRouteDao cloudRouteDao = CloudRouteDao.query(cruxRouteId);
        if (cloudRouteDao != null) {
            Log.v(TAG, "migrateRoute CloudRouteDao exists", cruxRouteId);
        } else {
            Log.v(TAG, "migrateRoute creating CloudRouteDao", cruxRouteId);
            cloudRouteDao = new CloudRouteDao(cruxRouteId, cloudId);
        }

        // These fields are overwritten on existing daos as well as new ones.
        cloudRouteDao.setAscentM(parseRoute.getAscentM());
        cloudRouteDao.setDistanceM(parseRoute.getDistanceM());
        // The flag is stored as 1 for true and 0 for false.
        cloudRouteDao.setHasElevations(parseRoute.hasElevations() ? 1 : 0);
        cloudRouteDao.setStarred(parseRoute.isStarred());
        cloudRouteDao.setName(parseRoute.getName());

        String summaryPolyline = parseRoute.getSummaryPolyline();
        // Polyline and start location are set only when present, so an existing dao keeps its old
        // values when they are missing.
        if (summaryPolyline != null) {
            cloudRouteDao.setPolyline(summaryPolyline);
        }

        GeoLocation startLocation = parseRoute.getStartLocation();
        if (startLocation != null) {
            cloudRouteDao.setStartLocation(startLocation.getLatDeg(), startLocation.getLonDeg());
        }

        cloudRouteDao.setCruxWorkoutType(parseRoute.getCruxWorkoutType());

        // The dao is committed before the file conversion, so a failed conversion leaves a
        // committed dao.
        cloudRouteDao.commit(-1L, TAG);


        if (needFileMigration) {
            // The old file is found by the Parse route's original id, and the new one by the dao's
            // converted id, so the two paths differ.
            File origRouteFile = StdFileManager.get().getRouteFile(parseRoute.getCruxRouteId());
            if (origRouteFile == null) {
                Log.e(TAG, "migrateRoute no origRouteFile", parseRoute);
                return;
            }

            File newRouteFile = cloudRouteDao.getRouteFile();
            if (newRouteFile == null) {
                Log.e(TAG, "migrateRoute no newRouteFile", parseRoute);
                return;
            }

            Log.v(TAG, "migrateRoute migrating", parseRoute, origRouteFile, newRouteFile);

            // The old file is parsed using the original provider type, with the file type left as
            // UNKNOWN.
            StdRouteBuilder builder = RouteFactory.fromFile(origRouteFile, cruxRouteProviderType, StdRouteFileType.UNKNOWN);
            if (builder == null) {
                Log.e(TAG, "migrateRoute RouteFactory.fromFile() FAILED", parseRoute);
                return;
            }

            RouteImplem route = builder.build();
            if (route == null) {
                Log.e(TAG, "migrateRoute builder.build() FAILED", parseRoute);
                return;
            }

            // The export result is only logged; false doesn't stop the batch or change the
            // reported success.
            boolean ok = ExporterFit.exportRouteSync(route, newRouteFile);
            Log.ve(TAG, ok, "migrateRoute", ToString.ok(ok), route, newRouteFile);
        }

        Log.v(TAG, "migrateRoute took", TimePeriod.upTimeElapsedMs(funcMs), "ms");
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    protected String getKey() {
        return TAG;
    }
}

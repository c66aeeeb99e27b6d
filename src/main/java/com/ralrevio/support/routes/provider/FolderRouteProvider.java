/*
 * Offers the route files in the external routes folder as a local RouteProvider that needs no
 * network and reports itself authenticated. getRouteSummaries parses each regular file there with
 * RouteFactory and stores the file name as the provider id. getRoute resolves that name against
 * the same folder, parses the file again into a full route and copies the source file to savePath.
 * The folder is looked up on each call rather than kept in a field.
 */
package com.ralrevio.support.routes.provider;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.factory.RouteFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FolderRouteProvider extends RouteProvider {

    private static final String TAG = "FolderRouteProvider";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxRouteProviderType() {
        return 1004;
    }

    @Override
    public boolean isAuthenticated() {
        // No account is involved, so callers can list routes without signing in.
        return true;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @NonNull
    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        // Marked @NonNull: the failures here give an empty list, unlike the network providers,
        // which return null.
        List<StdRouteBuilder> builders = new ArrayList<>();

        File routesFolder = StdFileManager.get().getExternalFolder("routes", true);
        if (routesFolder == null) {
            Log.e(TAG, "getRouteSummaries FS error");
            return builders;
        }

        File[] files = routesFolder.listFiles();
        if (files == null) {
            Log.e(TAG, "getRouteSummaries listFiles FAILED", routesFolder);
            return builders;
        }

        // Subfolders are skipped. The file type is passed as UNKNOWN, so RouteFactory receives no
        // type hint for any file.
        for (File file : files) {
            if (file.isFile()) {
                StdRouteBuilder builder = RouteFactory.fromFile(file, 1004, StdRouteFileType.UNKNOWN);
                if (builder == null) {
                    Log.e(TAG, "getRouteSummaries RouteFactory.fromFile FAILED", file);
                } else {
                    // The bare file name is the id that getRoute later joins with the routes
                    // folder. For example, a file named loop.gpx gets providerId loop.gpx and is
                    // reopened as that name inside the routes folder.
                    builder.setProviderId(file.getName());
                    Log.d(TAG, "getRouteSummaries adding builder", builder);
                    builders.add(builder);
                }
            }
        }

        return builders;
    }

    @Override
    public RouteImplem getRoute(@NonNull StdRouteBuilder builder, @NonNull File savePath) {
        // The type comes from the passed builder, not the constant 1004, so the rebuilt route
        // keeps whatever type the summary carried.
        final int cruxRouteProviderType = builder.getCruxRouteProviderType();
        final String providerId = builder.getProviderId();

        File routesFolder = StdFileManager.get().getExternalFolder("routes", true);
        if (routesFolder == null) {
            Log.e(TAG, "getRoute FS error");
            return null;
        }

        File importFile = new File(routesFolder, providerId);

        StdRouteBuilder importBuilder = RouteFactory.fromFile(importFile, cruxRouteProviderType, StdRouteFileType.UNKNOWN);
        if (importBuilder == null) {
            Log.e(TAG, "getRoute RouteFactory.fromFile FAILED", importFile);
            return null;
        }

        RouteImplem route = importBuilder.build();
        if (route == null) {
            Log.e(TAG, "getRoute Builder.build FAILED", importBuilder, importFile);
            return null;
        }

        // Also copy the imported file to the save path
        try {
            // The route is built before the copy, so savePath is written only for a file that
            // parsed. A failed copy returns null and discards the built route.
            FileHelper.Result result = FileHelper.copy(new FileInputStream(importFile), savePath);
            if (result != FileHelper.Result.SUCCESS) {
                Log.e(TAG, "getRoute FileHelper.copy FAILED");
                return null;
            }

            Log.d(TAG, "getRoute import OK", route);
            return route;
        } catch (IOException e) {
            Log.e(TAG, "getRoute IOException", e);
            e.printStackTrace();
            return null;
        }
    }

}

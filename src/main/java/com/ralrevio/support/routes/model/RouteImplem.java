/*
 * Represents a stored route by combining a CloudRouteDao with route data held in memory. The DAO
 * supplies the name, distance, ascent, id, update time, starred state and deleted state. The
 * in-memory data is the crumbs, course points, course sectors, filtered elevation and a summary
 * polyline. Crumbs are exposed through the StdCrumbDefn methods. Two instances are equal when they
 * share a route id and a provider update time. commit copies a route file into the location that
 * StdFileManager assigns to the route id, clears any soft delete, and then commits the DAO.
 */
package com.ralrevio.support.routes.model;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdCrumbId;
import com.ralrevio.support.routes.StdRouteElevationPoint;
import com.ralrevio.support.routes.StdRouteFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Route implementation.
 */
public class RouteImplem implements StdCrumbDefn {

    private static final String TAG = "RouteImplem";

    /**
     * Most getters read through this DAO on each call instead of caching values, so they reflect
     * its current state.
     */
    private final CloudRouteDao mCloudRouteDao;

    public interface BuilderCallback {
        void onBuilder(StdRouteBuilder builder);
    }

    private final int routeType;

    private final String summaryPolyline;

    /**
     * Wrapped in a ReadOnlyArray at construction and handed out as that same instance by
     * getStdCrumbs.
     */
    private final ReadOnlyArray<StdCrumb> crumbs;

    /**
     * Both course lists are kept as passed in, and their getters hand out copies. They must be
     * non-null, because hasCoursePoints and the getters use them directly.
     */
    private final List<CoursePoint> coursePoints;

    private final List<CourseSector> courseSectors;

    /**
     * May be null, which means the route has no filtered elevation. An empty list still makes
     * hasFilteredElevations return true.
     */
    private final List<StdRouteElevationPoint> filteredElevation;

    protected RouteImplem(CloudRouteDao cloudRouteDao,
                          int routeType,
                          String summaryPolyline,
                          List<StdCrumb> crumbs,
                          List<CoursePoint> coursePoints,
                          List<CourseSector> courseSectors,
                          List<StdRouteElevationPoint> filteredElevation) {
        mCloudRouteDao = cloudRouteDao;
        this.routeType = routeType;
        this.summaryPolyline = summaryPolyline;
        this.crumbs = new ReadOnlyArray<>(crumbs);
        this.coursePoints = coursePoints;
        this.courseSectors = courseSectors;
        this.filteredElevation = filteredElevation;
    }

    /**
     * Identity is the route id plus the provider update time, so an updated copy of the same route
     * does not equal its older version. Comparing getClass() keeps subclasses unequal to this
     * class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || !getClass().equals(o.getClass()))
            return false;

        RouteImplem route = (RouteImplem) o;

        return getCruxRouteId().equals(route.getCruxRouteId())
                && getProviderUpdateTimeMs() == route.getProviderUpdateTimeMs();
    }

    /**
     * Hashes the same two values equals compares, which keeps hashing consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getCruxRouteId(), getProviderUpdateTimeMs());
    }

    /**
     * Each call returns a new list, so adding or removing entries does not change the route. The
     * CoursePoint objects are shared, though, and setLocation or setDistanceM on them does affect
     * this route.
     */
    public List<CoursePoint> getCoursePoints() {
        return new ArrayList<>(coursePoints);
    }

    public boolean hasCoursePoints() {
        return coursePoints.size() > 0;
    }

    public List<CourseSector> getCourseSectors() {
        return new ArrayList<>(courseSectors);
    }

    public int getCruxRouteType() {
        return routeType;
    }

    public int getCruxWorkoutType() {
        return mCloudRouteDao.getWorkoutType();
    }

    public double getDistanceM() {
        return mCloudRouteDao.getDistanceM();
    }

    public double getAscentM() {
        return mCloudRouteDao.getAscentM();
    }

    /**
     * Gives null when there is no filtered elevation. An index out of range throws from List.get.
     */
    public StdRouteElevationPoint getFilteredElevation(int index) {
        return filteredElevation != null ? filteredElevation.get(index) : null;
    }

    public int getFilteredElevationsCount() {
        return filteredElevation != null ? filteredElevation.size() : 0;
    }

    public String getName() {
        return mCloudRouteDao.getName();
    }

    public String getProviderId() {
        return getCruxRouteId().getProviderId();
    }

    public long getProviderUpdateTimeMs() {
        return mCloudRouteDao.getProviderUpdateTimeMs();
    }

    public GeoLocation getStartLocation() {
        return mCloudRouteDao.getStartLocation();
    }

    /**
     * The last crumb sits at size minus one, so the route needs at least one crumb for this call.
     */
    public StdCrumb getLastStdCrumb() {
        return crumbs.getNonNull(crumbs.size() - 1);
    }

    @Override
    public StdCrumb getStdCrumb(int index) {
        return crumbs.getNonNull(index);
    }

    @Override
    public int getStdCrumbCount() {
        return crumbs.size();
    }

    @Override
    public StdCrumbId getStdCrumbId() {
        return StdCrumbId.fromCruxRouteId(getCruxRouteId());
    }

    @Override
    public ReadOnlyArray<StdCrumb> getStdCrumbs() {
        return crumbs;
    }

    public StdRouteFileType getStdRouteFileType() {
        return mCloudRouteDao.getStdRouteFileType();
    }

    public CruxRouteId getCruxRouteId() {
        return mCloudRouteDao.getCruxRouteId();
    }

    public int getCruxRouteProviderType() {
        return getCruxRouteId().getCruxRouteProviderType();
    }

    public String getSummaryPolyline() {
        return summaryPolyline;
    }

    /**
     * Returns true as soon as any single crumb has an elevation. An empty route gives false.
     */
    public boolean hasElevations() {
        if (crumbs.isEmpty())
            return false;

        for (int i = 0, size = crumbs.size(); i < size; i++) {
            StdCrumb crumb = crumbs.getNonNull(i);

            if (crumb.hasElevation())
                return true;
        }

        return false;
    }

    public boolean hasFilteredElevations() {
        return filteredElevation != null;
    }

    public boolean isStarred() {
        return mCloudRouteDao.isStarred();
    }

    @Override
    public String toString() {
        return "RouteImplem [" + getCruxRouteId() + " " + getName() + "]";
    }

    /**
     * Returns false at the first failing step: no target path, a failed copy, or a failed DAO
     * commit. A copy failure returns before the DAO is touched. A DAO commit failure comes after
     * the file has already been copied, and that file stays in place.
     */
    public boolean commit(File routeFile) {
        Log.i(TAG, "commit", routeFile);

        CruxRouteId routeId = getCruxRouteId();
        // StdFileManager chooses the stored path from the route id. A null result means no path
        // could be obtained, and nothing is copied.
        File committedFile = StdFileManager.get().getRouteFile(routeId);
        if (committedFile == null) {
            Log.e(TAG, "commit FS error");
            return false;
        }

        // Only copy new route if it has a different path to what THIS object already has
        if (committedFile.equals(routeFile)) {
            Log.v(TAG, "commit src and dst files same, no need to copy", routeFile);
        } else {
            // Any file at the target is removed first. A failed delete or mkdirs is only logged,
            // and the result of the copy below decides whether commit continues.
            if (committedFile.exists() && !committedFile.delete())
                Log.w(TAG, "commit delete failed", committedFile);

            File dstDir = committedFile.getParentFile();
            if (dstDir != null && !dstDir.exists() & !dstDir.mkdirs())
                Log.w(TAG, "commit mkdirs failed", dstDir);

            boolean succeeded = FileHelper.copy(routeFile, committedFile).success();
            Log.ve(TAG, succeeded, "commit FileHelper.copy", ToString.ok(succeeded), routeFile, (committedFile));
            if (!succeeded)
                return false;
        }

        if (mCloudRouteDao.isDeleted()) {
            // If we previously soft-deleted this route, now we unsoft-delete it
            Log.v(TAG, "commit undeleting soft-deleted route");
            mCloudRouteDao.undelete();
        }

        // The DAO commit result alone decides the outcome once any needed copy has succeeded.
        if (!mCloudRouteDao.commit(-1L, TAG)) {
            Log.e(TAG, "commit mCloudRouteDao.commit FAILED");
            return false;
        }

        return true;
    }

}
